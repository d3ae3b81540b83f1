/*
 * Static effect actions that act on one AttackData, each called by name from EffectUnit.Use. The
 * attribute effects pass a "Now" value with Add or Sub to AttrsUnit.SetAttackAttrsValue. The
 * damage effects send a decimal-string amount and a color to the unit's lab. ShieldI takes damage
 * out of the value stored in an EffectInfo, and RepelI moves a unit on the map grid. All
 * arithmetic runs through BigDecimalUnit on decimal strings.
 */
package com.example.bodymnq.effect;

import android.graphics.Point;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attack.AttackData;
import com.example.bodymnq.attack.AttackUnit;
import com.example.bodymnq.attrs.AttrsUnit;

public class Effect1 {

    /**
     * The value added is num times 0.05, so num "200" adds 10.
     */
    public static void SuckBloodI(AttackData attackData, String num) {
        // 吸血I: 当前气血提升攻击伤害的5%
        AttrsUnit.SetAttackAttrsValue("气血", attackData, AttrsUnit.AttackAttrsValueType.Now, BigDecimalUnit.mul10("0.05", num), Unit.ComFlag.Add);
    }

    public static void PoisonI(AttackData attackData, String hurtValue) {
        // 毒I：按传入的伤害值造成毒伤
        attackData.lab.getHurt(hurtValue, AttrsUnit.GetAttrsColorInt("毒伤"));
    }

    public static void BreakDefenseI(AttackData attackData) {
        // 破防I：[对方]当前物防值降低5%
        AttrsUnit.SetAttackAttrsValue("物防", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.05", Unit.ComFlag.Sub);
    }

    public static void BreakDefenseII(AttackData attackData) {
        // 破防II：[对方]当前物防值降低10%
        AttrsUnit.SetAttackAttrsValue("物防", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.1", Unit.ComFlag.Sub);
    }

    public static void BreakDefenseIII(AttackData attackData) {
        // 破防III：[对方]当前物防值降低40%
        AttrsUnit.SetAttackAttrsValue("物防", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.4", Unit.ComFlag.Sub);
    }

    public static void PhysicsAttackI(AttackData attackData) {
        // 物攻I：[自己]当前物攻值提升10%
        AttrsUnit.SetAttackAttrsValue("物攻", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.1", Unit.ComFlag.Add);
    }

    public static void BurningI(AttackData attackData, long startTime, String hurtValue) {
        // 燃烧I：攻击伤害*0.3 + 攻击伤害*(已持续毫秒/20000)*0.6
        String hurt1 = BigDecimalUnit.mul10(hurtValue, "0.3");
        // Example: with hurtValue 100 after 10000 ms, hurt1 is 30 and hurt2 is 100*(0.5*0.6)=30,
        // so 60 is dealt. The second term keeps growing with elapsed time.
        String hurt2 = BigDecimalUnit.mul10(hurtValue, BigDecimalUnit.mul10(BigDecimalUnit.div10("" + (System.currentTimeMillis() - startTime), "20000"), "0.6"));
        attackData.lab.getHurt(BigDecimalUnit.add10(hurt1, hurt2), AttrsUnit.GetAttrsColorInt("燃烧"));
    }

    /**
     * Arg 1 holds the remaining shield, because Add puts the owner's key at arg 0. The hurt is
     * taken off that value. With shield 50 and hurt 20, it stores 30 and returns "0". With shield
     * 50 and hurt 80, the result is -30, so 30 passes through and the effect is removed through
     * the listener.
     */
    public static String ShieldI(String hurt, EffectInfo effectInfo, EffectListener.Remove removeEffectListener) {
        String shieldValue = BigDecimalUnit.sub10(effectInfo.getArgs(1).getAsString(), hurt);
        String outHurt;
        if (BigDecimalUnit.compare(shieldValue, "0") <= 0) {
            outHurt = BigDecimalUnit.mul10("-1", shieldValue);
            removeEffectListener.onRemove(effectInfo);
        } else {
            outHurt = "0";
            effectInfo.setArgs(1, Unit.ToJsonElement(shieldValue));
        }
        return outHurt;
    }

    public static void RecoverHealthI(AttackData attackData) {
        // 回血I：当前气血量+1%最大气血
        AttrsUnit.SetAttackAttrsValue("气血", attackData, AttrsUnit.AttackAttrsValueType.Now, BigDecimalUnit.mul10(attackData.health.getMax(), "0.01"), Unit.ComFlag.Add);
    }

    public static void RepelI(AttackData source, AttackData target) {
        // Each offset is -1, 0 or +1, so source steps one cell away from target on each axis. It
        // moves diagonally when both axes differ and stays put on an axis they share.
        int x = Integer.compare(source.p.x, target.p.x);
        int y = Integer.compare(source.p.y, target.p.y);
        // 目标格需在地图内且无人
        if (AttackUnit.IsInMap(source.p.x + x, source.p.y + y)) {
            if (AttackUnit.GetAttackData(source.p.x + x, source.p.y + y) == null) {
                source.p = new Point(source.p.x + x, source.p.y + y);
                source.lab.setLayout();
            }
        }
    }

}
