/*
 * Static combat helpers for a grid battle. They find combatants in the shared MyApp.targets list
 * by cell or by key, and decide whether one combatant may attack another. They also turn
 * attributes held as decimal strings into hit, evade, critical, damage and defence values through
 * BigDecimalUnit. The outputs chain together: attack and defence strings match GetHurt's
 * parameters, and the hurt-effect methods adjust GetHurt's result using both sides' effect lists.
 * Most rolls create a new Random on each call, so results vary from call to call.
 */
package com.example.bodymnq.attack;

import android.graphics.Point;
import android.view.View;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.database.PlaneAt;
import com.example.bodymnq.effect.Effect1;
import com.example.bodymnq.effect.EffectInfo;
import com.example.bodymnq.player.PlayerUnit;
import com.example.bodymnq.skill.SkillUnit;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AttackUnit {
    public static final int MONSTER_MAX = 8;
    /**
     * Board width and height in cells; IsInMap accepts x from 0 to X-1 and y from 0 to Y-1, so x
     * runs 0-5 and y runs 0-11.
     */
    public static final int X = 6;
    public static final int Y = 12;

    public static final long AutoRecoverTime = 1000;//自动恢复时间
    public static final long UseDrugTime = 5000;//使用道具时间
    public final static int Revive = 10;//复活时间

    public static boolean IsInMap(int x, int y) {
        return x >= 0 && x < X && y >= 0 && y < Y;
    }

    public static AttackData GetAttackData(int x, int y) {
        // Linear scan of the shared target list; null slots are skipped, the first combatant on
        // the cell is returned, and null means the cell is empty.
        for (int i = 0; i < MyApp.targets.size(); i++) {
            AttackData data = MyApp.targets.get(i);
            if (data != null) {
                if (data.p.x == x && data.p.y == y)
                    return data;
            }
        }
        return null;
    }

    //升级需要的技能点
    public static String GetTeachLimit(JsonArray limit, int teach) {

        String a1 = "100";//基础技能点
        double a2 = 1.1;//星级增长率
        double a3 = 1.2;//升级技能点增长率
        double a4 = 0.1;//升级技能点增长率的增长率
        double a5 = 0.2;//降低技能点增长率
        double a6 = 0.5;//降低技能点增长率的增长率

        int a7 = 10;//技能升级增长率
        int a8 = 1;//技能点第N加成
        int a9 = 10;//技能点加成(a9*a8)

        // The level thresholds widen as they are crossed: a7 starts at 10, then becomes 20, 40, 70
        // (each step adds a8*10 and a8 grows by one). At each threshold the base points a1 are
        // scaled by a3, which itself grows by a4. For example, teach=20 gives a1 = 100*1.2*1.3 =
        // 156.
        for (int i = 1; i <= teach; i++) {
            if (i % a7 == 0) {
                a7 += a8 * a9;
                a1 = BigDecimalUnit.mul10(a1, a3 + "");

                a3 += a4;//升级增长率
                a4 += 0.01;
                a8 += 1;
            }
        }

        // limit must hold at least two elements: the tier and the level within the current tier.
        int star = limit.get(0).getAsInt();//木星阶级
        int star_level = limit.get(1).getAsInt();//木星阶级等级
        // Inclusive bound, so tiers 0 through star are each visited once.
        for (int i = 0; i <= star; i++) {
            // a5 grows by half its value each tier: 0.2 then 0.3 then 0.45.
            a5 += a5 * a6;//减少增长率
            int size;
            if (i == star) {
                size = star_level;
            } else {
                // Completed tiers take their size from the data list of the PlaneAt row loaded
                // with the array's first element as key.
                PlaneAt planeAt = MyApp.daoSession.getPlaneAtDao().load(limit.get(0).getAsLong());
                size = planeAt.getData().size();
            }
            // Inclusive bound, so the tier bonus a5 is added size+1 times.
            for (int c = 0; c <= size; c++) {
                a2 += a5;
            }
        }

        // Result is a2 * a1 * 1.2^teach. For example, star=0, star_level=0, teach=0 gives a5=0.3
        // and a2=1.4, so the result is 1.4*100*1 = 140.
        return BigDecimalUnit.mul10(a2 + "", BigDecimalUnit.mul10(a1, BigDecimalUnit.pow("1.2", teach + "", 10)));
    }

    public static AttackData GetAttackData(Point point) {
        return GetAttackData(point.x, point.y);
    }

    /**
     * Same scan as the cell lookup, but it matches the combatant's unique key.
     */
    public static AttackData GetAttackData(long key) {
        for (int i = 0; i < MyApp.targets.size(); i++) {
            AttackData data = MyApp.targets.get(i);
            if (data != null) {
                if (data.key == key)
                    return data;
            }
        }
        return null;
    }

    /**
     * A missing view means the combatant cannot take part, so false is returned before any other
     * check.
     */
    public static boolean AttackTarget(AttackData own, AttackData target) {
        if (own.lab == null || target.lab == null)
            return false;

        if (own.model == AttackModel.DEATH || target.model == AttackModel.DEATH
        || own.lab.getVisibility() != View.VISIBLE ||
                target.lab.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Players and pets may hit only monsters; monsters may hit players and pets but never
        // other monsters.
        if (own.role == Role.PLAYER || own.role == Role.PET) {
            if ((target.role == Role.MONSTER)) {
                return true;
            }
        } else if (target.role != Role.MONSTER) {
            return true;
        }
        return false;
    }

    public static AttrsUnit.AttackDirection GetDirection(Point myPoint, Point targetPoint) {
        // A shared column picks Top or Bottom by y; otherwise only x decides, so a target on the
        // same cell falls through to Right.
        if (targetPoint.x == myPoint.x && targetPoint.y > myPoint.y)
            return AttrsUnit.AttackDirection.Top;
        if (targetPoint.x == myPoint.x && targetPoint.y < myPoint.y)
            return AttrsUnit.AttackDirection.Bottom;
        if (targetPoint.x < myPoint.x)
            return AttrsUnit.AttackDirection.Left;
        else
            return AttrsUnit.AttackDirection.Right;
    }

    public static List<Point> GetTargetPoint(String target, Point point) {
        List<Point> res = new ArrayList<>();
        // Offsets are built relative to the origin first; an unrecognised target string leaves the
        // list empty.
        switch (target) {
            case "获取一个目标"://获取一个目标
                res.add(new Point(0, 1));
                res.add(new Point(-1, 0));
                res.add(new Point(+1, 0));
                res.add(new Point(0, -1));
                break;
            case "获取两格内目标"://获取两格内目标
                for (int x = -2; x <= 2; x++) {
                    for (int y = -1; y <= 2; y++) {
                        // Skips the origin's row and column, keeping 5 x values minus 1 times 4 y
                        // values minus 1, which is 12 diagonal-style cells.
                        if (x != 0 && y != 0) {
                            res.add(new Point(x, y));
                        }
                    }
                }
                break;
        }
        // Shifts each offset onto the real board; the points are not filtered with IsInMap, so
        // some may lie off the map.
        for(int i=0;i<res.size();i++){
            Point p = res.get(i);
            res.set(i,new Point(p.x+point.x,p.y+point.y));
        }
        return res;
    }

    public static boolean IsInMap(Point point) {
        return IsInMap(point.x, point.y);
    }

    //判断目标是否在范围内
    public static boolean TargetIsInRange(String skill, AttackData own, AttackData target, int level) {
        // Only an exact cell match in the skill's range list counts as in range.
        List<Point> list = SkillUnit.GetSkillRange(own, skill, level);
        for (Point point : list) {
            if (point.x == target.p.x && point.y == target.p.y)
                return true;
        }
        return false;
    }


    //是否暴击
    public static boolean IsCritical(AttackData own) {
        // Critical value below 1 means no chance at all.
        if (BigDecimalUnit.compare(own.crit.getNow(), "1") < 0)
            return false;
        // Tech ratio is capped at 0.99 so the odds stay below the full crit value.
        String ratio = BigDecimalUnit.div(own.tech.getNow(), own.tech_limit);
        if (BigDecimalUnit.compare("0.99", ratio) < 0)
            ratio = "0.99";
        String odds = BigDecimalUnit.mul10(own.crit.getNow(), ratio);
        odds = BigDecimalUnit.mul10("" + new Random().nextDouble(), odds);
        // Two independent rolls are compared: with crit=2 and ratio 0.5, odds = r1*1, and a
        // critical happens when r2*2 <= r1.
        return BigDecimalUnit.compare(BigDecimalUnit.mul10("" + new Random().nextDouble(), own.crit.getNow()), odds) <= 0;
    }

    public static boolean IsEva(AttackData own, AttackData target) {
        String hit = own.hit.getNow();
        String eva = target.eva.getNow();
        // Evade when r*(hit+eva) <= eva; with hit=80 and eva=20, roughly one attack in five is
        // dodged.
        if (BigDecimalUnit.compare(BigDecimalUnit.mul10("" + new Random().nextDouble(), BigDecimalUnit.add10(hit, eva)), eva) <= 0) {
            if (target.role == Role.PLAYER) {
                PlayerUnit.SetPlayerStatistics("EvaTime");
            }
            return true;
        }
        return false;
    }

    public static String GetHurtRange(AttackData own) {
        // nextInt(81)/100 yields 0.00 to 0.80, scaled by tech/tech_limit. With a full tech ratio
        // the multiplier lies between 0.2 and 1.0; with zero tech it is fixed at 0.2.
        return BigDecimalUnit.add10("0.2", BigDecimalUnit.mul10("" + new Random().nextInt(81) / 100f, BigDecimalUnit.div10(own.tech.getNow(), own.tech_limit)));
    }

    //普攻伤害
    public static String GetPhysicsAttack(AttackData own, String skillAttack) {
        // Base attack times its bonus multiplier, then times the random range and the skill's
        // multiplier.
        String old = BigDecimalUnit.mul10(own.p_atk.getNow(), own.p_atk_add.getNow());
        String range = GetHurtRange(own);
        return BigDecimalUnit.mul10(skillAttack, BigDecimalUnit.mul10(old, range));
    }

    public static String GetMagicAttack(AttackData own, String skillAtk) {
        String old = BigDecimalUnit.mul10(own.m_atk.getNow(), own.m_atk_add.getNow());

        String range = GetHurtRange(own);
        return BigDecimalUnit.mul10(skillAtk, BigDecimalUnit.mul10(old, range));
    }

    //物理攻击效果
    public static String GetPhysicsAttackEffect(AttackData own, String attack) {
        for (EffectInfo info : own.effect) {
            switch (info.name()) {
                case "":
                    break;
            }
        }
        return BigDecimalUnit.mul10(attack, "1");
    }

    //魔法攻击效果
    public static String GetMagicAttackEffect(AttackData own, String magicAtk) {
        for (EffectInfo info : own.effect) {
            switch (info.name()) {
            }
        }
        return BigDecimalUnit.mul10(magicAtk, "1");
    }

    //物理防御
    public static String GetPhysicsDefense(AttackData own) {
        String old = BigDecimalUnit.mul10(own.p_def.getNow(), own.p_def_add.getNow());
        return BigDecimalUnit.mul10(old, GetHurtRange(own));
    }

    //魔法防御
    public static String GetMagicDefense(AttackData own) {
        String old = BigDecimalUnit.mul10(own.p_def.getNow(), own.p_def_add.getNow());
        return BigDecimalUnit.mul10(old, GetHurtRange(own));
    }

    //物理防御效果
    public static String GetPhysicsDefenseEffect(AttackData own, String defense) {
        // Each matching effect adds to the multiplier, so duplicates stack: one 防御I plus one 物防I
        // gives 1.7 times the defence.
        String add = "1";
        for (EffectInfo info : own.effect) {
            switch (info.name()) {
                case "防御I":
                    add = BigDecimalUnit.add10("0.2", add);
                    break;
                case "物防I":
                    add = BigDecimalUnit.add10("0.5", add);
                    break;
            }
        }
        return BigDecimalUnit.mul10(defense, add);
    }

    //魔法防御效果
    public static String GetMagicDefenseEffect(AttackData own, String defense) {
        String add = "1";
        for (EffectInfo info : own.effect) {
            switch (info.name()) {
                case "防御I":
                    add = BigDecimalUnit.add("0.2", add);
                    break;
            }
        }
        return BigDecimalUnit.mul10(defense, add);
    }

    private static void ps(AttackData data, String message) {
        // Only player messages are printed; other roles stay silent.
        if (data.role == Role.PLAYER) {
            Unit.Print(data.name + ":" + message);
        }
    }

    //获得伤害数值
    public static String GetHurt(String own_attack, String target_defense, boolean IsCritical, String critical, Role role, Long monster_id) {
        // For example, attack 100 against defence 40 gives 60. A player bonus of 0.1 from the
        // monster book raises it to 66, and a critical of 1.5 raises it to 99.
        String hurt = BigDecimalUnit.sub10(own_attack, target_defense);

        if (role == Role.PLAYER) {
            hurt = BigDecimalUnit.mul10(hurt, BigDecimalUnit.add10("1", MyApp.playerData.getMonsterBook().getHurtAdd(monster_id)));
        }

        if (IsCritical) {
            if (role == Role.PLAYER) {
                PlayerUnit.SetPlayerStatistics("CriticalHit");
            }
            hurt = BigDecimalUnit.mul10(critical, hurt);
        }
        // Damage never drops below 1, even when defence exceeds attack.
        if (BigDecimalUnit.compare(hurt, "1") < 0)
            hurt = "1";
        return hurt;
    }

    public static String GetPhysicHurtEffect(String hurt, AttackData own, AttackData target) {
        // Effects to remove are collected here and removed only after each loop, so a list is
        // never changed while it is being iterated.
        List<EffectInfo> temps = new ArrayList<>();
        //攻击效果
        for (EffectInfo info : own.effect) {
            switch (info.name()) {
                case "":
                    break;
            }
        }
        for (EffectInfo info : temps) {
            own.effect.remove(info);
        }
        temps.clear();

        //自身效果
        hurt = BigDecimalUnit.mul10("1", hurt);
        // Clamped to 1 before shields apply, so a shield starts from at least one point of damage.
        if (BigDecimalUnit.compare(hurt, "1") < 0)
            hurt = "1";

        //目标效果
        for (EffectInfo info : target.effect) {
            switch (info.name()) {
                case "护盾I"://护盾
                    // ShieldI receives temps::add, so it can queue the shield for removal from the
                    // target's effect list.
                    hurt = Effect1.ShieldI(hurt, info, temps::add);
                    break;
            }
        }

        for (EffectInfo info : temps) {
            target.effect.remove(info);
        }
        temps.clear();
        return hurt;

    }

    public static String GetMagicHurtEffect(String hurt, AttackData own, AttackData target) {
        List<EffectInfo> temps = new ArrayList<>();
        //攻击效果
        for (EffectInfo info : own.effect) {
            switch (info.name()) {

            }
        }

        //自身效果
        hurt = BigDecimalUnit.mul10("1", hurt);
        // Same clamp as the physical path, applied before the target's shields.
        if (BigDecimalUnit.compare(hurt, "1") < 0)
            hurt = "1";

        for (EffectInfo info : temps) {
            own.effect.remove(info);
        }
        temps.clear();

        //目标效果
        for (EffectInfo info : target.effect) {
            switch (info.name()) {
                case "护盾I"://护盾
                    // Uses the same shield handling as the physical path, so shields absorb both
                    // kinds of damage.
                    hurt = Effect1.ShieldI(hurt, info, temps::add);
                    break;
            }
        }

        for (EffectInfo info : temps) {
            target.effect.remove(info);
        }
        temps.clear();
        return hurt;

    }

    /**
     * DEATH is the state AttackTarget checks to exclude a combatant on either side.
     */
    public enum AttackModel {
        ATTACK, MOVE, FIND, DEATH, WAIT
    }

    /**
     * Role decides who may attack whom, and player-only statistics, bonuses and printing.
     */
    public enum Role {
        PLAYER, MONSTER, PET
    }

}
