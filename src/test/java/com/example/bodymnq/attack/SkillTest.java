/*
 * Checks the player's skills in battle. cast() sets up a fresh duel with the target at a given
 * offset, fills magic and health, uses the skill, and asserts that the skill was accepted and cost
 * exactly the given magic. Hurt and effects are then read by comparing against the known starting
 * values. Further tests cover range and direction, and show that a refused cast leaves magic
 * unchanged.
 */
package com.example.bodymnq.attack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.example.bodymnq.AppTest;
import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.effect.EffectInfo;
import com.example.bodymnq.attrs.AttrsUnit.AttackDirection;
import com.example.bodymnq.skill.SkillUnit;

import org.junit.Test;

/** Every Skill1 skill cast by the player in battle: its magic cost, damage and effects. */
public class SkillTest extends AppTest {

    private static boolean has(AttackData data, String effect) {
        // Looks for an effect by name, so several skills' effects can be checked in any order.
        for (EffectInfo info : data.effect) if (info.name().equals(effect)) return true;
        return false;
    }

    /** Casts the skill with the target at (dx, dy) from the player; returns the target. */
    private static AttackData cast(String skill, int dx, int dy, String magicCost) {
        AttackData player = MyApp.playerAttack;
        AttackData target = BattleTest.duel();
        target.p = new Point(player.p.x + dx, player.p.y + dy);
        // 100000 health keeps the target alive through any skill, so hurt() can compare against
        // that figure; 1000 magic covers the highest cost used, 500.
        target.health.setMax("100000");
        target.health.setNow("100000");
        player.magic.setMax("1000");
        player.magic.setNow("1000");
        // Both effect lists are cleared, so has() only sees what this cast applied and no
        // leftovers from earlier casts in the same test.
        player.effect.clear();
        target.effect.clear();
        assertTrue(skill, SkillUnit.Use(SkillUnit.GetSkill(skill).getId(), 0, player));
        // Magic left must equal 1000 minus the cost; for 影击's 30 that is 970.
        assertEquals(skill, 0, BigDecimalUnit.compare(player.magic.getNow(), BigDecimalUnit.sub("1000", magicCost)));
        return target;
    }

    private static boolean hurt(AttackData target) {
        return BigDecimalUnit.compare(target.health.getNow(), "100000") < 0;
    }

    @Test
    public void everySkillWorksInBattle() {
        startApp();
        // The offset matches each skill's reach: (0, 1) is the cell straight above, (1, 1) is the
        // diagonal for 毒液喷射, 热息 and 低吼, and (−1, 2) is used for 落雷.
        assertTrue(hurt(cast("普通攻击", 0, 1, "0")));
        assertTrue(hurt(cast("影击", 0, 1, "30")));
        AttackData target = cast("噬咬", 0, 1, "20");
        assertTrue(hurt(target) && has(target, "破防I"));
        assertTrue(hurt(cast("扑击", 0, 1, "40")));
        target = cast("毒液喷射", 1, 1, "40");
        assertTrue(hurt(target) && has(target, "毒I"));
        target = cast("热息", 1, 1, "500");
        assertTrue(hurt(target) && has(target, "破防III") && has(target, "燃烧I"));
        assertTrue(hurt(cast("斩击", 0, 1, "100")));
        target = cast("雷光斩", 0, 1, "0");
        assertTrue(hurt(target));
        // 雷光斩 costs nothing and pushes the target one more cell away, to player.y + 2.
        assertEquals(MyApp.playerAttack.p.y + 2, target.p.y);
        target = cast("低吼", 1, 1, "200");
        assertTrue(hurt(target) && has(target, "破防II"));
        assertTrue(hurt(cast("落雷", -1, 2, "100")));
        cast("星力", 0, 1, "300");
        // 星力 and 天华诀 act on the caster. The heal adds 15% of max health to the 100 set just
        // before: 100 + max × 0.15.
        assertTrue(has(MyApp.playerAttack, "护盾I") && has(MyApp.playerAttack, "防御I"));
        MyApp.playerAttack.health.setNow("100");
        cast("天华诀", 0, 1, "300");
        assertTrue(has(MyApp.playerAttack, "回血I"));
        assertEquals(0, BigDecimalUnit.compare(MyApp.playerAttack.health.getNow(), BigDecimalUnit.add("100", BigDecimalUnit.mul10(MyApp.playerAttack.health.getMax(), "0.15"))));
    }

    @Test
    public void rangedSkillsNeedTheTargetInRange() {
        startApp();
        AttackData player = MyApp.playerAttack;
        AttackData target = BattleTest.duel();
        // 普通攻击 reaches the cell straight above but not the diagonal, and 毒液喷射 is the reverse. With
        // the target on the diagonal, 影击 is refused.
        assertTrue(AttackUnit.TargetIsInRange("普通攻击", player, target, 0));
        assertTrue(!AttackUnit.TargetIsInRange("毒液喷射", player, target, 0));
        target.p = new Point(player.p.x + 1, player.p.y + 1);
        assertTrue(!AttackUnit.TargetIsInRange("普通攻击", player, target, 0));
        assertTrue(AttackUnit.TargetIsInRange("毒液喷射", player, target, 0));
        assertTrue(!SkillUnit.Use(SkillUnit.GetSkill("影击").getId(), 0, player));
        // Any x difference decides Left or Right, even when the y gap is larger: (1,1)→(0,5) is
        // Left. Only with the same x does y decide, with the larger y being Top.
        assertEquals(AttackDirection.Top, AttackUnit.GetDirection(new Point(1, 1), new Point(1, 5)));
        assertEquals(AttackDirection.Bottom, AttackUnit.GetDirection(new Point(1, 1), new Point(1, 0)));
        assertEquals(AttackDirection.Left, AttackUnit.GetDirection(new Point(1, 1), new Point(0, 5)));
        assertEquals(AttackDirection.Right, AttackUnit.GetDirection(new Point(1, 1), new Point(2, 0)));
    }


    @Test
    public void magicShortageCancelsTheSkill() {
        startApp();
        BattleTest.duel();
        // 10 magic is below 影击's cost of 30, so Use returns false and magic stays exactly "10".
        MyApp.playerAttack.magic.setNow("10");
        assertTrue(!SkillUnit.Use(SkillUnit.GetSkill("影击").getId(), 0, MyApp.playerAttack));
        assertEquals("10", MyApp.playerAttack.magic.getNow());
    }
}
