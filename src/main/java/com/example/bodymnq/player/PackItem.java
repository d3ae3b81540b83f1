/*
 * A mutable holder for one pack slot. After construction only num and lock change. GoodsUnit gives
 * equipmentData to equipment and null to stacked goods.
 */
package com.example.bodymnq.player;

/**
 * 背包中的一格:物品 id、类型(AttrsUnit.GoodsType 的下标)、数量;装备另有强化与品质,以及是否上锁
 */
public class PackItem {
    private Long id;
    private int type;
    /**
     * A decimal string, so a stack size is not limited by int.
     */
    private String num;
    private EquipmentData equipmentData;
    /**
     * Not set by the constructor, so every new item starts unlocked.
     */
    private boolean lock;

    /**
     * Has no setters, so enhancement and quality are fixed once an item is created.
     */
    public static class EquipmentData {
        private int intensify;//强化等级
        private int strength;//品质,AttrsUnit.EquipmentStrengthStr 的下标

        public EquipmentData(int intensify, int strength) {
            this.intensify = intensify;
            this.strength = strength;
        }

        public int getIntensify() {
            return intensify;
        }

        public int getStrength() {
            return strength;
        }
    }

    public PackItem(Long id, int type, String num, EquipmentData equipmentData) {
        this.id = id;
        this.type = type;
        this.num = num;
        this.equipmentData = equipmentData;
    }

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public EquipmentData getEquipmentData() {
        return equipmentData;
    }

    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
