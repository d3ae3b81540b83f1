/*
 * Shared helpers for casting skills. Use looks up the name for a skill id and dispatches to the
 * matching Skill1 routine. The other methods give those routines skill-table lookups, range cells,
 * mana spending, crit rolls, attack and defense values, and hit resolution. Each attack and
 * defense helper computes a base value through AttackUnit and, when asked, passes it through the
 * matching effect-adjusted variant.
 */
package com.example.bodymnq.skill;

import android.graphics.Color;
import android.graphics.Point;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.attack.AttackData;
import com.example.bodymnq.attack.AttackUnit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.database.Skill;
import com.example.bodymnq.database.SkillDao;
import com.example.bodymnq.effect.EffectUnit;

import java.util.List;

public class SkillUnit {
    //按技能名分派到 Skill1,成功施放返回 true
    public static boolean Use(Long id, int level, AttackData data) {
        // Switches on the name loaded from the skill table; a name outside these twelve cases
        // falls through to false, the same result as a cast that fails.
        switch (GetSkillName(id)) {
            case "普通攻击":
                return Skill1.NormalAttack(id, level, data);
            case "影击":
                return Skill1.ShadowStrike(id, level, data);
            case "扑击":
                return Skill1.Pounce(id, level, data);
            case "毒液喷射":
                return Skill1.VenomSpray(id, level, data);
            case "噬咬":
                return Skill1.Bite(id, level, data);
            case "低吼":
                return Skill1.Growl(id, level, data);
            case "热息":
                return Skill1.HotBreath(id, level, data);
            case "落雷":
                return Skill1.LightningStrike(id, level, data);
            case "星力":
                return Skill1.StarForce(id, level, data);
            case "斩击":
                return Skill1.Slash(id, level, data);
            case "雷光斩":
                return Skill1.ThunderBolt(id, level, data);
            case "天华诀":
                return Skill1.TianHuaJue(id, level, data);
        }
        return false;
    }

    public static String GetSkillName(Long id) {
        return MyApp.daoSession.getSkillDao().load(id).getName();
    }

    public static int GetColor(Long id) {
        return Color.parseColor(MyApp.daoSession.getSkillDao().load(id).getColor());
    }

    public static Skill GetSkill(String name) {
        // The name must match exactly; limit(1) keeps unique from ever seeing more than one row.
        return MyApp.daoSession.getSkillDao().queryBuilder().where(SkillDao.Properties.Name.eq(name)).limit(1).unique();
    }

    //技能范围内的格子
    public static List<Point> GetSkillRange(AttackData own, String name, int level) {
        // Only the skill's range and the caster's position own.p decide the cells; the level
        // argument is not used here.
        return AttackUnit.GetTargetPoint(GetSkill(name).getRange(), own.p);
    }

    public static boolean TargetCanUse(AttackData target) {
        // Rejects null targets and targets whose model is DEATH, so callers can skip absent or
        // dead units.
        return target != null && target.model != AttackUnit.AttackModel.DEATH;
    }

    //魔力足够时扣除
    public static boolean UseMagic(String magic, AttackData data) {
        // Checks before subtracting, so mana never goes below zero; equal mana is enough, e.g. now
        // "10" with cost "10" leaves "0" and returns true.
        if (BigDecimalUnit.compare(data.magic.getNow(), magic) < 0) return false;
        data.magic.setNow(BigDecimalUnit.sub(data.magic.getNow(), magic));
        return true;
    }

    //技能暴击:几率为暴击值%
    public static boolean SkillCritical(AttackData data) {
        // The crit value goes through AttrsUnit.removePoint and Integer.parseInt before reaching
        // EffectUnit.Pro100; text that does not parse as an int throws NumberFormatException.
        return EffectUnit.Pro100(Integer.parseInt(AttrsUnit.removePoint(data.crit.getNow())));
    }

    public static String SetPhysicsAttack(String pro, boolean effect, AttackData own) {
        String attack = AttackUnit.GetPhysicsAttack(own, pro);
        // effect chooses between the raw AttackUnit value and its effect-adjusted form; the three
        // methods below follow the same pattern for magic attack and for both defenses.
        return effect ? AttackUnit.GetPhysicsAttackEffect(own, attack) : attack;
    }

    public static String SetMagicAttack(String pro, boolean effect, AttackData own) {
        String attack = AttackUnit.GetMagicAttack(own, pro);
        return effect ? AttackUnit.GetMagicAttackEffect(own, attack) : attack;
    }

    public static String SetPhysicsDefense(boolean effect, AttackData target) {
        String defense = AttackUnit.GetPhysicsDefense(target);
        return effect ? AttackUnit.GetPhysicsDefenseEffect(target, defense) : defense;
    }

    public static String SetMagicDefense(boolean effect, AttackData target) {
        String defense = AttackUnit.GetMagicDefense(target);
        return effect ? AttackUnit.GetMagicDefenseEffect(target, defense) : defense;
    }

    //护盾吸收了全部伤害时为 true,否则伤害落到目标身上
    public static boolean AttackIsOffset(String hurt, AttackData target, Long skillId) {
        // Hurt of zero or less counts as fully offset and nothing is shown; otherwise the target's
        // lab displays the hurt in the skill's colour.
        if (BigDecimalUnit.compare(hurt, "0") <= 0) return true;
        target.lab.getHurt(hurt, GetColor(skillId));
        return false;
    }
}
