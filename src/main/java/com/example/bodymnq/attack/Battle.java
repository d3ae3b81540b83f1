/*
 * Runs the map battle on the main thread: Start clears the map, places the player and fills it
 * with random monsters, then Tick reschedules itself every TickTime ms. Each tick updates effects,
 * applies periodic recovery, and lets every living unit either cast a skill on its nearest valid
 * target or step toward it. Death pays out rewards and replaces killed monsters, or revives the
 * player after a delay. State is static and shared through MyApp.targets, and the loop stops for
 * good once the map view is detached.
 */
package com.example.bodymnq.attack;

import android.graphics.Point;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.database.Monster;
import com.example.bodymnq.database.Skill;
import com.example.bodymnq.effect.EffectUnit;
import com.example.bodymnq.player.GoodsUnit;
import com.example.bodymnq.player.PlayerUnit;
import com.example.bodymnq.skill.SkillUnit;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 战斗循环,在主线程(MyApp.handler)上每 TickTime 毫秒走一步
 */
public class Battle {
    public static final long TickTime = 500;
    private static FrameLayout map;
    /**
     * Never reset, so keys stay unique across Start calls.
     */
    private static long nextKey;
    /**
     * Time of the last recovery, compared by Tick with AttackUnit.AutoRecoverTime.
     */
    private static long lastRecover;
    private static final Random random = new Random();

    public static void Start(FrameLayout map) {
        Battle.map = map;
        MyApp.targets.clear();
        map.removeAllViews();
        // The player starts in the middle column of row 0, the bottom row on screen.
        MyApp.playerAttack.p = new Point(AttackUnit.X / 2, 0);
        Add(MyApp.playerAttack);
        // Adds up to MONSTER_MAX monsters, or fewer when no free cell or no monster rows remain.
        for (int i = 0; i < AttackUnit.MONSTER_MAX; i++) AddMonster();
        lastRecover = SystemClock.uptimeMillis();
        MyApp.handler.postDelayed(Battle::Tick, TickTime);
    }

    private static void Add(AttackData data) {
        // Adding always resets the mode to WAIT.
        data.key = nextKey++;
        data.model = AttackUnit.AttackModel.WAIT;
        MyApp.targets.add(data);
        map.addView(new AttackLab(map.getContext(), data));
        // data.lab was set by the AttackLab constructor on the line above, and the view must
        // already be in the map because setLayout reads its parent.
        data.lab.setLayout();
    }

    //怪物表中随机一只,放在地图上半部的空格
    private static void AddMonster() {
        List<Point> free = new ArrayList<>();
        for (int x = 0; x < AttackUnit.X; x++) {
            // Only rows from Y/2 upward, the top half as drawn, are candidates.
            for (int y = AttackUnit.Y / 2; y < AttackUnit.Y; y++) {
                if (AttackUnit.GetAttackData(x, y) == null) free.add(new Point(x, y));
            }
        }
        List<Monster> monsters = MyApp.daoSession.getMonsterDao().loadAll();
        // No free cell or an empty monster table adds nothing.
        if (free.isEmpty() || monsters.isEmpty()) return;
        Monster monster = monsters.get(random.nextInt(monsters.size()));
        AttackData data = new AttackData(monster.getName(), AttackUnit.Role.MONSTER, monster.getAttrs(), monster.getSkills());
        data.id = monster.getId();
        data.p = free.get(random.nextInt(free.size()));
        Add(data);
    }

    private static void Tick() {
        // Returns without rescheduling when the map is detached, which ends the loop.
        if (!map.isAttachedToWindow()) return;
        // Computed once per tick, so every unit recovers in the same tick.
        boolean recover = SystemClock.uptimeMillis() - lastRecover >= AttackUnit.AutoRecoverTime;
        if (recover) lastRecover = SystemClock.uptimeMillis();
        // MyApp.targets is copy-on-write, so Death removing and AddMonster adding during this loop
        // do not disturb it; a new monster is first visited on the next tick.
        for (AttackData data : MyApp.targets) {
            if (data.model == AttackUnit.AttackModel.DEATH) continue;
            EffectUnit.Update(data);
            // Rechecked after EffectUnit.Update, so a unit marked dead there takes no further
            // action.
            if (data.model == AttackUnit.AttackModel.DEATH) continue;
            if (recover) Recover(data);
            if (EffectUnit.CanMove(data)) Act(data);
            data.lab.invalidate();
        }
        MyApp.handler.postDelayed(Battle::Tick, TickTime);
    }

    //气血每次恢复 1%,魔力 2%
    private static void Recover(AttackData data) {
        AttrsUnit.SetAttackAttrsValue("气血", data, AttrsUnit.AttackAttrsValueType.Now, BigDecimalUnit.mul10(data.health.getMax(), "0.01"), Unit.ComFlag.Add);
        String magic = BigDecimalUnit.add(data.magic.getNow(), BigDecimalUnit.mul10(data.magic.getMax(), "0.02"));
        // Magic is capped at its maximum: with max 200 each recovery adds 4, so 198 becomes 200,
        // not 202.
        data.magic.setNow(BigDecimalUnit.compare(magic, data.magic.getMax()) > 0 ? data.magic.getMax() : magic);
    }

    //每步找最近的目标,施放第一个可用的技能,否则向目标移动
    private static void Act(AttackData data) {
        // When no target exists, the view's target is cleared and the unit waits.
        AttackData target = Nearest(data);
        data.lab.setTarget(target);
        if (target == null) {
            data.model = AttackUnit.AttackModel.WAIT;
            return;
        }
        for (JsonElement element : data.skill.getSkills()) {
            JsonArray skill = element.getAsJsonArray();
            Long id = skill.get(0).getAsLong();
            int level = skill.get(1).getAsInt();
            if (data.skill.isCooling(id)) continue;
            Skill row = MyApp.daoSession.getSkillDao().load(id);
            // An empty range skips the range check; otherwise the target must be in range for this
            // skill and level.
            if (!row.getRange().isEmpty() && !AttackUnit.TargetIsInRange(row.getName(), data, target, level)) continue;
            // The first skill that casts wins: cooling starts and the step ends in ATTACK mode. If
            // none casts, the unit moves instead.
            if (SkillUnit.Use(id, level, data)) {
                data.skill.startCooling(id);
                data.model = AttackUnit.AttackModel.ATTACK;
                return;
            }
        }
        data.model = AttackUnit.AttackModel.MOVE;
        Point next = new Point(data.p);
        // Top increases y because rows are numbered bottom-up on screen.
        switch (AttackUnit.GetDirection(data.p, target.p)) {
            case Top:
                next.y++;
                break;
            case Bottom:
                next.y--;
                break;
            case Left:
                next.x--;
                break;
            case Right:
                next.x++;
                break;
        }
        // If the chosen step is off the map or taken and the rows differ, the unit tries one step
        // toward the target's row instead; Integer.compare gives -1 or 1 here.
        if (!Move(data, next) && data.p.y != target.p.y) {
            Move(data, new Point(data.p.x, data.p.y + Integer.compare(target.p.y, data.p.y)));
        }
    }

    private static boolean Move(AttackData data, Point next) {
        // Fails without moving when next is outside the map or already occupied.
        if (!AttackUnit.IsInMap(next) || AttackUnit.GetAttackData(next) != null) return false;
        data.p = next;
        data.lab.setLayout();
        return true;
    }

    private static AttackData Nearest(AttackData data) {
        AttackData nearest = null;
        int distance = Integer.MAX_VALUE;
        for (AttackData target : MyApp.targets) {
            // Uses Manhattan distance, and only units accepted by AttackUnit.AttackTarget count.
            // Strict < keeps the first unit in list order on ties.
            int d = Math.abs(target.p.x - data.p.x) + Math.abs(target.p.y - data.p.y);
            if (d < distance && AttackUnit.AttackTarget(data, target)) {
                nearest = target;
                distance = d;
            }
        }
        return nearest;
    }

    //怪物死亡:金币、掉落、图鉴,换一只新的;玩家死亡:Revive 秒后复活
    public static void Death(AttackData data) {
        // Marked dead first, so getHurt and Tick ignore the unit from here on; its effects are
        // dropped.
        data.model = AttackUnit.AttackModel.DEATH;
        data.effect.clear();
        if (data.role == AttackUnit.Role.MONSTER) {
            PlayerUnit.AddAttrs("金币", MonsterUnit.GetGold(Integer.parseInt(MyApp.playerData.getLevel()), MyApp.playerData.getPla(), 1));
            for (JsonElement element : MyApp.daoSession.getMonsterDao().load(data.id).getDrops()) {
                JsonArray drop = element.getAsJsonArray();
                // Each drop is an array whose index 3 goes to EffectUnit.Pro100; when that returns
                // true, indexes 0 to 2 are passed to GoodsUnit.Add.
                if (EffectUnit.Pro100(drop.get(3).getAsInt())) {
                    GoodsUnit.Add(drop.get(0).getAsInt(), drop.get(1).getAsLong(), drop.get(2).getAsString());
                }
            }
            MyApp.playerData.getMonsterBook().addKill(data.id);
            MyApp.targets.remove(data);
            map.removeView(data.lab);
            // The killed monster's view is removed and one new monster takes its place, keeping
            // the count steady while free cells remain.
            AddMonster();
            MyApp.topMenu.update();
        } else {
            // The player stays in targets and on the map, drawn as dead until revived.
            data.lab.invalidate();
            MyApp.handler.postDelayed(() -> {
                data.health.setNow(data.health.getMax());
                data.magic.setNow(data.magic.getMax());
                // Set back to WAIT so Tick lets the player act again; Revive is in seconds.
                data.model = AttackUnit.AttackModel.WAIT;
                data.lab.invalidate();
            }, AttackUnit.Revive * 1000L);
        }
    }
}
