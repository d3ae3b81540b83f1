/*
 * UI tests of the pack page. openPack() adds three stacks and opens the page. openItem() taps a
 * grid cell and returns the detail dialog, and press() clicks one of that dialog's buttons by
 * label. The tests cover filters and bulk recycle, drawing of long names, locking, and the use,
 * learn, wear, compare, recycle and destroy flows. Each step runs the main looper so dialogs and
 * clicks finish before state is checked.
 */
package com.example.bodymnq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.example.bodymnq.AppTest;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.R;
import com.example.bodymnq.database.Goods;
import com.example.bodymnq.player.GoodsUnit;
import com.example.bodymnq.player.PackItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class PackTest extends AppTest {

    /**
     * Cells 0 to 2 hold the three stacks in the order they were added.
     */
    private GridLayout openPack() {
        startApp();
        GoodsUnit.Add(0, 1L, "1");//铁剑
        GoodsUnit.Add(1, 1L, "3");//金币袋
        GoodsUnit.Add(3, 3L, "2");//技能书·星力
        tapMenu(activity.findViewById(R.id.main_bottom), "背包");
        return activity.findViewById(R.id.pack_grid);
    }

    private static PackLab cell(GridLayout grid, int i) {
        return (PackLab) grid.getChildAt(i);
    }

    private PackItemView openItem(GridLayout grid, int i) {
        // The cell is drawn first so its size and hit areas exist before the tap; the tap is
        // expected to open the item dialog.
        draw(cell(grid, i));
        tap(cell(grid, i), 20, 20);
        return (PackItemView) ShadowDialog.getLatestDialog();
    }

    private static void press(PackItemView view, String button) {
        // Runs the looper so the dialog's views exist. It then searches the second child of the
        // dialog's current GoodsShowView for a button with this label, clicks it and runs the
        // looper again. It throws if no button matches.
        ShadowLooper.idleMainLooper();
        GoodsShowView now = field(view, "now");
        List<android.widget.TextView> texts = new java.util.ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) now.getChildAt(1)).getChildCount(); i++) {
            android.widget.Button b = (android.widget.Button) ((android.view.ViewGroup) now.getChildAt(1)).getChildAt(i);
            if (b.getText().toString().equals(button)) {
                b.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    @Test
    public void packPageShowsSlotsFiltersAndRecycles() {
        GridLayout grid = openPack();
        int slots = MyApp.playerData.getPackNum();
        // The grid has one cell per pack slot plus five more; the first cell past the slots has
        // LOCK status.
        assertEquals(slots + 5, grid.getChildCount());
        assertEquals(MyApp.playerData.getPack().get(0), cell(grid, 0).getItem());
        assertNull(cell(grid, 3).getItem());
        assertEquals(PackLab.LOCK, (int) field(cell(grid, slots), "status"));
        Menu menu = activity.findViewById(R.id.pack_menu);
        tapMenu(menu, "道具");
        // 道具 leaves one cell fewer than the full grid, and 装备 two fewer.
        assertEquals(slots + 5 - 1, grid.getChildCount());
        tapMenu(menu, "装备");
        assertEquals(slots + 5 - 2, grid.getChildCount());
        // A second type-0 item is added and locked at index 3. One-click recycle keeps the 装备
        // filter, keeps the locked item, which moves to index 2, pays 100 gold and leaves three
        // stacks.
        GoodsUnit.Add(0, 2L, "1");
        MyApp.playerData.getPack().get(3).setLock(true);
        tapMenu(menu, "一键回收");
        assertEquals("装备", menu.getItem());
        assertEquals(3, MyApp.playerData.getPack().size());
        assertTrue(MyApp.playerData.getPack().get(2).getLock());
        assertEquals("100", MyApp.playerData.getAttrs().get("金币").getAsString());
    }

    @Test
    public void aLongNameTakesTwoLines() {
        GridLayout grid = openPack();
        // Goods 1 is given a long name so the cell must wrap it.
        Goods goods = MyApp.daoSession.getGoodsDao().load(1L);
        goods.setName("金币袋金币袋金币袋金币袋金币袋金币袋");
        MyApp.daoSession.update(goods);
        PackLab lab = cell(grid, 1);
        Bitmap bitmap = draw(lab);
        float size = field(lab, "nameTextSize");
        int text = 0;
        // the band where a third line would stand, below the second line's baseline
        for (int y = (int) (lab.getHeight() / 2f + size * 1.3f); y <= lab.getHeight() / 2f + size * 2; y++) {
            for (int x = 12; x < lab.getWidth() - 12; x++) if (Color.red(bitmap.getPixel(x, y)) > 128) text++;
        }
        assertEquals(0, text);
    }

    @Test
    public void lockMarkTogglesAndATapOpensTheItem() {
        GridLayout grid = openPack();
        PackLab sword = cell(grid, 0);
        draw(sword);
        // lockPoint is the lock mark's area. Tapping its centre locks the item, while openItem's
        // tap at (20, 20) opens the dialog.
        RectF lock = field(sword, "lockPoint");
        tap(sword, lock.centerX(), lock.centerY());
        assertTrue(sword.getItem().getLock());
        PackItemView view = openItem(grid, 0);
        assertEquals(sword.getItem(), ((GoodsShowView) field(view, "now")).getItem());
    }

    @Test
    public void useGoodsThroughTheCountDialog() {
        GridLayout grid = openPack();
        press(openItem(grid, 1), "使用");
        EditText input = (EditText) dialogTexts().get(1);
        // "2x" is rejected and the stack stays at 3. Then "2" uses two of them, leaving 1, and
        // gold reaches 1000.
        input.setText("2x");
        clickDialog("确定");
        assertEquals("3", MyApp.playerData.getPack().get(1).getNum());
        press(openItem(grid, 1), "使用");
        ((EditText) dialogTexts().get(1)).setText("2");
        clickDialog("确定");
        assertEquals("1", MyApp.playerData.getPack().get(1).getNum());
        assertEquals("1000", MyApp.playerData.getAttrs().get("金币").getAsString());
    }

    @Test
    public void learnWearCompareRecycleAndDestroy() {
        GridLayout grid = openPack();
        // Learning from the book adds a second skill. Wearing the sword sets physical attack max
        // to 40, and taking it off restores the earlier value.
        press(openItem(grid, 2), "学习");
        assertEquals(2, MyApp.playerData.getSkills().size());
        String attack = MyApp.playerAttack.p_atk.getMax();
        PackItem sword = MyApp.playerData.getPack().get(0);
        press(openItem(grid, 0), "装备");
        assertEquals(sword, MyApp.playerData.getEquip().getEquipment(0));
        assertEquals("40", MyApp.playerAttack.p_atk.getMax());
        GoodsUnit.Add(0, 1L, "1");
        tapMenu(activity.findViewById(R.id.pack_menu), "全部");
        PackItemView view = openItem(grid, 2);
        // Compare adds one compare view, so main gets a second child.
        press(view, "对比");
        waitFor(() -> ((List<?>) field(view, "compares")).size() == 1 && ((RelativeLayout) field(view, "main")).getChildCount() == 2);
        ShadowDialog.getLatestDialog().dismiss();
        // closed before the compare view is ever laid out: the thread waiting for its height ends
        PackItemView closed = openItem(grid, 2);
        closed.onButtonSelect("对比", ((GoodsShowView) field(closed, "now")).getItem());
        closed.dismiss();
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().startsWith("lambda$setCompare"))));
        MyApp.playerData.getEquip().takeEquip(sword);
        assertEquals(attack, MyApp.playerAttack.p_atk.getMax());
        // Recycling the equipment in cell 2 gives 100 gold.
        press(openItem(grid, 2), "回收");
        clickDialog("回收");
        assertEquals("100", MyApp.playerData.getAttrs().get("金币").getAsString());
        // Destroying part of a stack asks for a count and then a confirmation: removing 1 of 3
        // leaves 2.
        press(openItem(grid, 0), "销毁");
        ((EditText) dialogTexts().get(1)).setText("1");
        clickDialog("确定");
        clickDialog("销毁");
        assertEquals("2", MyApp.playerData.getPack().get(0).getNum());
        // A single item goes straight to the confirmation; after it, the sword is no longer in the
        // pack.
        press(openItem(grid, 2), "销毁");
        clickDialog("销毁");
        assertFalse(MyApp.playerData.getPack().contains(sword));
    }
}
