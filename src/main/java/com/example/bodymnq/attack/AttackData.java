/*
 * Battle state of one unit: ten attributes, each a current/maximum pair of decimal strings, plus
 * grid position, role, mode, effects, skills and the view that draws it. setAttrs rebuilds every
 * attribute from a JSON object and can be called again when stats change. On such a call, current
 * health and magic are kept where they still fit under the new maximum.
 */
package com.example.bodymnq.attack;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.effect.EffectInfo;
import com.example.bodymnq.skill.SkillInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.graphics.Point;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 战斗单位的数据:属性都有当前值与上限
 */
public class AttackData {
    public static class Value {
        /**
         * Both values are stored as decimal strings; setMax does not clamp now.
         */
        private String now, max;

        public Value(String value) {
            now = max = value;
        }

        public String getNow() {
            return now;
        }

        public String getMax() {
            return max;
        }

        public void setNow(String now) {
            this.now = now;
        }

        public void setMax(String max) {
            this.max = max;
        }
    }

    public Value health, magic, p_atk, m_atk, p_def, hit, eva, crit, crit_hurt, tech;
    /**
     * These multipliers start at 1.
     */
    public Value p_atk_add = new Value("1"), m_atk_add = new Value("1"), p_def_add = new Value("1");//倍率
    public String tech_limit = "100";
    public String name;
    public Point p;//地图上的格子
    /**
     * Set by Battle.Add from an increasing counter.
     */
    public long key;//单位唯一键
    /**
     * Stays null for the player; Battle uses it to load the monster row on death.
     */
    public Long id;//怪物 id
    public AttackUnit.Role role;
    public AttackUnit.AttackModel model = AttackUnit.AttackModel.WAIT;
    public boolean isBoss;
    /**
     * Set by the AttackLab constructor and null until the unit gets a view.
     */
    public AttackLab lab;
    public CopyOnWriteArrayList<EffectInfo> effect = new CopyOnWriteArrayList<>();
    public SkillInfo skill;//[技能id, 等级] 与冷却

    //attrs: 气血、魔力、物攻、魔攻、物防、命中、闪避、暴击、暴伤、技巧
    public AttackData(String name, AttackUnit.Role role, JsonObject attrs, JsonArray skills) {
        this.name = name;
        this.role = role;
        skill = new SkillInfo(skills);
        setAttrs(attrs);
    }

    //设置各属性上限,当前值不超过上限(气血与魔力保留当前值)
    public void setAttrs(JsonObject attrs) {
        health = value(health, attrs, "气血", true);
        magic = value(magic, attrs, "魔力", true);
        p_atk = value(p_atk, attrs, "物攻", false);
        m_atk = value(m_atk, attrs, "魔攻", false);
        p_def = value(p_def, attrs, "物防", false);
        hit = value(hit, attrs, "命中", false);
        eva = value(eva, attrs, "闪避", false);
        crit = value(crit, attrs, "暴击", false);
        crit_hurt = value(crit_hurt, attrs, "暴伤", false);
        tech = value(tech, attrs, "技巧", false);
    }

    /**
     * A missing key yields "0" for both values. With keepNow, the old current value survives only
     * when it is below the new max: old 50 with new max 100 keeps 50, while old 120 with new max
     * 100 gives 100. Without keepNow, the current value resets to max.
     */
    private static Value value(Value old, JsonObject attrs, String name, boolean keepNow) {
        Value value = new Value(attrs.has(name) ? attrs.get(name).getAsString() : "0");
        if (keepNow && old != null && BigDecimalUnit.compare(old.now, value.max) < 0) {
            value.now = old.now;
        }
        return value;
    }
}
