/*
 * Robolectric tests of the battle page: each test calls startApp() and then reads or changes
 * MyApp's battle state: targets, playerAttack and playerData. duel() cuts the field down to the
 * player and one adjacent monster, and idle() advances the main looper's clock so timed attacks,
 * deaths and revives run. The tests then check health, model, targets, rewards and views. duel()
 * reads MyApp.playerAttack and MyApp.targets, so it only works after startApp(). EffectTest and
 * SkillTest reuse duel() and idle().
 */
package com.example.bodymnq.attack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.bodymnq.AppTest;
import com.example.bodymnq.MainMenu;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.R;
import com.example.bodymnq.player.PlayerUnit;
import com.example.bodymnq.skill.SkillLab;
import com.example.bodymnq.skill.SkillUnit;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class BattleTest extends AppTest {

    /**
     * Moves the paused Robolectric main looper forward by the given seconds and runs each task
     * posted within that span, so battle timers fire without real waiting.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The player and one monster right above it; the other monsters leave the map. */
    static AttackData duel() {
        AttackData player = MyApp.playerAttack;
        AttackData monster = null;
        // Keeps the first MONSTER in list order and removes each later one; entries with other
        // roles, such as the player, stay in the list.
        for (AttackData data : MyApp.targets) {
            if (data.role != AttackUnit.Role.MONSTER) continue;
            if (monster == null) monster = data;
            else MyApp.targets.remove(data);
        }
        // One cell above (y + 1) puts the monster next to the player, which is where SkillTest
        // expects melee skills to reach.
        monster.p = new Point(player.p.x, player.p.y + 1);
        // Zero evasion on both sides means no hit is lost to a dodge, so checks that depend on
        // hits stay repeatable.
        monster.eva.setNow("0");
        player.eva.setNow("0");
        // Each side targets the other, so the automatic battle fights this pair.
        player.lab.setTarget(monster);
        monster.lab.setTarget(player);
        return monster;
    }

    @Test
    public void battleRunsOnTheMap() {
        startApp();
        FrameLayout map = activity.findViewById(R.id.attack_map);
        // One view and one target for each monster, plus one for the player, gives MONSTER_MAX +
        // 1.
        assertEquals(AttackUnit.MONSTER_MAX + 1, map.getChildCount());
        assertEquals(AttackUnit.MONSTER_MAX + 1, MyApp.targets.size());
        String health = MyApp.playerAttack.health.getNow();
        idle(30);
        // Thirty seconds of battle must leave some trace: a recorded statistic, a change in the
        // player's health, or gold other than "0". Any one of these is enough.
        assertTrue(MyApp.playerData.getStatistics().size() > 0 || !health.equals(MyApp.playerAttack.health.getNow())
                || !MyApp.playerData.getAttrs().get("金币").getAsString().equals("0"));
    }

    @Test
    public void deadMonsterGivesGoldAndDropsAndIsReplaced() throws Exception {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Each "drops" list is replaced, up to its first closing "]]", with a fixed entry before
        // the app loads the data, so the pack count checked below is fixed.
        Files.write(data.toPath(), text.replaceAll("\"drops\": \\[.*?\\]\\]", "\"drops\": [[1, 1, 2, 100]]").getBytes(StandardCharsets.UTF_8));
        startApp();
        AttackData monster = duel();
        // Hurt equal to current health kills the monster. It leaves targets and a new monster
        // takes its place, so the player plus one monster keeps the size at 2.
        monster.lab.getHurt(monster.health.getNow(), Color.RED);
        assertEquals(AttackUnit.AttackModel.DEATH, monster.model);
        assertFalse(MyApp.targets.contains(monster));
        assertEquals(2, MyApp.targets.size());
        // The expected gold uses the same MonsterUnit.GetGold formula, with the player's pla
        // value. The top menu then shows it as 15.
        assertEquals(MonsterUnit.GetGold(1, MyApp.playerData.getPla(), 1), MyApp.playerData.getAttrs().get("金币").getAsString());
        assertEquals("2", MyApp.playerData.getPack().get(0).getNum());
        assertEquals(1, MyApp.playerData.getMonsterBook().getKill(monster.id));
        MainMenu top = activity.findViewById(R.id.main_top);
        // menuList is private and is read through AppTest.field; entry 3 is the gold label.
        assertEquals("金币:15 +", ((String[]) field(top, "menuList"))[3]);
    }

    @Test
    public void deadPlayerRevivesAfterReviveSeconds() {
        startApp();
        AttackData player = MyApp.playerAttack;
        // With no monsters left, nothing attacks the player during the waits, so only the revive
        // timer changes its model.
        MyApp.targets.removeIf(data -> data.role == AttackUnit.Role.MONSTER);
        player.lab.getHurt("100000", Color.RED);
        assertEquals(AttackUnit.AttackModel.DEATH, player.model);
        // One second short of Revive the player is still in DEATH. Two more seconds pass the mark,
        // and the player then comes back at full health.
        idle(AttackUnit.Revive - 1);
        assertEquals(AttackUnit.AttackModel.DEATH, player.model);
        idle(2);
        assertNotEquals(AttackUnit.AttackModel.DEATH, player.model);
        assertEquals(player.health.getMax(), player.health.getNow());
    }

    @Test
    public void blockedUnitFightsTheEnemyBesideIt() {
        startApp();
        // The last target is taken before duel() drops every monster after the first. It is then
        // put back one cell beyond the dueling monster, at player.y + 2, so the monster stands
        // between it and the player.
        AttackData behind = MyApp.targets.get(MyApp.targets.size() - 1);
        AttackData beside = duel();
        behind.p = new Point(beside.p.x, beside.p.y + 1);
        MyApp.targets.add(behind);
        // The player targets the far unit, which it can't reach past its neighbour; the assertion
        // expects the hurt to land on the monster beside it instead.
        MyApp.playerAttack.lab.setTarget(behind);
        String health = beside.health.getNow();
        idle(10);
        assertNotEquals(health, beside.health.getNow());
    }

    @Test
    public void skillSlotsCastTheTappedSkill() {
        startApp();
        AttackData monster = duel();
        LinearLayout skills = activity.findViewById(R.id.attack_skills);
        SkillLab first = (SkillLab) skills.getChildAt(0);
        // Slot 0 holds 普通攻击; slot 1 is empty, so its id is null.
        assertEquals(SkillUnit.GetSkill("普通攻击").getId(), field(first, "id"));
        assertNull(field(skills.getChildAt(1), "id"));
        String health = monster.health.getNow();
        tap(first, 10, 10);
        assertNotEquals(health, monster.health.getNow());
        assertTrue(MyApp.playerAttack.skill.isCooling(SkillUnit.GetSkill("普通攻击").getId()));
        // The second tap falls inside the cooldown started by the first, so the monster's health
        // must not change.
        health = monster.health.getNow();
        tap(first, 10, 10);
        assertEquals(health, monster.health.getNow());
        // coming back to the page makes new slots, and the old slots' timers stop
        long timers = timerThreads();
        for (int i = 0; i < 5; i++) {
            tapMenu(activity.findViewById(R.id.main_bottom), "背包");
            tapMenu(activity.findViewById(R.id.main_bottom), "战斗");
        }
        // Timer threads end on their own, so this polls rather than asserting once.
        waitFor(() -> timerThreads() <= timers);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void statisticsTabListsTheCounts() {
        startApp();
        // Each SetPlayerStatistics call adds one to the named counter: EvaTime reaches 2 and
        // CriticalHit reaches 1. The 统计 tab must list them under its own labels.
        PlayerUnit.SetPlayerStatistics("EvaTime");
        PlayerUnit.SetPlayerStatistics("EvaTime");
        PlayerUnit.SetPlayerStatistics("CriticalHit");
        tapMenu(activity.findViewById(R.id.attack_menu), "统计");
        // Text view 1 of the open dialog holds the listing. It is also passed as the failure
        // message so a mismatch shows the whole text.
        String content = dialogTexts().get(1).getText().toString();
        assertTrue(content, content.contains("闪避次数:2"));
        assertTrue(content, content.contains("暴击次数:1"));
    }
}
