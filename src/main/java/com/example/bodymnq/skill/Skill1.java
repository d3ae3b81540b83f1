/*
 * Static skill handlers. Each active one takes a skill id, a level index i and the caster's
 * AttackData, and returns false when a target, range or magic check fails, otherwise true,
 * including for level indices it has no case for. The usual path fetches the target from
 * attackData.lab.AttackTarget(), checks it with SkillUnit.TargetCanUse and
 * AttackUnit.TargetIsInRange, and spends magic with SkillUnit.UseMagic. It then scales attack and
 * defense, combines them in AttackUnit.GetHurt, and adjusts the result with a physical or magic
 * hurt-effect step before SkillUnit.AttackIsOffset applies it and EffectUnit adds follow-up
 * effects. All numbers travel as decimal strings through BigDecimalUnit. BodyTraining and
 * MagicSourceSecretSkill are passive: they return an attribute bonus or a changed value instead of
 * acting.
 */
package com.example.bodymnq.skill;

import android.graphics.Point;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attack.AttackData;
import com.example.bodymnq.attack.AttackUnit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.effect.EffectUnit;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class Skill1 {
    public static boolean NormalAttack(Long skillId, int i, AttackData attackData) {//普通攻击_普通攻击
        final AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;

        // A dodge still counts as a used attack and returns true, but skips damage and the
        // lifesteal effect below.
        if(AttackUnit.IsEva(attackData, attackTarget)) {
            attackTarget.lab.showTip("闪避", AttrsUnit.GetAttrsColorInt("闪避"));
            return true;
        }

        String pro = "";
        JsonElement[] effectArgs = new JsonElement[]{};
        String[] effectIds = new String[]{};
        // The cases deliberately fall through, so the first case reached sets pro and the later
        // empty checks leave it alone. For i=2, pro is still "" at case 2 and becomes "1.2"; case
        // 3 sees it non-empty and breaks. Any i outside 0..3 only runs ActiveCanUse with empty
        // arrays and deals no damage.
        switch (i){
            //未设置倍率时逐级向下取默认值
            case 0:
                pro = "1";
            case 1:
                if(pro.equals("")) pro = "1.1";
            case 2:
                if(pro.equals("")) pro = "1.2";
            case 3:
                if(pro.equals("")) pro = "1.3";
                break;
            default:
                EffectUnit.ActiveCanUse(attackData, effectIds, effectArgs);
                return true;
        }

        // The normal attack costs no magic, and unlike the other skills it rolls crits with
        // AttackUnit.IsCritical rather than SkillUnit.SkillCritical.
        String AttackNum = SkillUnit.SetPhysicsAttack(pro, true, attackData);
        String DefenseNum = SkillUnit.SetPhysicsDefense(true, attackTarget);
        String nums = AttackUnit.GetHurt(AttackNum, DefenseNum, AttackUnit.IsCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
        String hurt = AttackUnit.GetPhysicHurtEffect(nums, attackData, attackTarget);

        // When AttackIsOffset returns true the method ends here, so the effect below only fires
        // when damage actually landed.
        if(SkillUnit.AttackIsOffset(hurt, attackTarget, skillId)) return true;//是否造成伤害

        //技能附加属性触发
        effectArgs = new JsonElement[]{Unit.ToJsonElement(attackData.key), Unit.ToJsonElement(hurt)};
        effectIds = new String[]{"吸血I"};
        EffectUnit.ActiveCanUse(attackData, effectIds, effectArgs);
        return true;
    }

    public static boolean ShadowStrike(Long skillId, int i, AttackData attackData) {//暗影突袭_暗影突袭
        final AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;
        if(!AttackUnit.TargetIsInRange("影击", attackData, attackTarget, i)) return false;
        // Only level 0 is handled: it costs 30 magic and deals physical damage at 2x. Other levels
        // pass the target and range checks and return true without effect.
        switch (i) {
            case 0: {
                if(!SkillUnit.UseMagic("30", attackData)) return false;
                String AttackNum = SkillUnit.SetPhysicsAttack("2", true, attackData);
                String DefenseNum = SkillUnit.SetPhysicsDefense(true, attackTarget);
                String nums = AttackUnit.GetHurt(AttackNum, DefenseNum, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
                String hurt = AttackUnit.GetPhysicHurtEffect(nums, attackData, attackTarget);
                if(SkillUnit.AttackIsOffset(hurt, attackTarget, skillId)) return true;//是否造成伤害
                break;
            }
        }
        return true;
    }

    public static boolean Pounce(Long skillId, int i, AttackData attackData) {//扑击_扑击
        AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;
        if(!AttackUnit.TargetIsInRange("扑击", attackData, attackTarget, i)) return false;
        String pro = "";
        String magic = "";
        // Level 0 uses 1.5x for 40 magic. Level 1 leaves pro empty so the default below gives 2x
        // for 60 magic. Any other level returns true having done nothing.
        switch (i) {
            case 0:
                pro = "1.5";
                magic = "40";
                break;
            case 1:
                break;
            default:
                return true;
        }

        if(pro.equals("")) {
            pro = "2";
            magic = "60";
        }

        if(!SkillUnit.UseMagic(magic, attackData)) return false;
        String AttackNum = SkillUnit.SetPhysicsAttack(pro, true, attackData);
        String DefenseNum = SkillUnit.SetPhysicsDefense(true, attackTarget);
        String nums = AttackUnit.GetHurt(AttackNum, DefenseNum, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
        String hurt = AttackUnit.GetPhysicHurtEffect(nums, attackData, attackTarget);
        // The offset result is ignored here, so the effect on the next line is added even when no
        // damage landed.
        SkillUnit.AttackIsOffset(hurt, attackTarget, skillId);//是否造成伤害

        EffectUnit.Add("晕眩I", attackTarget);

        return true;
    }

    public static boolean VenomSpray(Long skillId, int i, AttackData attackData) {//毒液喷射_毒液喷射
        final AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;
        if(!AttackUnit.TargetIsInRange("毒液喷射", attackData, attackTarget, i)) return false;
        switch (i) {
            case 0:
                if(!SkillUnit.UseMagic("40", attackData)) return false;
                String AttackNum = SkillUnit.SetMagicAttack("1.5", true, attackData);
                String DefenseNum = SkillUnit.SetMagicDefense(true, attackTarget);
                String nums = AttackUnit.GetHurt(AttackNum, DefenseNum, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
                String hurt = AttackUnit.GetMagicHurtEffect(nums, attackData, attackTarget);
                if(SkillUnit.AttackIsOffset(hurt, attackTarget, skillId)) return true;//是否造成伤害
                // The poison effect is given the final magic damage string as its argument, and it
                // is skipped when the hit was offset.
                EffectUnit.Add("毒I", attackTarget, Unit.ToJsonElement(hurt));
        }
        return true;
    }

    public static boolean Bite(Long skillId, int i, AttackData attackData) {//撕咬_撕咬
        final AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;
        if(!AttackUnit.TargetIsInRange("噬咬", attackData, attackTarget, i)) return false;
        switch (i) {
            case 0:
                if(!SkillUnit.UseMagic("20", attackData)) return false;
                String AttackNum = SkillUnit.SetPhysicsAttack("1.3", true, attackData);
                String DefenseNum = SkillUnit.SetPhysicsDefense(true, attackTarget);
                String nums = AttackUnit.GetHurt(AttackNum, DefenseNum, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
                String hurt = AttackUnit.GetPhysicHurtEffect(nums, attackData, attackTarget);
                if(SkillUnit.AttackIsOffset(hurt, attackTarget, skillId)) return true;//是否造成伤害
                // This effect id is resolved through EffectUnit.GetEffectId, whereas the other
                // handlers pass the effect name straight to Add.
                EffectUnit.Add(EffectUnit.GetEffectId("破防I"), attackTarget);
        }
        return true;
    }

    public static boolean Growl(Long skillId, int i, AttackData attackData) {//低吼_低吼
        List<AttackData> attackTargets = new ArrayList<>();
        String magic = "0", range = "", pro = "0";
        // Only level 0 sets a cost, a range and a multiplier. For other levels magic stays "0" and
        // no targets are collected, so the method returns true after the UseMagic check without
        // touching anyone.
        switch (i) {
            case 0:
                magic = "200";
                range = "获取两格内目标";
                pro = "1.3";
                break;
        }

        if(!SkillUnit.UseMagic(magic, attackData)) return false;

        List<Point> targets = AttackUnit.GetTargetPoint(range, attackData.p);
        switch (i) {
            case 0:
                for(Point point : targets) {
                    AttackData ad = AttackUnit.GetAttackData(point);
                    if(ad != null) {
                        attackTargets.add(ad);
                    }
                }
                break;
        }

        for(AttackData ad : attackTargets) {
            if(!SkillUnit.TargetCanUse(ad)) continue;

            if(i != 0) continue;

            // Units whose role differs from the caster's take physical damage with crit forced off
            // and crit damage "1", then get two effects whether or not the hit was offset.
            // Same-role units only receive a buff effect.
            if(attackData.role != ad.role) {//敌方单位
                String attack = SkillUnit.SetPhysicsAttack(pro, true, attackData);
                String defense = SkillUnit.SetPhysicsDefense(true, ad);
                String hurt = AttackUnit.GetHurt(attack, defense, false, "1", attackData.role, ad.id);
                String hurtEffect = AttackUnit.GetPhysicHurtEffect(hurt, attackData, ad);

                SkillUnit.AttackIsOffset(hurtEffect, ad, skillId);

                EffectUnit.Add("破防II", ad);
                EffectUnit.Add("晕眩I", ad);
                continue;
            }
            EffectUnit.Add("物攻I", ad);//友方单位
        }
        return true;
    }

    public static boolean HotBreath(Long skillId, int i, AttackData attackData) {//热息_热息
        final AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;
        if(!AttackUnit.TargetIsInRange("热息", attackData, attackTarget, i)) return false;
        switch (i) {
            case 0:
                if(!SkillUnit.UseMagic("500", attackData)) return false;
                String AttackNum = SkillUnit.SetMagicAttack("3", true, attackData);
                String DefenseNum = SkillUnit.SetMagicDefense(true, attackTarget);
                String nums = AttackUnit.GetHurt(AttackNum, DefenseNum, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
                String hurt = AttackUnit.GetMagicHurtEffect(nums, attackData, attackTarget);
                SkillUnit.AttackIsOffset(hurt, attackTarget, skillId);//是否造成伤害

                // These effects are added regardless of the offset result. The burn effect gets
                // the current time in milliseconds and 0.2 of the damage, so a hit of "1000" gives
                // "200".
                EffectUnit.Add("破防III", attackTarget);
                EffectUnit.Add("燃烧I", attackTarget, Unit.ToJsonElement(System.currentTimeMillis()), Unit.ToJsonElement(BigDecimalUnit.mul10(hurt, "0.2")));
        }
        return true;
    }

    public static boolean LightningStrike(Long skillId, int i, AttackData attackData) {//落雷_落雷
        List<AttackData> attackTargets = new ArrayList<>();
        String magic = "", range = "", pro = "";
        int num = 0;
        // Level 0 hits 1 target at 2x for 100 magic; level 1 hits 2 targets at 3.5x for 500 magic.
        // Any other level leaves num at 0, finds no target and returns false.
        switch (i) {
            case 0:
                magic = "100";
                range = "获取两格内目标";
                pro = "2";
                num = 1;
                break;
            case 1:
                magic = "500";
                range = "获取两格内目标";
                pro = "3.5";
                num = 2;
                break;
        }
        List<Point> targets = AttackUnit.GetTargetPoint(range, attackData.p);
        // Each outer pass takes the first opposing unit in range and removes its point, so the
        // next pass picks a different unit. The break right after the remove keeps the for-each
        // from iterating on past the change to the list.
        for(int j = 0; j < num; ++j)
            for (Point point : targets) {
                AttackData ad = AttackUnit.GetAttackData(point);
                if (ad == null) continue;//无效目标
                // A monster caster may only hit players and a player caster only monsters. Casters
                // with any other role accept any occupied point.
                if (attackData.role == AttackUnit.Role.MONSTER && !(ad.role == AttackUnit.Role.PLAYER)) continue;
                if (attackData.role == AttackUnit.Role.PLAYER && !(ad.role == AttackUnit.Role.MONSTER)) continue;
                attackTargets.add(ad);
                targets.remove(point);
                break;
            }

        // With no target found the method returns before UseMagic, so no magic is spent.
        if(attackTargets.size() == 0) return false;

        if(!SkillUnit.UseMagic(magic, attackData)) return false;
        for(AttackData ad : attackTargets) {
            if (i != 0 && i != 1) continue;
            String AttackNum = SkillUnit.SetMagicAttack(pro, true, attackData);
            String DefenseNum = SkillUnit.SetMagicDefense(true, ad);
            String hurt = AttackUnit.GetHurt(AttackNum, DefenseNum, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, ad.id);
            String hurtEffect = AttackUnit.GetMagicHurtEffect(hurt, attackData, ad);
            SkillUnit.AttackIsOffset(hurtEffect, ad, skillId);  //是否造成伤害

            EffectUnit.Add("麻痹I", ad);
        }
        return true;
    }

    public static boolean StarForce(Long skillId, int i, AttackData attackData) {//星力_星力
        switch (i) {
            case 0:
                if(!SkillUnit.UseMagic("300", attackData)) return false;
                // The shield value is 1x the caster's max health; for example, a max of 800 gives
                // a shield of 800.
                EffectUnit.Add("护盾I", attackData, Unit.ToJsonElement(BigDecimalUnit.mul10(attackData.health.getMax(), "1")));
                EffectUnit.Add("防御I", attackData);
        }

        // The tip is shown for every level, including levels that spent no magic and added
        // nothing.
        attackData.lab.showTip("星盾", SkillUnit.GetColor(skillId));
        return true;
    }

    /**
     * Returns only the bonus, not the new total, and "0" for any other attribute or level. For
     * example, value "200" with attr "气血" gives "60", and with "魔力恢复速度" gives "10".
     */
    public static String BodyTraining(int i, String value, String attr) {//肉体锻炼,返回属性 attr 的加成
        String add = "0";
        switch (i) {
            case 0:
                {
                switch (attr) {
                    case "力量":
                    case "魔力":
                    case "气血恢复速度":
                        add = BigDecimalUnit.mul10(value, "0.1");
                        break;
                    case "气血":
                        add = BigDecimalUnit.mul10(value, "0.3");
                        break;
                    case "魔力恢复速度":
                        add = BigDecimalUnit.mul10(value, "0.05");
                        break;
                }
            }
        }
        return add;
    }

    public static boolean Slash(Long skillId, int i, AttackData attackData) {//斩击_斩击
        final AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;
        if(!AttackUnit.TargetIsInRange("斩击", attackData, attackTarget, i)) return false;
        String pro = "";
        switch (i) {
            case 0: pro = "1.8"; break;
        }

        switch (i) {
            case 0:
                if(!SkillUnit.UseMagic("100", attackData)) return false;
                String AttackNum = SkillUnit.SetPhysicsAttack(pro, true, attackData);
                String DefenseNum = SkillUnit.SetPhysicsDefense(true, attackTarget);
                // The defense is passed through GetPhysicsDefenseEffect before use, a step the
                // other physical skills do not take.
                String defEffect = AttackUnit.GetPhysicsDefenseEffect(attackTarget, DefenseNum);
                //气血低于一成时按已损失气血造成伤害
                if(BigDecimalUnit.compare(BigDecimalUnit.div10(attackData.health.getNow(), attackData.health.getMax()), "0.1") < 0) {
                    // The low-health branch goes straight to the target's lab.getHurt, bypassing
                    // defense, crit and AttackIsOffset. With max 1000 and current 50 the ratio is
                    // 0.05, so the hit is 1000-50+1 = 951 whenever Pro100(1) returns true.
                    if(EffectUnit.Pro100(1)) {
                        String hurt = BigDecimalUnit.add10(BigDecimalUnit.sub(attackData.health.getMax(), attackData.health.getNow()), "1");
                        attackTarget.lab.getHurt(hurt, SkillUnit.GetColor(skillId));
                    }
                } else {
                    String hurt = AttackUnit.GetHurt(AttackNum, defEffect, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
                    String hurtEffect = AttackUnit.GetPhysicHurtEffect(hurt, attackData, attackTarget);
                    SkillUnit.AttackIsOffset(hurtEffect, attackTarget, skillId);//是否造成伤害
                }
        }
        return true;
    }

    public static boolean ThunderBolt(Long skillId, int i, AttackData attackData) {//雷光斩_雷光斩
        final AttackData attackTarget = attackData.lab.AttackTarget();
        if(!SkillUnit.TargetCanUse(attackTarget)) return false;
        if(!AttackUnit.TargetIsInRange("雷光斩", attackData, attackTarget, i)) return false;
        switch (i) {
            case 0:
                // Costs no magic. The physical part at 1.3x and the magic part at 1.1x are
                // computed separately, each with its own SkillCritical call, and then summed so
                // AttackIsOffset sees a single hit.
                String phyAttack = SkillUnit.SetPhysicsAttack("1.3", true, attackData);
                String magAttack = SkillUnit.SetMagicAttack("1.1", true, attackData);
                String phyDefense = SkillUnit.SetPhysicsDefense(true, attackTarget);
                String magDefense = SkillUnit.SetMagicDefense(true, attackTarget);
                String phyHurt = AttackUnit.GetHurt(phyAttack, phyDefense, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
                String phyHurtEffect = AttackUnit.GetPhysicHurtEffect(phyHurt, attackData, attackTarget);
                String magHurt = AttackUnit.GetHurt(magAttack, magDefense, SkillUnit.SkillCritical(attackData), attackData.crit_hurt.getNow(), attackData.role, attackTarget.id);
                String magHurtEffect = AttackUnit.GetMagicHurtEffect(magHurt, attackData, attackTarget);
                String hurtEffect = BigDecimalUnit.add10(phyHurtEffect, magHurtEffect);
                SkillUnit.AttackIsOffset(hurtEffect, attackTarget, skillId);//是否造成伤害
                // The effect is used with the target key first and the caster key second, and runs
                // even when the hit was offset.
                EffectUnit.Use("击退I", Unit.ToJsonElement(attackTarget.key), Unit.ToJsonElement(attackData.key));
        }

        return true;
    }

    public static boolean TianHuaJue(Long skillId, int i, AttackData attackData) {//天华诀_天华诀
        switch (i) {
            case 0:
                if(!SkillUnit.UseMagic("300", attackData)) return false;
                // Adds 15% of max health to current health; a max of 2000 heals 300.
                AttrsUnit.SetAttackAttrsValue("气血", attackData, AttrsUnit.AttackAttrsValueType.Now, BigDecimalUnit.mul10("0.15", attackData.health.getMax()), Unit.ComFlag.Add);
                EffectUnit.Add("回血I", attackData);
                attackData.lab.showTip("天华诀", SkillUnit.GetColor(skillId));
        }

        return true;
    }

    /**
     * For level 0, "魔力" drops to 95% ("400" becomes "380") and "技暴" gains 2. Any other attribute
     * or level returns value unchanged.
     */
    public static String MagicSourceSecretSkill(int i, String value, String attr) {//魔源秘诀,返回属性 attr 改变后的值
        switch (i) {
            case 0: {
                switch (attr) {
                    case "魔力":
                        value = BigDecimalUnit.mul10(value, "0.95");
                        break;
                    case "技暴":
                        value = BigDecimalUnit.add(value, "2");
                }
            }
        }
        return value;
    }
}
