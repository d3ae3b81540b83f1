/*
 * Reads and updates the shared player record in MyApp.playerData: counters in its statistics
 * object, decimal attribute strings in its attrs object, and combat attributes that merge the base
 * attributes with those of every worn item. GetPlayerAttrs feeds two callers. GetPlayerAttack
 * builds a fresh AttackData from it, and UpdateAttack writes the merged result into the existing
 * MyApp.playerAttack. UpdateAttack therefore has to run after any equipment change before battle
 * sees the new values.
 */
package com.example.bodymnq.player;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attack.AttackData;
import com.example.bodymnq.attack.AttackUnit;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class PlayerUnit {
    //统计次数 +1
    public static void SetPlayerStatistics(String name) {
        // A missing key counts as zero, so the first call stores 1 and later calls add one, e.g. 3
        // becomes 4.
        JsonObject statistics = MyApp.playerData.getStatistics();
        statistics.addProperty(name, statistics.has(name) ? statistics.get(name).getAsInt() + 1 : 1);
    }

    //玩家属性增加 value
    public static void AddAttrs(String name, String value) {
        JsonObject attrs = MyApp.playerData.getAttrs();
        // Values are kept as strings and summed with BigDecimalUnit, starting from "0" when the
        // attribute is absent; the sum goes through Unit.RemoveLastZero before it is stored.
        attrs.addProperty(name, Unit.RemoveLastZero(BigDecimalUnit.add(attrs.has(name) ? attrs.get(name).getAsString() : "0", value), 0));
    }

    //玩家基础属性加上身上装备的属性
    public static JsonObject GetPlayerAttrs(PlayerData data) {
        // Works on a deep copy so that equipment bonuses land in a scratch object and are never
        // written back into the stored base attributes.
        JsonObject attrs = data.getAttrs().deepCopy();
        // Walks every slot index in Equip.Position; an empty slot returns null and is skipped.
        for (int i = 0; i < Equip.Position.length; i++) {
            PackItem item = data.getEquip().getEquipment(i);
            if (item == null) continue;
            // Bonuses come from the equipment table row for the item's id, not from the item; an
            // attribute present only on the equipment is added to "0".
            for (Map.Entry<String, JsonElement> entry : MyApp.daoSession.getEquipmentDao().load(item.getId()).getAttrs().entrySet()) {
                String old = attrs.has(entry.getKey()) ? attrs.get(entry.getKey()).getAsString() : "0";
                attrs.addProperty(entry.getKey(), BigDecimalUnit.add(old, entry.getValue().getAsString()));
            }
        }
        return attrs;
    }

    public static AttackData GetPlayerAttack(PlayerData data) {
        return new AttackData(data.getName(), AttackUnit.Role.PLAYER, GetPlayerAttrs(data), data.getSkills());
    }

    //装备变化后更新玩家的战斗属性
    public static void UpdateAttack() {
        MyApp.playerAttack.setAttrs(GetPlayerAttrs(MyApp.playerData));
    }
}
