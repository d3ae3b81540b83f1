/*
 * Holds a unit's skill list together with per-skill cooldown start times taken from
 * SystemClock.uptimeMillis. Cooldown lengths are read from the skill table on every query.
 * startCooling records the moment a skill fires, and isCooling and getCoolingSurplusTime compare
 * that moment with now.
 */
package com.example.bodymnq.skill;

import android.os.SystemClock;

import com.example.bodymnq.MyApp;
import com.google.gson.JsonArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单位的技能 [[技能id, 等级]] 与各技能的冷却
 */
public class SkillInfo {
    private final JsonArray skills;
    /**
     * Maps a skill id to the uptime of its last cast; an absent id means the skill has not been
     * cast yet.
     */
    private final Map<Long, Long> coolingStart = new ConcurrentHashMap<>();

    public SkillInfo(JsonArray skills) {
        this.skills = skills;
    }

    public JsonArray getSkills() {
        return skills;
    }

    //冷却时间(毫秒)
    public long getCoolingTime(Long id) {
        return MyApp.daoSession.getSkillDao().load(id).getCooling();
    }

    //剩余冷却时间(毫秒)
    public long getCoolingSurplusTime(Long id) {
        Long start = coolingStart.get(id);
        // Example: cooling started at 1000 with a 3000 ms cooldown leaves 1500 ms at uptime 2500;
        // from 4000 on, the result is clamped to 0.
        return start == null ? 0 : Math.max(0, start + getCoolingTime(id) - SystemClock.uptimeMillis());
    }

    public boolean isCooling(Long id) {
        return getCoolingSurplusTime(id) > 0;
    }

    public void startCooling(Long id) {
        coolingStart.put(id, SystemClock.uptimeMillis());
    }
}
