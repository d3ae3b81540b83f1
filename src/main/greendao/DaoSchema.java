/*
 * Builds the greenDAO schema for the game tables and writes the generated sources into the
 * directory given as the first argument. main adds a version-tracking App entity first. Each game
 * table then goes through table(), which gives every entity an id and an md5 string. json() stores
 * a Gson value as a string column through a converter class. Tables whose other columns are not
 * read get only those two properties, and generation runs once after every entity is added.
 */
import java.io.File;
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * 游戏表的 greenDAO 结构,构建时作为单文件程序运行: java -cp greendao-generator+freemarker DaoSchema.java OUTDIR
 * 每张表都有 id 与 md5,其余列只留代码读到的;JSON 列在 SQLite 中是字符串,在 Java 中是 JsonArray/JsonObject
 */
public class DaoSchema {
  /**
   * Prefix for the converter class names; json() appends the Gson type and "Converter", so
   * "JsonArray" maps to com.example.bodymnq.database.JsonArrayConverter.
   */
  private static final String PKG = "com.example.bodymnq.database.";

  public static void main(String[] args) throws Exception {
    // Schema version 1, in the same package PKG names, so the generated classes and the converters
    // sit together.
    Schema schema = new Schema(1, "com.example.bodymnq.database");

    Entity app = schema.addEntity("App");
    app.addIdProperty();
    app.addStringProperty("app_v");
    // One string version column per game table, named table + "_v" (for example monster_v), next
    // to app_v.
    for (String table : new String[]{"monster", "map", "equipment", "goods", "suit", "effect", "skill", "mission",
        "attr_convert", "plane_at", "appa", "environment", "vm", "body", "text", "sign", "color", "slot", "syn"}) {
      app.addStringProperty(table + "_v");
    }

    Entity monster = table(schema, "Monster");
    monster.addStringProperty("name");
    json(monster, "attrs", "JsonObject");
    json(monster, "skills", "JsonArray");
    json(monster, "drops", "JsonArray");

    Entity equipment = table(schema, "Equipment");
    equipment.addStringProperty("name");
    equipment.addStringProperty("suitName");
    equipment.addStringProperty("type");
    json(equipment, "attrs", "JsonObject");
    json(equipment, "recycle", "JsonArray");

    Entity goods = table(schema, "Goods");
    goods.addStringProperty("name");
    goods.addIntProperty("type");
    json(goods, "useData", "JsonArray");
    json(goods, "recycle", "JsonArray");

    table(schema, "Effect").addStringProperty("name");

    Entity skill = table(schema, "Skill");
    skill.addStringProperty("name");
    skill.addStringProperty("color");
    skill.addStringProperty("range");
    skill.addLongProperty("cooling");

    Entity plane = table(schema, "PlaneAt");
    plane.addStringProperty("name");
    json(plane, "data", "JsonArray");

    json(table(schema, "BodyData"), "condition", "JsonArray");

    Entity color = table(schema, "AttrsColor");
    color.addStringProperty("name");
    color.addStringProperty("color");

    for (String name : new String[]{"MapInfo", "Suit", "Mission", "AttrsConvert", "Appa", "Environment",
        "VendingMachine", "Text", "Sign", "Slot", "Synthesis"}) {
      table(schema, name);
    }

    // args[0] is required; without an argument main throws ArrayIndexOutOfBoundsException before
    // anything is generated.
    File out = new File(args[0]);
    out.mkdirs(); // DaoGenerator refuses a missing output directory
    new DaoGenerator().generateAll(schema, out.getPath());
  }

  /**
   * Adds an entity with the Long primary key and md5 column every game table has, and returns it
   * so callers can append columns.
   */
  private static Entity table(Schema schema, String name) {
    Entity entity = schema.addEntity(name);
    entity.addIdProperty();
    entity.addStringProperty("md5");
    return entity;
  }

  /**
   * Adds a string column whose Java type is the named com.google.gson class, converted through PKG
   * + type + "Converter"; type JsonObject gives a JsonObject property backed by
   * JsonObjectConverter.
   */
  private static void json(Entity entity, String name, String type) {
    entity.addStringProperty(name).customType("com.google.gson." + type, PKG + type + "Converter");
  }
}
