/*
 * Tests ad flows and the 境界 page. Covered are ADView's tap-through result, the gold ad granting
 * gold and restarting its cooldown, the pack ad unlocking a slot only on success, watch limits,
 * the once-a-day divination, and how base energy limit and speed change with the pla values. An ad
 * is run by taking the activity-for-result the app started, building ADView from its intent,
 * tapping its placeholder and returning the result code through receiveResult.
 */
package com.example.bodymnq.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridLayout;
import android.widget.TextView;

import com.example.bodymnq.AppTest;
import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MainMenu;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.R;
import com.example.bodymnq.planeat.PlaneAtUnit;
import com.example.bodymnq.view.PackLab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Ads through the ad service stand-in, and the 境界 page. */
public class AdTest extends AppTest {

    /** Watches the ad the app started, tapping the placeholder taps times; hands its result back. */
    private void watch(int taps) {
        // Takes the latest started-for-result record off the queue.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ADView ad = Robolectric.buildActivity(ADView.class, started.intent).setup().get();
        // The first child of the content root is the placeholder being tapped.
        for (int i = 0; i < taps; i++) ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Reuses the started intent so the app can match the result to its request code.
        shadowOf(activity).receiveResult(started.intent, shadowOf(ad).getResultCode(), null);
        waitFor(() -> true);
    }

    private void allowAd() {
        // Puts the last watch time 1 ms further back than adIntervalTime, so the cooldown counts
        // as over.
        MyApp.playerData.getAdInfo().setAdLastTime(System.currentTimeMillis() - ADInfo.adIntervalTime - 1);
    }

    @Test
    public void adViewSucceedsOnlyWhenTappedThrough() {
        ADView ad = Robolectric.buildActivity(ADView.class).setup().get();
        TextView placeholder = (TextView) ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        placeholder.performClick();
        placeholder.performClick();
        // Two taps are not enough: the result stays failed and the activity stays open; the third
        // tap sets success and finishes it.
        assertEquals(ADUnit.AD_FAILED, shadowOf(ad).getResultCode());
        assertFalse(ad.isFinishing());
        placeholder.performClick();
        assertEquals(ADUnit.AD_SUCCESS, shadowOf(ad).getResultCode());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void goldAdGivesGoldAndStartsTheCooldown() {
        startApp();
        MainMenu top = activity.findViewById(R.id.main_top);
        waitFor(() -> !((String[]) field(top, "menuList"))[0].isEmpty());
        tapMenu(top, "金币:0 +");
        // A fresh player is still in cooldown, so the button shows a countdown label starting
        // "观看广告 00:" and clicking it starts no ad.
        assertTrue(dialogTexts().get(2).getText().toString().startsWith("观看广告 00:"));
        clickDialog(dialogTexts().get(2).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        allowAd();
        tapMenu(top, "金币:0 +");
        // After allowAd the button reads plain "观看广告" and the info shows 0 of 20 used.
        assertTrue(dialogTexts().get(1).getText().toString().contains("剩余次数:0/20"));
        clickDialog("观看广告");
        assertEquals(ADUnit.AD_GOLD, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        watch(3);
        // Three taps succeed: 15000 gold is granted and shown in the top bar as "1.5万", the count
        // becomes 1, and the gold ad is no longer watchable.
        assertEquals("15000", MyApp.playerData.getAttrs().get("金币").getAsString());
        assertEquals(1, MyApp.playerData.getAdInfo().getGoldHasNum());
        assertEquals("金币:1.5万 +", ((String[]) field(top, "menuList"))[3]);
        assertFalse(MyApp.playerData.getAdInfo().GoldCanWatch());
    }

    @Test
    public void packAdUnlocksOneMoreSlot() {
        startApp();
        allowAd();
        tapMenu(activity.findViewById(R.id.main_bottom), "背包");
        GridLayout grid = activity.findViewById(R.id.pack_grid);
        int slots = MyApp.playerData.getPackNum();
        // The cell just past the unlocked slots is the first locked one.
        tap(grid.getChildAt(slots), 10, 10);
        clickDialog("观看广告");
        watch(2);
        // The two-tap failure leaves the slot count unchanged; the three-tap success below adds
        // exactly one slot and marks the cell UNLOCK.
        assertEquals(slots, MyApp.playerData.getPackNum());
        allowAd();
        tap(grid.getChildAt(slots), 10, 10);
        clickDialog("观看广告");
        watch(3);
        assertEquals(slots + 1, MyApp.playerData.getPackNum());
        assertEquals(PackLab.UNLOCK, (int) field(grid.getChildAt(slots), "status"));
        assertEquals(1, MyApp.playerData.getAdInfo().getPackHasNum());
    }

    @Test
    public void watchLimitsAndCooldown() {
        startApp();
        ADInfo ad = MyApp.playerData.getAdInfo();
        // A fresh player starts in cooldown, so the gold ad is refused until allowAd.
        assertFalse(ad.GoldCanWatch());
        allowAd();
        assertTrue(ad.GoldCanWatch() && ad.PackCanWatch());
        ad.setGoldHasNum(ADInfo.goldDayMaxNum);
        // Reaching goldDayMaxNum blocks only the gold ad; one addAdNum for AD_PACK_NUM then blocks
        // the pack ad as well.
        assertFalse(ad.GoldCanWatch());
        assertTrue(ad.PackCanWatch());
        ad.addAdNum(ADUnit.AD_PACK_NUM);
        assertFalse(ad.PackCanWatch());
    }

    @Test
    public void planePageAndDivinationOnceADay() {
        startApp();
        tapMenu(activity.findViewById(R.id.main_bottom), "境界");
        TextView info = activity.findViewById(R.id.plane_info);
        assertTrue(info.getText().toString().contains("境界:凡人一层"));
        assertTrue(info.getText().toString().contains("能量上限:1000"));
        assertTrue(info.getText().toString().contains("今日占卜:未占卜"));
        // The first press records a divination, and the info text shows it.
        activity.findViewById(R.id.plane_divination).performClick();
        PlaneAtUnit.Divination divination = MyApp.playerData.getPlaneAt().getDivination();
        assertTrue(info.getText().toString().contains("今日占卜:" + PlaneAtUnit.GetDivinationStr(divination)));
        long time = MyApp.playerData.getPlaneAt().getDivinationTime();
        // A time 1 ms earlier still falls within DivinationTime, so this press changes nothing.
        MyApp.playerData.getPlaneAt().setDivinationTime(time - 1);
        activity.findViewById(R.id.plane_divination).performClick();
        assertEquals(time - 1, MyApp.playerData.getPlaneAt().getDivinationTime());
        // Moving back a full DivinationTime allows a new divination, stamped no earlier than the
        // original time.
        MyApp.playerData.getPlaneAt().setDivinationTime(time - PlaneAtUnit.DivinationTime);
        activity.findViewById(R.id.plane_divination).performClick();
        assertTrue(MyApp.playerData.getPlaneAt().getDivinationTime() >= time);
    }

    @Test
    public void energyFiguresRiseWithThePlane() {
        startApp();
        // With both pla values at 0, the limit is 1000 and the speed is 1.
        assertEquals(0, BigDecimalUnit.compare("1000", PlaneAtUnit.GetBaseEnergyLimit()));
        assertEquals(0, BigDecimalUnit.compare("1", PlaneAtUnit.GetBaseEnergySpeed()));
        // pla index 0 drives the limit (1 gives 8000, 2 gives 79840); speed is 42.25 both for
        // index 0 at 1 with index 1 at 2 and for index 0 at 2 with index 1 at 0.
        MyApp.playerData.getPla().set(0, MyApp.gson.toJsonTree(1));
        assertEquals(0, BigDecimalUnit.compare("8000", PlaneAtUnit.GetBaseEnergyLimit()));
        MyApp.playerData.getPla().set(0, MyApp.gson.toJsonTree(2));
        assertEquals(0, BigDecimalUnit.compare("79840", PlaneAtUnit.GetBaseEnergyLimit()));
        MyApp.playerData.getPla().set(0, MyApp.gson.toJsonTree(1));
        MyApp.playerData.getPla().set(1, MyApp.gson.toJsonTree(2));
        assertEquals(0, BigDecimalUnit.compare("42.25", PlaneAtUnit.GetBaseEnergySpeed()));
        MyApp.playerData.getPla().set(0, MyApp.gson.toJsonTree(2));
        MyApp.playerData.getPla().set(1, MyApp.gson.toJsonTree(0));
        assertEquals(0, BigDecimalUnit.compare("42.25", PlaneAtUnit.GetBaseEnergySpeed()));
    }
}
