/*
 * Turns JSON rows from the server into greenDAO entities with the shared Gson and upserts them.
 * Each table has its own public method, and all of them go through one generic insertOrReplace.
 * InsertApp keeps the version data under the fixed id 1. getMd5 maps a table name through the
 * parallel Tables and Entities arrays to the DAO's real table name and reads one row's MD5 column.
 * The two arrays must stay in the same order and length.
 */
package com.example.bodymnq.database;

import android.database.Cursor;

import com.example.bodymnq.MyApp;

import java.util.Arrays;

/**
 * 游戏表的写入与查询;服务器发来的每行都是带 md5 的 JSON 对象
 */
public class DataHelper {
    //表名,顺序与 CheckVersion 中的版本号一一对应
    public static final String[] Tables = {"monster", "map", "equipment", "goods", "suit", "effect", "skill", "mission",
            "attr_convert", "plane_at", "appa", "environment", "vm", "body", "text", "sign", "color", "slot", "syn"};
    //与 Tables 同序的实体
    private static final Class<?>[] Entities = {Monster.class, MapInfo.class, Equipment.class, Goods.class, Suit.class,
            Effect.class, Skill.class, Mission.class, AttrsConvert.class, PlaneAt.class, Appa.class, Environment.class,
            VendingMachine.class, BodyData.class, Text.class, Sign.class, AttrsColor.class, Slot.class, Synthesis.class};

    //保存各表版本号,只有一行
    public static void InsertApp(String str) {
        // The JSON must match the App entity's field names, because Gson fills the fields by name.
        App app = MyApp.gson.fromJson(str, App.class);
        // A fixed key makes each call replace the same row, so the table never holds more than
        // one.
        app.setId(1L);
        MyApp.daoSession.getAppDao().insertOrReplace(app);
    }

    private static void Insert(String str, Class<?> entity) {
        // The session chooses the DAO from the runtime class of the parsed object. A row whose key
        // already exists is overwritten, not duplicated.
        MyApp.daoSession.insertOrReplace(MyApp.gson.fromJson(str, entity));
    }

    public static void InsertMonster(String str) {
        // Each wrapper only binds one table's entity class. A new table also needs an entry at the
        // same position in Tables and Entities for getMd5 to find it.
        Insert(str, Monster.class);
    }

    public static void InsertMapInfo(String str) {
        Insert(str, MapInfo.class);
    }

    public static void InsertEquipment(String str) {
        Insert(str, Equipment.class);
    }

    public static void InsertGoods(String str) {
        Insert(str, Goods.class);
    }

    public static void InsertSuit(String str) {
        Insert(str, Suit.class);
    }

    public static void InsertEffect(String str) {
        Insert(str, Effect.class);
    }

    public static void InsertSkill(String str) {
        Insert(str, Skill.class);
    }

    public static void InsertMission(String str) {
        Insert(str, Mission.class);
    }

    public static void InsertAttrsConvert(String str) {
        Insert(str, AttrsConvert.class);
    }

    public static void InsertPlaneAt(String str) {
        Insert(str, PlaneAt.class);
    }

    public static void InsertAppa(String str) {
        Insert(str, Appa.class);
    }

    public static void InsertEnvironment(String str) {
        Insert(str, Environment.class);
    }

    public static void InsertVendingMachine(String str) {
        Insert(str, VendingMachine.class);
    }

    public static void InsertBody(String str) {
        Insert(str, BodyData.class);
    }

    public static void InsertText(String str) {
        Insert(str, Text.class);
    }

    public static void InsertSign(String str) {
        Insert(str, Sign.class);
    }

    public static void InsertAttrsColor(String str) {
        Insert(str, AttrsColor.class);
    }

    public static void InsertSlot(String str) {
        Insert(str, Slot.class);
    }

    public static void InsertSyn(String str) {
        Insert(str, Synthesis.class);
    }

    //本地该行的 md5,没有该行时为 null
    public static String getMd5(Long id, String table) {
        // indexOf returns -1 for an unknown table name, and Entities[-1] then throws
        // ArrayIndexOutOfBoundsException.
        String tableName = MyApp.daoSession.getDao(Entities[Arrays.asList(Tables).indexOf(table)]).getTablename();
        // The table name comes from DAO metadata and the id is a bound parameter.
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = MyApp.daoSession.getDatabase().rawQuery("SELECT MD5 FROM " + tableName + " WHERE _id=?", new String[]{id + ""})) {
            // Returns the first matching row's MD5, or null when no row has that id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
