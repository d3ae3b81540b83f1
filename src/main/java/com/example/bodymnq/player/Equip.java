/*
 * Keeps one PackItem per body slot, in the order of Position. Every slot change goes through
 * setEquipment, which then recomputes the player's attack stats. Worn items are found by object
 * identity, not by id.
 */
package com.example.bodymnq.player;

import com.example.bodymnq.MyApp;

import java.util.Arrays;

/**
 * 身上的装备,每个部位一格;同类型可有多个部位(两枚戒指)
 */
public class Equip {
    public static final String[] Position = {"武器", "衣服", "戒指", "戒指"};
    /**
     * Same length as Position. A null entry is an empty slot.
     */
    private final PackItem[] equipments = new PackItem[Position.length];

    //该类型装备可穿的部位
    public int[] getPositionIndex(String type) {
        // Grows the array by one for each match. "戒指" gives [2, 3], and an unknown type gives an
        // empty array.
        int[] index = new int[0];
        for (int i = 0; i < Position.length; i++) {
            if (Position[i].equals(type)) {
                index = Arrays.copyOf(index, index.length + 1);
                index[index.length - 1] = i;
            }
        }
        return index;
    }

    public PackItem getEquipment(int i) {
        return equipments[i];
    }

    public void setEquipment(int i, PackItem item) {
        equipments[i] = item;
        // Called on every write, including clearing a slot, so battle stats always follow the
        // current gear.
        PlayerUnit.UpdateAttack();
    }

    public boolean isWear(PackItem item) {
        for (PackItem equipment : equipments) {
            // Uses reference equality, so a different PackItem with the same id does not count as
            // worn.
            if (equipment == item) return true;
        }
        return false;
    }

    //脱下,放回背包
    public void takeEquip(PackItem item) {
        for (int i = 0; i < equipments.length; i++) {
            if (equipments[i] == item) {
                // The item goes back to the pack before its slot is cleared, so the stat update
                // sees it unequipped.
                MyApp.playerData.getPack().add(item);
                setEquipment(i, null);
                return;
            }
        }
    }
}
