/*
 * Tests the battle formulas and the effect lifecycle by calling AttackUnit, EffectUnit and
 * SkillUnit directly. Each test starts the app and, where it needs a foe, uses BattleTest.duel().
 * It then changes stats or effects by hand and checks the resulting numbers. Timed effects are
 * advanced with BattleTest.idle(), so ticking, expiry and undoing of modifiers happen on the
 * looper clock.
 */
package com.example.bodymnq.attack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.bodymnq.AppTest;
import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.effect.EffectInfo;
import com.example.bodymnq.effect.EffectUnit;
import com.example.bodymnq.skill.SkillUnit;

import org.junit.Test;

/** The rules the battle rests on: hurt, crit and evasion bounds, effect stacking and expiry, shields. */
public class EffectTest extends AppTest {

    /**
     * Counts the effect entries with this name, so tests can check stacking caps and replacement.
     */
    private static int count(AttackData data, String name) {
        int n = 0;
        for (EffectInfo info : data.effect) if (info.name().equals(name)) n++;
        return n;
    }

    private static void assertNum(String expected, String actual) {
        // Compares numerically through BigDecimalUnit.compare, so "1" and "1.0" match; the actual
        // value becomes the failure message.
        assertEquals(actual, 0, BigDecimalUnit.compare(expected, actual));
    }

    @Test
    public void hurtCritAndEvasionBounds() {
        startApp();
        AttackData monster = BattleTest.duel();
        // Fixed cases. 5 against 10 is raised to a floor of 1. With the boolean set, 30 against 10
        // comes back as 30. For a PLAYER attack after ten kills of this monster's id, the same 30
        // against 10 gives 20.2, so the kill count changes the player's hurt.
        assertNum("1", AttackUnit.GetHurt("5", "10", false, "1.5", AttackUnit.Role.MONSTER, 1L));
        assertNum("30", AttackUnit.GetHurt("30", "10", true, "1.5", AttackUnit.Role.MONSTER, 1L));
        for (int i = 0; i < 10; i++) MyApp.playerData.getMonsterBook().addKill(monster.id);
        assertNum("20.2", AttackUnit.GetHurt("30", "10", false, "1.5", AttackUnit.Role.PLAYER, monster.id));
        // Zero crit never crits, and zero evasion is never dodged. With the attacker's hit at 0
        // and the defender's eva at 5 a dodge happens, and IsEva records it as one EvaTime.
        monster.crit.setNow("0");
        assertFalse(AttackUnit.IsCritical(monster));
        assertFalse(AttackUnit.IsEva(MyApp.playerAttack, monster));
        monster.hit.setNow("0");
        MyApp.playerAttack.eva.setNow("5");
        assertTrue(AttackUnit.IsEva(monster, MyApp.playerAttack));
        assertEquals(1, MyApp.playerData.getStatistics().get("EvaTime").getAsInt());
        // GetHurtRange varies between calls, so only its bounds, 0.2 to 1, are checked.
        String range = AttackUnit.GetHurtRange(monster);
        assertTrue(BigDecimalUnit.compare(range, "0.2") >= 0 && BigDecimalUnit.compare(range, "1") <= 0);
    }

    @Test
    public void effectsStackByTheirGroupRules() {
        startApp();
        AttackData monster = BattleTest.duel();
        for (int i = 0; i < 6; i++) EffectUnit.Add("破防I", monster);
        // Six adds leave five copies, so the stack cap is 5. Each copy takes 0.05 off p_def_add: 1
        // − 5 × 0.05 = 0.75.
        assertEquals(5, count(monster, "破防I"));
        assertNum("0.75", monster.p_def_add.getNow());
        // Clearing the list does not undo the modifier, so p_def_add is reset to 1 by hand.
        monster.effect.clear();
        monster.p_def_add.setNow("1");
        EffectUnit.Add("破防II", monster);
        assertNum("0.9", monster.p_def_add.getNow());
        // 破防III removes 破防II from the list and p_def_add reads 0.6; a later 破防II is not added
        // alongside it.
        EffectUnit.Add("破防III", monster);
        assertEquals(0, count(monster, "破防II"));
        assertNum("0.6", monster.p_def_add.getNow());
        EffectUnit.Add("破防II", monster);
        assertEquals(0, count(monster, "破防II"));
        // 燃烧I keeps a single entry. A smaller third argument (5) leaves the stored 10, and a
        // larger one (20) replaces it. The entry is at index 1 because 破防III sits at 0.
        EffectUnit.Add("燃烧I", monster, Unit.ToJsonElement(0L), Unit.ToJsonElement("10"));
        EffectUnit.Add("燃烧I", monster, Unit.ToJsonElement(0L), Unit.ToJsonElement("5"));
        assertEquals(1, count(monster, "燃烧I"));
        assertEquals("10", monster.effect.get(1).getArgs(2).getAsString());
        EffectUnit.Add("燃烧I", monster, Unit.ToJsonElement(0L), Unit.ToJsonElement("20"));
        assertEquals("20", monster.effect.get(1).getArgs(2).getAsString());
    }

    @Test
    public void effectsFireEndAndUndo() {
        startApp();
        AttackData player = MyApp.playerAttack;
        MyApp.targets.removeIf(data -> data.role == AttackUnit.Role.MONSTER);
        EffectUnit.Add("物攻I", player);
        assertNum("1.1", player.p_atk_add.getNow());
        EffectUnit.Add(EffectUnit.GetEffectId("麻痹I"), player);
        // A paralysis entry is also built directly. CanMove is false while it lasts and true again
        // after 4 seconds.
        player.effect.add(new EffectInfo(EffectUnit.GetEffectId("麻痹I"), -1L, 100f, 3L, Unit.ToJsonElement(player.key)));
        assertFalse(EffectUnit.CanMove(player));
        player.health.setNow("100");
        // By 4 seconds, 毒I with argument 7 must have taken health below 100. By 16 seconds both
        // timed effects are gone and 物攻I's boost has been undone back to 1.
        EffectUnit.Add("毒I", player, Unit.ToJsonElement("7"));
        BattleTest.idle(4);
        assertTrue(EffectUnit.CanMove(player));
        assertTrue(BigDecimalUnit.compare(player.health.getNow(), "100") < 0);
        BattleTest.idle(12);
        assertNum("1", player.p_atk_add.getNow());
        assertEquals(0, count(player, "物攻I") + count(player, "毒I"));
    }

    @Test
    public void shieldAbsorbsHurtUntilSpent() {
        startApp();
        AttackData player = MyApp.playerAttack;
        AttackData monster = BattleTest.duel();
        player.magic.setNow("300");
        // 星力 puts 护盾I first in the effect list. Adding 护盾I again with 99999 updates that one
        // entry's amount instead of adding a second.
        SkillUnit.Use(SkillUnit.GetSkill("星力").getId(), 0, player);
        EffectInfo shield = player.effect.get(0);
        EffectUnit.Add("护盾I", player, Unit.ToJsonElement("99999"));
        assertEquals(1, count(player, "护盾I"));
        assertNum("99999", shield.getArgs(1).getAsString());
        // With 50 left, 30 physical hurt is fully absorbed and 20 remains. 30 magic hurt then uses
        // up those 20, 10 gets through, and the spent shield is removed.
        shield.setArgs(1, Unit.ToJsonElement("50"));
        assertNum("0", AttackUnit.GetPhysicHurtEffect("30", monster, player));
        assertNum("20", shield.getArgs(1).getAsString());
        assertNum("10", AttackUnit.GetMagicHurtEffect("30", monster, player));
        assertEquals(0, count(player, "护盾I"));
        assertTrue(SkillUnit.AttackIsOffset("0", player, 1L));
    }
}
