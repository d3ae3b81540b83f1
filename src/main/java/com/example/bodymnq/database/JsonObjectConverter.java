/*
 * A greenDAO converter that stores a JsonObject property as its JSON text and parses it back with
 * the shared Gson. A null value stays null in both directions.
 */
package com.example.bodymnq.database;

import com.example.bodymnq.MyApp;
import com.google.gson.JsonObject;
import org.greenrobot.greendao.converter.PropertyConverter;

public class JsonObjectConverter implements PropertyConverter<JsonObject, String> {
  @Override
  public JsonObject convertToEntityProperty(String databaseValue) {
    return databaseValue == null ? null : MyApp.gson.fromJson(databaseValue, JsonObject.class);
  }

  @Override
  public String convertToDatabaseValue(JsonObject entityProperty) {
    return entityProperty == null ? null : entityProperty.toString();
  }
}
