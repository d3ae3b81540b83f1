/*
 * Swaps an equipment item between the pack and the body slots that accept its type from the
 * equipment table.
 */
package com.example.bodymnq.player;

import com.example.bodymnq.MyApp;

public class EquipmentUnit {
    //已穿则脱下;否则穿到该类型的空部位,没有空部位时换下第一个部位的装备
    public static void WearOrTake(PackItem item) {
        Equip equip = MyApp.playerData.getEquip();
        if (equip.isWear(item)) {
            equip.takeEquip(item);
            return;
        }
        int[] index = equip.getPositionIndex(MyApp.daoSession.getEquipmentDao().load(item.getId()).getType());
        // A type with no matching slot leaves everything unchanged.
        if (index.length == 0) return;
        // Starts at the first slot and takes the first empty one. With both ring slots taken, the
        // new ring replaces the item in slot 2.
        int position = index[0];
        for (int i : index) {
            if (equip.getEquipment(i) == null) {
                position = i;
                break;
            }
        }
        // The new item leaves the pack before the replaced one returns, so the pack's size doesn't
        // change in a swap.
        MyApp.playerData.getPack().remove(item);
        if (equip.getEquipment(position) != null) MyApp.playerData.getPack().add(equip.getEquipment(position));
        equip.setEquipment(position, item);
    }
}
