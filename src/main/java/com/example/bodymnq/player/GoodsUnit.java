/*
 * Manages the pack list held in PlayerData. Add stacks non-equipment items by id and gives each
 * piece of equipment its own slot with a random quality. Sub lowers a stack and drops it at zero.
 * Use acts on the item's type name to open gift packs, learn skills or add attributes, and then
 * removes the amount used. The recover methods remove items and pay their recycle attributes
 * through PlayerUnit.AddAttrs. Amounts are decimal strings, while room is counted in slots by
 * PackFull.
 */
package com.example.bodymnq.player;

import android.content.Context;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.database.Equipment;
import com.example.bodymnq.database.Goods;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Random;

/**
 * 背包物品:放入、使用、回收与数量
 */
public class GoodsUnit {
    public enum UseResult {
        Has, NoHas, Failed, Full, WillFull
    }

    public enum PackStatus {
        Empty, WillFull, Full
    }

    //还要 n 格时背包的状态
    public static PackStatus PackFull(int n) {
        // With 18 of 20 slots used, n=2 gives Empty and n=3 gives WillFull. With 20 used the
        // result is Full for any n. n=0 gives Empty whenever a slot is free.
        int used = MyApp.playerData.getPack().size();
        if (used >= MyApp.playerData.getPackNum()) return PackStatus.Full;
        return used + n > MyApp.playerData.getPackNum() ? PackStatus.WillFull : PackStatus.Empty;
    }

    private static PackItem Find(Long id) {
        for (PackItem item : MyApp.playerData.getPack()) {
            // Equipment (type 0) never stacks, so it is skipped. The first non-equipment stack
            // with the id wins.
            if (item.getType() != 0 && item.getId().equals(id)) return item;
        }
        return null;
    }

    //放入背包:装备每件一格(随机品质),道具叠在同一格;没有空格时放不下
    public static boolean Add(int type, Long id, String num) {
        List<PackItem> pack = MyApp.playerData.getPack();
        // An existing stack just grows, with no room check, since no new slot is needed.
        PackItem item = type == 0 ? null : Find(id);
        if (item != null) {
            item.setNum(BigDecimalUnit.add(item.getNum(), num));
            return true;
        }
        // A new slot needs at least one free slot, so a full pack returns false here.
        if (PackFull(1) != PackStatus.Empty) return false;
        if (type == 0) {
            // Each piece takes a slot, and the loop stops once the pack is full while still
            // returning true. num "3" with 2 free slots adds 2. num must be an integer string, or
            // parseInt throws.
            for (int i = 0; i < Integer.parseInt(num) && PackFull(1) == PackStatus.Empty; i++) {
                // Quality is a random index 0 to 4 of EquipmentStrengthStr, and enhancement starts
                // at 0.
                pack.add(new PackItem(id, 0, "1", new PackItem.EquipmentData(0, new Random().nextInt(AttrsUnit.EquipmentStrengthStr.length))));
            }
        } else {
            pack.add(new PackItem(id, type, num, null));
        }
        return true;
    }

    //减少道具数量,用完时移出背包
    public static void Sub(Long id, int num) {
        PackItem item = Find(id);
        if (item == null) return;
        item.setNum(BigDecimalUnit.sub(item.getNum(), num + ""));
        if (BigDecimalUnit.compare(item.getNum(), "0") <= 0) MyApp.playerData.getPack().remove(item);
    }

    public static UseResult Use(PackItem item, int num) {
        // Rejects counts of zero or less and counts above the stack size, returning Failed.
        if (num <= 0 || BigDecimalUnit.compare(item.getNum(), num + "") < 0) return UseResult.Failed;
        Goods goods = MyApp.daoSession.getGoodsDao().load(item.getId());
        JsonArray use = goods.getUseData();
        switch (AttrsUnit.GoodsType[item.getType()]) {
            case "礼包": {
                int need = 0;
                for (JsonElement element : use) {
                    JsonArray content = element.getAsJsonArray();
                    // Entries are [type, id, count]. Equipment needs count × num slots, and other
                    // goods need one slot only when no stack exists. For [[0,5,2],[1,9,10]] with
                    // num 3 and no stack of 9, that is 6 + 1 = 7.
                    need += content.get(0).getAsInt() == 0 ? content.get(2).getAsInt() * num : Find(content.get(1).getAsLong()) == null ? 1 : 0;
                }
                PackStatus status = PackFull(need);
                // Nothing is added or consumed when room is short.
                if (status != PackStatus.Empty) return status == PackStatus.Full ? UseResult.Full : UseResult.WillFull;
                for (JsonElement element : use) {
                    JsonArray content = element.getAsJsonArray();
                    // Each entry is added with count × num after the room check, and Add still
                    // checks each piece itself.
                    Add(content.get(0).getAsInt(), content.get(1).getAsLong(), content.get(2).getAsInt() * num + "");
                }
                break;
            }
            case "技能书": {
                // A known skill refuses the book without using it.
                if (GetSkillHasIsLearn(item)) return UseResult.Failed;
                JsonArray skill = new JsonArray();
                // The skill is learned at level 0, as a [skillId, 0] pair.
                skill.add(use.get(0).getAsLong());
                skill.add(0);
                MyApp.playerData.getSkills().add(skill);
                // Only one book is used, whatever num was asked for.
                num = 1;
                break;
            }
            case "装备":
                // Equipment is worn, not used, so nothing is consumed.
                return UseResult.Failed;
            default:
                // Medicine and any other type name add each [attribute, amount] × num to the
                // player.
                for (JsonElement element : use) {
                    JsonArray attr = element.getAsJsonArray();
                    PlayerUnit.AddAttrs(attr.get(0).getAsString(), BigDecimalUnit.mul10(attr.get(1).getAsString(), num + ""));
                }
        }
        // Sub finds the stack by id, not by this exact object.
        Sub(item.getId(), num);
        // Has means some of the stack is left, and NoHas means it was used up and removed.
        return MyApp.playerData.getPack().contains(item) ? UseResult.Has : UseResult.NoHas;
    }

    public static void GoodUseStatusShow(UseResult result, Context context) {
        switch (result) {
            case Has:
            case NoHas:
                Unit.Toast(context, Unit.SetInfoNoBr("使用成功", "ffffff"));
                break;
            case Failed:
                Unit.Toast(context, Unit.SetInfoNoBr("使用失败", "ff0000"));
                break;
            case Full:
                Unit.Toast(context, Unit.SetInfoNoBr("背包已满", "ff0000"));
                break;
            case WillFull:
                Unit.Toast(context, Unit.SetInfoNoBr("背包空间不足,请先清理背包", "ff0000"));
                break;
        }
    }

    //技能书的技能是否已学习
    public static boolean GetSkillHasIsLearn(PackItem item) {
        // The skill id is the first element of the goods' use data, the same value Use learns.
        long skillId = MyApp.daoSession.getGoodsDao().load(item.getId()).getUseData().get(0).getAsLong();
        for (JsonElement skill : MyApp.playerData.getSkills()) {
            if (skill.getAsJsonArray().get(0).getAsLong() == skillId) return true;
        }
        return false;
    }

    public static String GetGoodsName(Long id) {
        return MyApp.daoSession.getGoodsDao().load(id).getName();
    }

    public static String GetGoodsName(PackItem item) {
        // Equipment names come from the equipment table, and all other names from the goods table.
        return item.getType() == 0 ? MyApp.daoSession.getEquipmentDao().load(item.getId()).getName() : GetGoodsName(item.getId());
    }

    //回收所得加到玩家属性
    private static void Recycle(JsonArray recycle, String num) {
        for (JsonElement element : recycle) {
            JsonArray attr = element.getAsJsonArray();
            PlayerUnit.AddAttrs(attr.get(0).getAsString(), BigDecimalUnit.mul10(attr.get(1).getAsString(), num));
        }
    }

    public static void EquipmentRecover(PackItem item) {
        Equipment equipment = MyApp.daoSession.getEquipmentDao().load(item.getId());
        MyApp.playerData.getPack().remove(item);
        // Removes that exact item and pays its recycle attributes once.
        Recycle(equipment.getRecycle(), "1");
    }

    public static void SkillRecover(PackItem item, String num) {
        // Refuses when the stack is smaller than num. num must be an integer string because Sub
        // takes an int.
        if (BigDecimalUnit.compare(item.getNum(), num) < 0) return;
        Sub(item.getId(), Integer.parseInt(num));
        Recycle(MyApp.daoSession.getGoodsDao().load(item.getId()).getRecycle(), num);
    }
}
