/*
 * Turns a monster's level, realm array and a multiplier into a gold reward string. Only the first
 * realm element is used, and any fraction is dropped.
 */
package com.example.bodymnq.attack;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.google.gson.JsonArray;

public class MonsterUnit {
    //金币:(10 + 等级 * 5) * (境界 + 1) * times
    public static String GetGold(int level, JsonArray pla, double times) {
        // Example: level 3 with realm [1, …] gives 25 × 2 = 50 here, and times 1.5 then yields 75.
        String gold = BigDecimalUnit.mul10((10 + level * 5) + "", (pla.get(0).getAsInt() + 1) + "");
        return AttrsUnit.removePoint(BigDecimalUnit.mul10(gold, times + ""));
    }
}
