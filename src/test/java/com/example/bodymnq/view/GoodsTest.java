/*
 * Tests pack rules through GoodsUnit and EquipmentUnit: pack space, results of using goods,
 * wearing and taking off equipment, and recycling. Each test starts the app, adds goods with
 * GoodsUnit.Add and reads MyApp.playerData. Slot counts are changed with setPackNum to force each
 * space status. packLabModels also drives a bare PackLab through its tap models.
 */
package com.example.bodymnq.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.example.bodymnq.AppTest;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.player.EquipmentUnit;
import com.example.bodymnq.player.GoodsUnit;
import com.example.bodymnq.player.GoodsUnit.PackStatus;
import com.example.bodymnq.player.GoodsUnit.UseResult;
import com.example.bodymnq.player.PackItem;

import org.junit.Test;

import java.util.List;

/** Pack cells' models and the pack rules: space, use results, wearing, recycling. */
public class GoodsTest extends AppTest {

    private static PackItem item(int i) {
        // Pack entries keep their add order, so the index picks the stack added at that position.
        return MyApp.playerData.getPack().get(i);
    }

    @Test
    public void packLabModels() {
        startApp();
        int[] updates = new int[1];
        String[] clicks = {""};
        // The listener counts updates. In the starting model a tap does nothing; in CLICK each tap
        // fires it once.
        PackLab lab = new PackLab(activity, l -> updates[0]++);
        lab.setListenerDouble(new ViewListener.PackLabListenerDouble() {
            public void onClick(PackLab packLab) { clicks[0] += "1"; }
            public void onDoubleClick(PackLab packLab) { clicks[0] += "2"; }
        });
        tap(lab, 5, 5);
        assertEquals(0, updates[0]);
        lab.setModel(PackLab.CLICK);
        tap(lab, 5, 5);
        assertEquals(1, updates[0]);
        GoodsUnit.Add(1, 1L, "1");
        lab.setItem(item(0));
        // In MORE, each tap toggles selection.
        lab.setModel(PackLab.MORE);
        tap(lab, 5, 5);
        assertTrue(lab.isSelected());
        tap(lab, 5, 5);
        assertFalse(lab.isSelected());
        // In DOUBLE_CLICK, two quick taps report one double click. A lone tap reports its click
        // only later, so the test waits until clicks reads "21".
        lab.setModel(PackLab.DOUBLE_CLICK);
        tap(lab, 5, 5);
        tap(lab, 5, 5);
        assertEquals("2", clicks[0]);
        tap(lab, 5, 5);
        waitFor(() -> clicks[0].equals("21"));
    }

    @Test
    public void packSpaceRules() {
        startApp();
        // With two slots: an empty pack needing 2 is Empty; after one stack, needing 2 is
        // WillFull; after two, needing 1 is Full. A new goods is then refused, but adding to the
        // existing stack still works and grows it to 3.
        MyApp.playerData.setPackNum(2);
        assertEquals(PackStatus.Empty, GoodsUnit.PackFull(2));
        GoodsUnit.Add(1, 1L, "1");
        assertEquals(PackStatus.WillFull, GoodsUnit.PackFull(2));
        GoodsUnit.Add(0, 1L, "1");
        assertEquals(PackStatus.Full, GoodsUnit.PackFull(1));
        assertFalse(GoodsUnit.Add(3, 3L, "1"));
        assertTrue(GoodsUnit.Add(1, 1L, "2"));
        assertEquals("3", item(0).getNum());
    }

    @Test
    public void useResults() {
        startApp();
        GoodsUnit.Add(1, 1L, "2");
        // Using 3 from a stack of 2 fails. Using one returns Has, then NoHas, and gold ends at
        // 1000.
        assertEquals(UseResult.Failed, GoodsUnit.Use(item(0), 3));
        assertEquals(UseResult.Has, GoodsUnit.Use(item(0), 1));
        assertEquals(UseResult.NoHas, GoodsUnit.Use(item(0), 1));
        assertEquals("1000", MyApp.playerData.getAttrs().get("金币").getAsString());
        GoodsUnit.Add(2, 2L, "1");//新手礼包: 金币袋 x2 与 铁剑
        MyApp.playerData.setPackNum(2);
        // Opening the bag needs room: with 2 slots it is WillFull and with 1 Full. With 3 it
        // opens, leaving a stack of 2 at index 0 and a type-0 item at index 1.
        assertEquals(UseResult.WillFull, GoodsUnit.Use(item(0), 1));
        MyApp.playerData.setPackNum(1);
        assertEquals(UseResult.Full, GoodsUnit.Use(item(0), 1));
        MyApp.playerData.setPackNum(3);
        assertEquals(UseResult.NoHas, GoodsUnit.Use(item(0), 1));
        assertEquals("2", item(0).getNum());
        assertEquals(0, item(1).getType());
        GoodsUnit.Add(3, 3L, "1");
        // The first copy of goods 3 can be used; using a second copy fails.
        assertEquals(UseResult.NoHas, GoodsUnit.Use(item(2), 1));
        GoodsUnit.Add(3, 3L, "1");
        assertEquals(UseResult.Failed, GoodsUnit.Use(item(2), 1));
    }

    @Test
    public void wearAndTakeOffFollowTheSlots() {
        startApp();
        for (int i = 0; i < 3; i++) GoodsUnit.Add(0, 3L, "1");//铜戒
        List<PackItem> pack = MyApp.playerData.getPack();
        PackItem first = pack.get(0), second = pack.get(1), third = pack.get(2);
        // The first two copies fill slots 2 and 3, and crit max becomes 3. The third copy replaces
        // slot 2 and sends the first copy back to the pack. Wearing the third copy again takes it
        // off, which leaves slot 2 empty and crit max at 2.
        EquipmentUnit.WearOrTake(first);
        EquipmentUnit.WearOrTake(second);
        assertEquals(first, MyApp.playerData.getEquip().getEquipment(2));
        assertEquals(second, MyApp.playerData.getEquip().getEquipment(3));
        assertEquals("3", MyApp.playerAttack.crit.getMax());
        EquipmentUnit.WearOrTake(third);
        assertEquals(third, MyApp.playerData.getEquip().getEquipment(2));
        assertTrue(pack.contains(first));
        EquipmentUnit.WearOrTake(third);
        assertEquals(null, MyApp.playerData.getEquip().getEquipment(2));
        assertEquals("2", MyApp.playerAttack.crit.getMax());
    }

    @Test
    public void recycleYields() {
        startApp();
        GoodsUnit.Add(3, 3L, "3");
        // Recovering 4 from a stack of 3 changes nothing. Recovering 2 pays 600, i.e. 300 each.
        // Recycling the equipment then adds 80 (680 in total) and removes it from the pack,
        // leaving one stack.
        GoodsUnit.SkillRecover(item(0), "4");
        assertEquals("3", item(0).getNum());
        GoodsUnit.SkillRecover(item(0), "2");
        assertEquals("600", MyApp.playerData.getAttrs().get("金币").getAsString());
        GoodsUnit.Add(0, 2L, "1");
        GoodsUnit.EquipmentRecover(item(1));
        assertEquals("680", MyApp.playerData.getAttrs().get("金币").getAsString());
        assertEquals(1, MyApp.playerData.getPack().size());
    }
}
