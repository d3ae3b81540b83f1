/*
 * Holds the timing of one effect on a unit. The constructor records the start time and applies an
 * interval -1 effect at once. trigger applies interval-0 effects when their name is called, and
 * update, called again and again with the owner, fires periodic effects and ends the effect once
 * its duration passes. Time comes from SystemClock.uptimeMillis, which pauses while the device is
 * in deep sleep. The chance is pro cast to int and passed to EffectUnit.Pro100.
 */
package com.example.bodymnq.effect;

import android.os.SystemClock;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.attack.AttackData;
import com.google.gson.JsonElement;

/**
 * 单位身上的一个效果。interval: -1 开始时生效一次,结束时由 EffectUnit.Remove 撤销;0 被 trigger 点名时生效;
 * n 每 n 秒生效一次。seconds 为持续秒数,负数为不结束。args[0] 为所属单位的 key
 */
public class EffectInfo {
    private final Long id;
    private final long interval;
    private final float pro;
    private final long seconds;
    private final JsonElement[] args;
    private final String name;
    private long startTime;
    private long lastTime;//上次生效的时间

    public EffectInfo(Long id, Long interval, float pro, Long seconds, JsonElement... args) {
        this.id = id;
        this.interval = interval;
        this.pro = pro;
        this.seconds = seconds;
        this.args = args;
        // The name is loaded once here. trigger matches on this cached name.
        name = MyApp.daoSession.getEffectDao().load(id).getName();
        initStartTime();
        // lastTime starts at the start time, so the first periodic firing comes one full interval
        // after creation.
        lastTime = startTime;
        // An interval -1 effect is applied with the stored args and no chance roll.
        if (interval == -1) EffectUnit.Use(id, args);
    }

    public String name() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public JsonElement getArgs(int i) {
        return args[i];
    }

    public void setArgs(int i, JsonElement value) {
        args[i] = value;
    }

    public long getStartTime() {
        return startTime;
    }

    public void initStartTime() {
        startTime = SystemClock.uptimeMillis();
    }

    //actionNames 中有该效果时以 args 生效
    public void trigger(String[] actionNames, JsonElement... args) {
        // Only interval-0 effects react to triggers.
        if (interval != 0) return;
        for (String actionName : actionNames) {
            // Each matching entry rolls separately, so a name listed twice can fire twice. The
            // call passes trigger's args, not the stored ones.
            if (actionName.equals(name) && EffectUnit.Pro100((int) pro)) {
                EffectUnit.Use(id, args);
            }
        }
    }

    public void update(AttackData owner) {
        long now = SystemClock.uptimeMillis();
        // With interval 3, the effect fires once at least 3000 ms have passed since the last
        // firing. lastTime jumps to now, so missed periods are not made up.
        if (interval > 0 && now - lastTime >= interval * 1000) {
            lastTime = now;
            if (EffectUnit.Pro100((int) pro)) EffectUnit.Use(id, args);
        }
        // A negative duration never ends. An interval -1 effect ends through EffectUnit.Remove so
        // its change is undone; any other effect is just dropped from the owner's effect
        // collection.
        if (seconds >= 0 && now - startTime >= seconds * 1000) {
            if (interval == -1) EffectUnit.Remove(id, owner);
            else owner.effect.remove(this);
        }
    }
}
