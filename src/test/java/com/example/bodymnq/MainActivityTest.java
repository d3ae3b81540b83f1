/*
 * UI tests of MainActivity: top bar contents, bottom-menu page switching, the gym unlock dialog
 * and its gold condition, dialog title contrast, surviving a configuration change, menus built in
 * code, and tab selection in the gym menu. Each test launches with startApp and drives the custom
 * menus through tapMenu. Results are read from views, dialogs and MyApp.playerData.
 */
package com.example.bodymnq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.example.bodymnq.view.Menu;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void topBarShowsThePlayer() {
        startApp();
        MainMenu top = activity.findViewById(R.id.main_top);
        // Waits until the top bar's first entry is filled before reading the list.
        waitFor(() -> !((String[]) field(top, "menuList"))[0].isEmpty());
        String zdl = AttrsUnitZdl();
        // Power is computed with the same AttrsUnit functions the bar uses, so the test does not
        // depend on its exact number.
        assertArrayEquals(new String[]{"无名修士", "境界:凡人一层", "等级:1", "金币:0 +", "战力:" + zdl}, field(top, "menuList"));
    }

    private static String AttrsUnitZdl() {
        return com.example.bodymnq.attrs.AttrsUnit.GetNumberShow(com.example.bodymnq.attrs.AttrsUnit.ZDLCom(MyApp.playerAttack));
    }

    @Test
    public void bottomMenuSwitchesPages() {
        startApp();
        tapMenu(activity.findViewById(R.id.main_bottom), "背包");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_pack).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_attack).getVisibility());
        tapMenu(activity.findViewById(R.id.main_bottom), "境界");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_plane).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_pack).getVisibility());
    }

    @Test
    public void gymUnlocksOnlyWhenTheConditionIsMet() {
        startApp();
        MainMenu bottom = activity.findViewById(R.id.main_bottom);
        tapMenu(bottom, "健身房");
        assertEquals("健身房暂时无法解锁", dialogTexts().get(0).getText().toString());
        assertTrue(dialogTexts().get(1).getText().toString().contains("金币0/1000"));
        clickDialog("确定");
        // With 0 of 1000 gold, confirming leaves the body level at 0 and the page hidden.
        assertEquals(0, MyApp.playerData.getPlayerBody().getLevel());
        assertEquals(View.GONE, activity.findViewById(R.id.page_body).getVisibility());

        // Writing straight into attrs meets the 1000-gold condition.
        MyApp.playerData.getAttrs().addProperty("金币", "1000");
        tapMenu(bottom, "健身房");
        assertEquals("是否解锁健身房", dialogTexts().get(0).getText().toString());
        clickDialog("解锁");
        assertEquals(1, MyApp.playerData.getPlayerBody().getLevel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_body).getVisibility());

        tapMenu(bottom, "战斗");
        // Once unlocked, tapping 健身房 opens no new dialog (the latest dialog is the same object)
        // and shows the page directly.
        android.app.Dialog last = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tapMenu(bottom, "健身房");
        assertEquals(last, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_body).getVisibility());
    }

    @Test
    public void dialogTitlesReadWithoutAnEmptyBand() {
        startApp();
        MainMenu bottom = activity.findViewById(R.id.main_bottom);
        for (String gold : new String[]{"0", "1000"}) {
            MyApp.playerData.getAttrs().addProperty("金币", gold);
            tapMenu(bottom, "健身房");
            android.view.Window window = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow();
            assertTrue(window.hasFeature(android.view.Window.FEATURE_NO_TITLE));
            android.widget.TextView title = dialogTexts().get(0);
            float text = Color.luminance(title.getCurrentTextColor());
            float back = Color.luminance(((ColorDrawable) title.getBackground()).getColor());
            // Contrast ratio (brighter + 0.05) / (darker + 0.05) of title text against its
            // background must be at least 3, for both the locked and the unlockable dialog.
            assertTrue(gold, (Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f) >= 3);
            clickDialog("取消");
        }
    }

    @Test
    public void turningThePhoneKeepsTheGame() throws Exception {
        startApp();
        // The manifest must lock the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        MyApp.playerData.getAttrs().addProperty("金币", "777");
        Object player = MyApp.playerData;
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        // The assertSame checks that rotation did not recreate the activity, and that the player
        // object and its gold survive.
        controller.configurationChange();
        waitFor(() -> true);
        assertSame(activity, controller.get());
        assertSame(player, MyApp.playerData);
        assertEquals("777", MyApp.playerData.getAttrs().get("金币").getAsString());
    }

    @Test
    public void menusBuiltInCodeDrawAndAnswer() {
        startApp();
        java.util.List<String> picked = new java.util.ArrayList<>();
        // The listener receives the new and previous entry names; picking 背包 from the starting 战斗
        // records "背包<战斗".
        MainMenu bottom = new MainMenu(activity, (name, old) -> picked.add(name + "<" + old));
        Menu tabs = new Menu(activity);
        for (View view : new View[]{bottom, tabs}) {
            // Views built in code have no parent, so they are measured and laid out at 1080x150 by
            // hand before tapMenu draws them.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 150);
        }
        tapMenu(bottom, "背包");
        assertEquals(java.util.List.of("背包<战斗"), picked);
        tapMenu(tabs, "统计");
        assertEquals("统计", tabs.getItem());
    }

    @Test
    public void gymMenuSelectsTheTappedTab() {
        startApp();
        // Levels the body up directly, so 健身房 opens its page without the unlock dialog.
        MyApp.body.bodyLevelUp();
        tapMenu(activity.findViewById(R.id.main_bottom), "健身房");
        Menu menu = activity.findViewById(R.id.body_menu);
        tapMenu(menu, "贩卖机");
        assertEquals("贩卖机", menu.getItem());
        assertFalse(menu.getItem().equals("器材"));
    }
}
