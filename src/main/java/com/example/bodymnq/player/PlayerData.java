/*
 * The player's whole state, built with starting values: realm [0,0], base attributes, 20 pack
 * slots and the basic attack skill. Getters return the live objects, not copies, so GoodsUnit,
 * Equip and the unit classes change the player by editing these collections in place. Attribute
 * values are strings so BigDecimal maths can use them directly.
 */
package com.example.bodymnq.player;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.ad.ADInfo;
import com.example.bodymnq.database.SkillDao;
import com.example.bodymnq.planeat.PlaneAtUnit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家数据
 */
public class PlayerData {
    private final String name = "无名修士";
    private final String level = "1";
    /**
     * Index 0 is the realm id used for PlaneAt lookups and the gold formula, and index 1 is the
     * layer index into that realm's labels.
     */
    private final JsonArray pla = MyApp.gson.fromJson("[0,0]", JsonArray.class);//[境界, 层]
    //金币与基础战斗属性
    private final JsonObject attrs = MyApp.gson.fromJson("{\"金币\":\"0\",\"气血\":\"500\",\"魔力\":\"300\",\"物攻\":\"25\",\"魔攻\":\"20\","
            + "\"物防\":\"8\",\"命中\":\"20\",\"闪避\":\"5\",\"暴击\":\"1\",\"暴伤\":\"1.5\",\"技巧\":\"20\"}", JsonObject.class);
    private final Body playerBody = new Body();
    private final MonsterBook monsterBook = new MonsterBook();
    private final Equip equip = new Equip();
    private final List<PackItem> pack = new ArrayList<>();
    /**
     * Counts slots, not items. A stack of any size takes one slot.
     */
    private int packNum = 20;//背包格数
    private final JsonArray skills = new JsonArray();//[[技能id, 等级]]
    private final JsonObject statistics = new JsonObject();//统计,名字->次数
    private final ADInfo adInfo = new ADInfo();
    private final PlaneAtInfo planeAt = new PlaneAtInfo();

    public PlayerData() {
        JsonArray normalAttack = new JsonArray();
        // The skill table must hold exactly one skill with this name before PlayerData is built.
        // unique() returns null for none and throws for more than one.
        normalAttack.add(MyApp.daoSession.getSkillDao().queryBuilder().where(SkillDao.Properties.Name.eq("普通攻击")).unique().getId());
        // The basic attack starts at level 0, the same shape GoodsUnit uses when it learns skills.
        normalAttack.add(0);
        skills.add(normalAttack);
    }

    //健身房
    public static class Body {
        /**
         * Starts at 0 and only rises, one step per bodyLevelUp call.
         */
        private int level = 0;

        public int getLevel() {
            return level;
        }

        public void bodyLevelUp() {
            level++;
        }
    }

    //怪物图鉴:击杀数,每 10 次击杀对该怪物伤害 +1%,最多 10%
    public static class MonsterBook {
        private final JsonObject kills = new JsonObject();

        public void addKill(Long monsterId) {
            // Keys are the id as text. A first kill stores 1.
            kills.addProperty(monsterId + "", getKill(monsterId) + 1);
        }

        public int getKill(Long monsterId) {
            return kills.has(monsterId + "") ? kills.get(monsterId + "").getAsInt() : 0;
        }

        public String getHurtAdd(Long monsterId) {
            // Integer division counts full tens, then the result is capped. 25 kills give 2,
            // returned as "0.02", and 150 kills give 10, returned as "0.1".
            return Math.min(getKill(monsterId) / 10, 10) / 100.0 + "";
        }
    }

    //占卜
    public static class PlaneAtInfo {
        /**
         * Starts at 0 with no divination stored until the setters are called.
         */
        private long divinationTime = 0;
        private PlaneAtUnit.Divination divination;

        public long getDivinationTime() {
            return divinationTime;
        }

        public void setDivinationTime(long divinationTime) {
            this.divinationTime = divinationTime;
        }

        public PlaneAtUnit.Divination getDivination() {
            return divination;
        }

        public void setDivination(PlaneAtUnit.Divination divination) {
            this.divination = divination;
        }
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public JsonArray getPla() {
        return pla;
    }

    public JsonObject getAttrs() {
        return attrs;
    }

    public Body getPlayerBody() {
        return playerBody;
    }

    public MonsterBook getMonsterBook() {
        return monsterBook;
    }

    public Equip getEquip() {
        return equip;
    }

    public List<PackItem> getPack() {
        // Returns the live list, so changes made by callers are the player's real pack.
        return pack;
    }

    public int getPackNum() {
        return packNum;
    }

    public void setPackNum(int packNum) {
        this.packNum = packNum;
    }

    public JsonArray getSkills() {
        return skills;
    }

    public JsonObject getStatistics() {
        return statistics;
    }

    public ADInfo getAdInfo() {
        return adInfo;
    }

    public PlaneAtInfo getPlaneAt() {
        return planeAt;
    }
}
