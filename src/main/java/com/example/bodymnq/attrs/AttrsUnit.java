/*
 * Static helpers that link the database, player data and battle stats. It looks up colours and
 * realm names through greenDAO and formats large decimal strings for display. It reads player
 * attributes to check requirement lists, scores an AttackData as combat power, and applies named
 * stat changes to an AttackData. All numbers move as decimal strings through BigDecimal or
 * BigDecimalUnit, so values are not limited by int or long.
 */
package com.example.bodymnq.attrs;

import android.graphics.Color;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attack.AttackData;
import com.example.bodymnq.database.AttrsColor;
import com.example.bodymnq.database.AttrsColorDao;
import com.example.bodymnq.database.PlaneAt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 属性相关
 */
public class AttrsUnit {
    //物品类型,PackItem.type 为下标
    public static final String[] GoodsType = {"装备", "药品", "礼包", "技能书"};
    //装备品质
    public static final String[] EquipmentStrengthStr = {"普通", "优秀", "精良", "史诗", "传说"};
    /**
     * Matches EquipmentStrengthStr by index, so quality i is drawn with colour i. Both arrays must
     * keep the same length and order.
     */
    public static final String[] EquipmentStrengthColor = {"#ffffff", "#00ff00", "#0080ff", "#c000ff", "#ff8000"};

    /**
     * Chooses whether SetAttackAttrsValue changes a Value's current part or its upper limit.
     */
    public enum AttackAttrsValueType {
        Now, Max
    }

    public enum AttackDirection {
        Top, Bottom, Left, Right
    }

    //颜色表中该名字的颜色,没有时为白色
    public static String GetAttrsColor(String name) {
        // limit(1) keeps unique() to a single row even if the colour table repeats a name.
        AttrsColor color = MyApp.daoSession.getAttrsColorDao().queryBuilder()
                .where(AttrsColorDao.Properties.Name.eq(name)).limit(1).unique();
        return color == null ? "#ffffff" : color.getColor();
    }

    public static int GetAttrsColorInt(String name) {
        // Color.parseColor throws IllegalArgumentException when the stored string is not a valid
        // colour, such as a missing '#'.
        return Color.parseColor(GetAttrsColor(name));
    }

    //显示用的数字:万、亿为单位,去掉小数
    public static String GetNumberShow(String num) {
        // Throws NumberFormatException for text that is not a number. Comparing with abs() lets
        // negative values get the same units.
        BigDecimal decimal = new BigDecimal(num);
        // Example: 123456789 divided with two decimals, rounded down, gives 1.23 before the 亿
        // suffix. -250000 gives -25.00 before 万.
        if (decimal.abs().compareTo(new BigDecimal("100000000")) >= 0)
            return Unit.RemoveLastZero(decimal.divide(new BigDecimal("100000000"), 2, RoundingMode.DOWN).toPlainString(), 0) + "亿";
        if (decimal.abs().compareTo(new BigDecimal("10000")) >= 0)
            return Unit.RemoveLastZero(decimal.divide(new BigDecimal("10000"), 2, RoundingMode.DOWN).toPlainString(), 0) + "万";
        // Values under 10000 only lose their fraction.
        return removePoint(num);
    }

    //去掉小数部分
    public static String removePoint(String num) {
        // Rounding DOWN moves toward zero, so "-3.7" becomes "-3".
        return new BigDecimal(num).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    //境界名:[境界, 层]
    public static String GetPlaneAtStr(JsonArray pla) {
        PlaneAt planeAt = MyApp.daoSession.getPlaneAtDao().load(pla.get(0).getAsLong());
        // Joins the realm's name with the layer label stored at index pla[1] of that realm's data
        // array.
        return planeAt.getName() + planeAt.getData().get(pla.get(1).getAsInt()).getAsString();
    }

    //玩家属性值;raw 为 false 时转为显示用的数字
    public static String GetPlayerAttrsStr(boolean raw, String name) {
        // An attribute the player doesn't have yet reads as "0", not as an error.
        JsonElement value = MyApp.playerData.getAttrs().get(name);
        String num = value == null ? "0" : value.getAsString();
        return raw ? num : GetNumberShow(num);
    }

    //战力
    public static String ZDLCom(AttackData data) {
        // Power = (max health + max magic) / 10 + p_atk×rate + m_atk×rate + p_def×rate + hit + eva
        // + crit × crit_hurt × 10 + tech. Each rate is the Now part of the matching *_add Value.
        String zdl = BigDecimalUnit.div10(BigDecimalUnit.add(data.health.getMax(), data.magic.getMax()), "10");
        zdl = BigDecimalUnit.add10(zdl, BigDecimalUnit.mul10(data.p_atk.getMax(), data.p_atk_add.getNow()));
        zdl = BigDecimalUnit.add10(zdl, BigDecimalUnit.mul10(data.m_atk.getMax(), data.m_atk_add.getNow()));
        zdl = BigDecimalUnit.add10(zdl, BigDecimalUnit.mul10(data.p_def.getMax(), data.p_def_add.getNow()));
        zdl = BigDecimalUnit.add10(zdl, BigDecimalUnit.add(data.hit.getMax(), data.eva.getMax()));
        zdl = BigDecimalUnit.add10(zdl, BigDecimalUnit.mul10(BigDecimalUnit.mul10(data.crit.getMax(), data.crit_hurt.getMax()), "10"));
        return BigDecimalUnit.add10(zdl, data.tech.getMax());
    }

    //条件 [[名字, 需要值]] -> [{name, now, co, has}]
    public static JsonArray GetConditionStrAll(JsonArray condition) {
        // Always returns one object per requirement, in input order. An empty condition gives an
        // empty array.
        JsonArray list = new JsonArray();
        for (JsonElement element : condition) {
            JsonArray co = element.getAsJsonArray();
            String now = GetPlayerAttrsStr(true, co.get(0).getAsString());
            JsonObject object = new JsonObject();
            object.addProperty("name", co.get(0).getAsString());
            // "now" is shown truncated, but "has" compares the raw value. A stat of 9.5 against a
            // need of 10 shows now 9 and has false.
            object.addProperty("now", removePoint(now));
            object.addProperty("co", co.get(1).getAsString());
            object.addProperty("has", BigDecimalUnit.compare(now, co.get(1).getAsString()) >= 0);
            list.add(object);
        }
        return list;
    }

    //条件是否全部满足
    public static boolean CompareCondition(JsonArray condition) {
        // Builds every entry and then stops at the first unmet one. An empty condition list counts
        // as met.
        for (JsonElement element : GetConditionStrAll(condition)) {
            if (!element.getAsJsonObject().get("has").getAsBoolean()) return false;
        }
        return true;
    }

    //改变战斗属性:气血改变气血(0 到上限之间),物攻/物防改变其倍率,所以 Sub 能撤销 Add
    public static void SetAttackAttrsValue(String name, AttackData data, AttackAttrsValueType type, String value, Unit.ComFlag flag) {
        // Only these three names change anything. Any other name returns without effect.
        AttackData.Value target;
        switch (name) {
            case "气血":
                target = data.health;
                break;
            case "物攻":
                target = data.p_atk_add;
                break;
            case "物防":
                target = data.p_def_add;
                break;
            default:
                return;
        }
        // Add and Sub change the chosen part by the same amount, so a Sub with the same value
        // restores an earlier Add.
        String old = type == AttackAttrsValueType.Now ? target.getNow() : target.getMax();
        String res = flag == Unit.ComFlag.Add ? BigDecimalUnit.add(old, value) : BigDecimalUnit.sub(old, value);
        // Upper limits are written as computed, with no clamping.
        if (type == AttackAttrsValueType.Max) {
            target.setMax(res);
            return;
        }
        // Only health's current value is clamped to [0, max]. With max 500 and now 450, adding 100
        // stores 500, and subtracting 600 stores 0. The multipliers are not clamped.
        if (target == data.health) {
            if (BigDecimalUnit.compare(res, target.getMax()) > 0) res = target.getMax();
            if (BigDecimalUnit.compare(res, "0") < 0) res = "0";
        }
        target.setNow(res);
    }
}
