/*
 * Manages the EffectInfo list held by each AttackData. Add applies stacking rules and appends a
 * new info, and Remove drops one info and undoes its attribute change. Update ticks every info,
 * and Use runs a one-shot Effect1 action. Effects are identified by database row: names are looked
 * up through the Effect DAO, and each switch matches on those names, so a name only behaves where
 * a switch has a case for it. Argument arrays are positional JsonElements whose layout differs per
 * effect. Stored infos carry the owner's key in front of the caller's args.
 */
package com.example.bodymnq.effect;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attack.AttackData;
import com.example.bodymnq.attack.AttackUnit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.database.Effect;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EffectUnit {

    /**
     * nextInt(100)+1 is uniform over 1..100, so pro 20 passes 20 times in 100. A pro of 0 or less
     * never passes, and 100 or more always does.
     */
    public static boolean Pro100(int pro) {
        return new Random().nextInt(100) + 1 <= pro;
    }

    /**
     * Runs the same test over 1..10000, so pro 25 is a 0.25% chance.
     */
    private static boolean Pro10000(int pro) {
        return new Random().nextInt(10000) + 1 <= pro;
    }

    /**
     * Takes the id of the first row whose name matches. If no row matches, get(0) throws
     * IndexOutOfBoundsException.
     */
    public static Long GetEffectId(String name) {
        return MyApp.daoSession.getEffectDao().queryRaw("where name=?", name).get(0).getId();
    }

    private static AttackData GetAttackData(Long id) {
        return AttackUnit.GetAttackData(id.longValue());
    }

    /**
     * Passes the same action names and args to every effect on the unit, in list order.
     */
    public static void ActiveCanUse(AttackData userAttackData, String[] actionNames, JsonElement... args) {
        for (EffectInfo info : userAttackData.effect) {
            info.trigger(actionNames, args);
        }
    }

    /**
     * In every case args[0] is the id of the unit acted on, and any further args depend on the
     * name. 燃烧I takes a start time in ms and a hurt string, 毒I and 吸血I take a value string, and
     * 击退I takes the target's id. Names with no case here, such as 护盾I, do nothing.
     */
    public static void Use(Long id, JsonElement... args) {
        String name = MyApp.daoSession.getEffectDao().load(id).getName();
        switch (name) {
            case "破防I":
                Effect1.BreakDefenseI(GetAttackData(args[0].getAsLong()));
                break;
            case "破防II":
                Effect1.BreakDefenseII(GetAttackData(args[0].getAsLong()));
                break;
            case "破防III":
                Effect1.BreakDefenseIII(GetAttackData(args[0].getAsLong()));
                break;
            case "物攻I":
                Effect1.PhysicsAttackI(GetAttackData(args[0].getAsLong()));
                break;
            case "燃烧I":
                Effect1.BurningI(GetAttackData(args[0].getAsLong()), args[1].getAsLong(), args[2].getAsString());
                break;
            case "毒I":
                Effect1.PoisonI(GetAttackData(args[0].getAsLong()), args[1].getAsString());
                break;
            case "击退I":
                Effect1.RepelI(GetAttackData(args[0].getAsLong()), GetAttackData(args[1].getAsLong()));
                break;
            case "吸血I":
                Effect1.SuckBloodI(GetAttackData(args[0].getAsLong()), args[1].getAsString());
                break;
            case "回血I":
                Effect1.RecoverHealthI(GetAttackData(args[0].getAsLong()));
                break;
        }
    }

    /**
     * Resolves the name to its first matching id, then dispatches as above.
     */
    public static void Use(String name, JsonElement... args) {
        Use(GetEffectId(name), args);
    }

    public static void Add(String name, AttackData attackData, JsonElement... args) {
        Add(GetEffectId(name), attackData, args);
    }

    /**
     * getPriority supplies two lists: add holds the effects the new one displaces, and group holds
     * the effects it is checked against. For the grouped names, any group member already on the
     * unit stops the add. A match with the same name restarts its timer; a different member is
     * left as it is. Example: with 破防III present, adding 破防II finds 破防III in its group and
     * returns. With 破防II present, adding 破防III removes 破防II through Remove, which restores its
     * defense, and then adds 破防III.
     */
    public static void Add(Long id, AttackData attackData, JsonElement... args) {
        Effect effect = MyApp.daoSession.getEffectDao().load(id);
        String name = effect.getName();
        List<String[]> list = getPriority(id);
        String[] add = list.get(0);
        String[] group = list.get(1);
        EffectInfo info = null;

        switch (name) {
            case "破防II":
            case "破防III":
            case "毒I":
            case "物攻I":
            case "麻痹I":
            case "吸血I":
            case "回血I":
            case "晕眩I":
            case "防御I":
            case "物防I":
            case "护盾I":
            case "燃烧I":
                for (EffectInfo effectInfo : attackData.effect) {
                    int index = isIn(group, effectInfo.name());
                    if (index != -1) {
                        if (group[index].equals(name)) {
                            effectInfo.initStartTime();
                            switch (name) {
                                case "护盾I":
                                case "燃烧I":
                                    // Stacking 护盾I or 燃烧I never lowers the stored value: the last
                                    // arg, which is stored one index later, behind the owner's key.
                                    // It changes only when the incoming value is larger.
                                    int last = args.length - 1;
                                    // Example: an incoming value of 80 against a stored 50
                                    // replaces it, while an incoming 30 keeps the 50.
                                    if (BigDecimalUnit.compare(args[last].getAsString(), effectInfo.getArgs(last + 1).getAsString()) > 0) {
                                        effectInfo.setArgs(last + 1, args[last]);
                                    }
                                    break;
                            }
                        }
                        // Returns on any group match, so no second copy is appended and the chance
                        // rolls below are skipped.
                        return;
                    }
                }
                // Reached only when no group member was found. Each effect named in add is removed
                // through Remove, which also undoes its attribute change.
                for (EffectInfo effectInfo : attackData.effect) {
                    if (isIn(add, effectInfo.name()) != -1) {
                        Remove(effectInfo.getId(), attackData);
                    }
                }
                break;
            // 破防I stacks up to five copies. When five are present, the oldest one by start time is
            // restarted instead of a sixth being added. With fewer than five, a new copy is added
            // below.
            case "破防I": {
                List<EffectInfo> infoList = new ArrayList<>();
                for (EffectInfo effectInfo : attackData.effect) {
                    int index = isIn(group, effectInfo.name());
                    if (index != -1) {
                        if (group[index].equals(name)) {
                            infoList.add(effectInfo);
                        } else {
                            return;
                        }
                    }
                }
                if (infoList.size() == 5) {
                    EffectInfo temp = infoList.get(0);
                    for (EffectInfo effectInfo : infoList) {
                        if (temp.getStartTime() > effectInfo.getStartTime()) {
                            temp = effectInfo;
                        }
                    }
                    temp.initStartTime();
                    return;
                } else {
                    infoList.clear();
                    for (EffectInfo effectInfo : attackData.effect) {
                        if (isIn(add, effectInfo.name()) != -1) {
                            infoList.add(effectInfo);
                        }
                    }
                    // With fewer than five copies, the oldest effect named in add, if there is
                    // one, is taken out of the list before the new copy is added.
                    if (infoList.size() > 0) {
                        EffectInfo temp = infoList.get(0);
                        for (EffectInfo effectInfo : infoList) {
                            if (temp.getStartTime() > effectInfo.getStartTime()) {
                                temp = effectInfo;
                            }
                        }
                        attackData.effect.remove(temp);
                    }
                }
            }
            break;
        }

        // Every stored info starts with the owner's key. For effects built with GetNewArgs, the
        // caller's args follow the key, so each of them moves up one index.
        JsonElement key = Unit.ToJsonElement(attackData.key);
        switch (name) {
            case "破防III":
            case "破防II":
                info = new EffectInfo(id, -1L, 100f, 10L, key);
                break;
            case "破防I":
                // 破防I：[对方]当前物防值降低5%
                info = new EffectInfo(id, -1L, 100f, 3L, key);
                break;
            case "燃烧I":
                // 燃烧I：[对方]每秒损失攻击伤害的30%+(累计时间/20)*60%的气血
                info = new EffectInfo(id, 1L, 100f, 20L, GetNewArgs(args, key));
                break;
            case "毒I":
                info = new EffectInfo(id, 1L, 100f, 10L, GetNewArgs(args, key));
                break;
            case "吸血I":
                // 吸血I: 当前气血提升攻击伤害的5%
                info = new EffectInfo(id, 0L, 100f, -2L, key);
                break;
            case "物防I":
                info = new EffectInfo(id, -1L, 100f, 20L, key);
                break;
            case "护盾I":
            case "防御I":
                info = new EffectInfo(id, -1L, 100f, 90L, GetNewArgs(args, key));
                break;
            case "麻痹I":
                // 麻痹I：20%几率生效
                if (Pro100(20)) {
                    info = new EffectInfo(id, -1L, 100f, 3L, key);
                }
                break;
            case "晕眩I":
                // 晕眩I：5%几率生效，首领的持续时间更短
                if (Pro100(5)) {
                    info = new EffectInfo(id, -1L, 100f, attackData.isBoss ? 1L : 2L, key);
                }
                break;
            case "物攻I":
                // 物攻I：[自己]当前物攻值提升10%
                info = new EffectInfo(id, -1L, 100f, 15L, key);
                break;
            case "回血I":
                // 回血I：每次回复1%最大气血
                info = new EffectInfo(id, 2L, 100f, 60L, GetNewArgs(args, key));
                break;
        }

        // info is null for names that have no case here and for failed chance rolls.
        if (info != null) {
            attackData.effect.add(info);
        }
    }

    /**
     * first is placed first, followed by args.
     */
    private static JsonElement[] GetNewArgs(JsonElement[] args, JsonElement... first) {
        // Example: args [a, b] with first [key] gives [key, a, b].
        JsonElement[] arrays = new JsonElement[args.length + first.length];
        System.arraycopy(first, 0, arrays, 0, first.length);
        System.arraycopy(args, 0, arrays, first.length, args.length);
        return arrays;
    }

    /**
     * Only the first info with a matching id is handled. Each reversal uses the same fraction that
     * the matching Effect1 action applies, with the opposite flag.
     */
    public static void Remove(Long effectId, AttackData attackData) {
        for (EffectInfo info : attackData.effect) {
            if (!info.getId().equals(effectId)) {
                continue;
            }
            switch (info.name()) {
                case "物攻I":
                    // 撤销物攻I的物攻提升
                    AttrsUnit.SetAttackAttrsValue("物攻", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.1", Unit.ComFlag.Sub);
                    break;
                case "破防II":
                    // 恢复破防II降低的物防
                    AttrsUnit.SetAttackAttrsValue("物防", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.1", Unit.ComFlag.Add);
                    break;
                case "破防I":
                    // 恢复破防I降低的物防
                    AttrsUnit.SetAttackAttrsValue("物防", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.05", Unit.ComFlag.Add);
                    break;
                case "破防III":
                    // 恢复破防III降低的物防
                    AttrsUnit.SetAttackAttrsValue("物防", attackData, AttrsUnit.AttackAttrsValueType.Now, "0.4", Unit.ComFlag.Add);
                    break;
            }
            attackData.effect.remove(info);
            // Leaving the loop right after the removal stops the for-each iterator from advancing
            // over a changed list, which would throw ConcurrentModificationException.
            break;
        }
    }

    /**
     * Any 麻痹I or 晕眩I on the unit blocks movement. Null entries in the list are skipped.
     */
    public static boolean CanMove(AttackData attackData) {
        for (EffectInfo info : attackData.effect) {
            if (info == null)
                continue;
            switch (info.name()) {
                case "麻痹I":
                case "晕眩I":
                    return false;
            }
        }
        return true;
    }

    /**
     * Builds one [label, color] pair for each distinct one-character label, in order of first
     * appearance. Several 破防 variants therefore give a single 破 entry. Names without a label are
     * skipped.
     */
    public static List<String[]> EffectShowStr(AttackData attackData) {
        List<String[]> list = new ArrayList<>();
        for (EffectInfo effectInfo : attackData.effect) {
            String str = "";
            switch (effectInfo.name()) {
                case "物攻I":
                    str = "攻";
                    break;
                case "物防I":
                    str = "防";
                    break;
                case "防御I":
                    str = "御";
                    break;
                case "破防II":
                case "破防I":
                case "破防III":
                    str = "破";
                    break;
                case "护盾I":
                    str = "护";
                    break;
                case "麻痹I":
                    str = "麻";
                    break;
                case "晕眩I":
                    str = "晕";
                    break;
                case "毒I":
                    str = "毒";
                    break;
                case "燃烧I":
                    str = "燃";
                    break;
                case "回血I":
                    str = "血";
                    break;
                case "吸血I":
                    str = "吸";
                    break;
            }
            if (!str.equals("")) {
                boolean is = false;
                for (String[] strings : list) {
                    if (strings[0].equals(str)) {
                        is = true;
                        break;
                    }
                }
                if (!is)
                    list.add(new String[]{str, AttrsUnit.GetAttrsColor(str)});
            }
        }
        return list;
    }

    /**
     * Returns [add, group] for Add, each split on the full-width comma "，". Splitting the empty
     * string gives a one-element array holding "", not an empty array, so an empty add list
     * matches only an effect named "". A name with no case gets two arrays of length zero.
     */
    private static List<String[]> getPriority(Long id) {
        // add, group
        List<String[]> list = new ArrayList<>();
        String[] add = new String[0], group = new String[0];
        Effect effect = MyApp.daoSession.getEffectDao().load(id);
        switch (effect.getName()) {
            case "破防I":
                add = "".split("，");
                group = "破防I".split("，");
                break;
            case "破防II":
                add = "".split("，");
                group = "破防II，破防III".split("，");
                break;
            case "破防III":
                add = "破防II".split("，");
                group = "破防III".split("，");
                break;
            case "物攻I":
                add = "".split("，");
                group = "物攻I".split("，");
                break;
            case "燃烧I":
                add = "".split("，");
                group = "燃烧I".split("，");
                break;
            case "毒I":
                add = "".split("，");
                group = "毒I".split("，");
                break;
            case "吸血I":
                add = "".split("，");
                group = "吸血I".split("，");
                break;
            case "回血I":
                add = "".split("，");
                group = "回血I".split("，");
                break;
            case "护盾I":
                add = "".split("，");
                group = "护盾I".split("，");
                break;
            case "物防I":
                add = "".split("，");
                group = "物防I".split("，");
                break;
            case "防御I":
                add = "".split("，");
                group = "防御I".split("，");
                break;
            case "麻痹I":
                add = "".split("，");
                group = "麻痹I".split("，");
                break;
            case "晕眩I":
                add = "".split("，");
                group = "晕眩I".split("，");
                break;
        }
        list.add(add);
        list.add(group);
        return list;
    }

    /**
     * Searches by equals and returns the index of the first match, or -1 if there is none.
     */
    private static int isIn(String[] arrays, String value) {
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index loop re-reads size on each pass, so the list can change during update without the
     * ConcurrentModificationException an iterator would throw.
     */
    public static void Update(AttackData attackData) {
        for (int i = 0; i < attackData.effect.size(); i++) {
            attackData.effect.get(i).update(attackData);
        }
    }
}
