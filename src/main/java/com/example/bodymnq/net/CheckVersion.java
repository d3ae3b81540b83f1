/*
 * Keeps the local game tables in step with the server through a chain of asynchronous
 * Send.SendMessage calls, where each callback starts the next step. getVersion compares the stored
 * App version row with the server's version reply. On an empty store it asks getRes for every
 * table; otherwise it queues the tables whose version strings differ and hands them to getResMd5.
 * getResMd5 walks the queued tables one request at a time, gathers the row ids to refresh into one
 * JsonObject and then calls getRes. Each path fetches the version reply again and stores it with
 * DataHelper.InsertApp before reporting success, so new versions are stored only after the table
 * data has been written.
 */
package com.example.bodymnq.net;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.database.App;
import com.example.bodymnq.database.DataHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {

    //检测游戏表版本号
    public static void getVersion(final CheckListener.Check checkListener){
        // Message type 0 goes out with an empty JSON object; its reply is read as a JsonObject
        // carrying an app_v member and one "<table>_v" member per entry of DataHelper.Tables.
        Send.SendMessage(0, new JSONObject().toString(), new SendListener() {
            @Override
            public void onSuccess(final String s) {
                final JsonObject object = MyApp.gson.fromJson(s, JsonObject.class);
                // Only the first App row is read below. An empty result means nothing has been
                // downloaded yet, or the rows were just cleared after an app version change.
                List<App> apps = MyApp.daoSession.loadAll(App.class);
                if(apps.size() == 0){
                    // Mapping every table to an empty JsonArray asks getRes for the full contents
                    // of all tables.
                    JsonObject request = new JsonObject();
                    for (String table : DataHelper.Tables){
                        request.add(table, new JsonArray());
                    }
                    getRes(request, new CheckListener.ResListener() {
                        @Override
                        public void onSuccess() {
                            // The version reply is fetched again only after the tables are
                            // written. If the download fails, no App row is stored and the next
                            // call starts over from this empty branch.
                            Send.SendMessage(0, new JSONObject().toString(), new SendListener() {
                                @Override
                                public void onSuccess(String s) {
                                    DataHelper.InsertApp(s);
                                    checkListener.onSuccess();
                                }

                                @Override
                                public void onFailed() {
                                    checkListener.onFailed();
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            checkListener.onFailed();
                        }
                    });
                }else {
                    List<String> keys = new ArrayList<>();
                    // strs must list the stored versions in the same order and count as
                    // DataHelper.Tables, because entry i is compared with the server value for
                    // Tables[i]. There are 19 entries here, so a longer Tables array would index
                    // past the end.
                    App app = apps.get(0);
                    if(app.getApp_v().equals(object.get("app_v").getAsString())){
                        String[] strs = {
                                Unit.isNull(app.getMonster_v()),
                                Unit.isNull(app.getMap_v()),
                                Unit.isNull(app.getEquipment_v()),
                                Unit.isNull(app.getGoods_v()),
                                Unit.isNull(app.getSuit_v()),
                                Unit.isNull(app.getEffect_v()),
                                Unit.isNull(app.getSkill_v()),
                                Unit.isNull(app.getMission_v()),
                                Unit.isNull(app.getAttr_convert_v()),
                                Unit.isNull(app.getPlane_at_v()),
                                Unit.isNull(app.getAppa_v()),
                                Unit.isNull(app.getEnvironment_v()),
                                Unit.isNull(app.getVm_v()),
                                Unit.isNull(app.getBody_v()),
                                Unit.isNull(app.getText_v()),
                                Unit.isNull(app.getSign_v()),
                                Unit.isNull(app.getColor_v()),
                                Unit.isNull(app.getSlot_v()),
                                Unit.isNull(app.getSyn_v())
                        };
                        // The reply must carry every "<table>_v" member, since Gson's get returns
                        // null for a missing one and getAsString would then throw.
                        for (int i = 0; i < DataHelper.Tables.length; i++) {
                            String key = object.get(DataHelper.Tables[i] + "_v").getAsString();
                            // Any difference counts, not only a higher value: if the stored
                            // monster_v is "3" and the server sends "4" or "2", "monster" is
                            // queued.
                            if(!strs[i].equals(key)){
                                keys.add(DataHelper.Tables[i]);
                            }
                        }
                        if(keys.size() > 0){
                            // getResMd5 consumes the keys list as it goes and fills this empty
                            // JsonObject with the ids to fetch for each table.
                            getResMd5(keys, new JsonObject(), new CheckListener.Md5Listener() {
                                @Override
                                public void onOver() {
                                    Send.SendMessage(0, new JSONObject().toString(), new SendListener() {
                                        @Override
                                        public void onSuccess(String s) {
                                            // As on first install, the fresh version reply
                                            // replaces the stored one only after every queued
                                            // table has been downloaded.
                                            DataHelper.InsertApp(s);
                                            checkListener.onSuccess();
                                        }

                                        @Override
                                        public void onFailed() {
                                            checkListener.onFailed();
                                        }
                                    });
                                }

                                @Override
                                public void onFailed() {
                                    checkListener.onFailed();
                                }
                            });
                        }else {
                            // With no differing tables nothing is requested, and the stored App
                            // row stays as it was.
                            checkListener.onSuccess();
                        }

                    }else {
                        // 应用版本变了:清掉版本记录,像新安装一样重新获取全部游戏表
                        MyApp.daoSession.getAppDao().deleteAll();
                        // Re-entering getVersion sends a new version request, and with the App
                        // rows gone it takes the empty-store branch.
                        getVersion(checkListener);
                    }
                }
            }

            @Override
            public void onFailed() {
                checkListener.onFailed();
            }
        });
    }

    //传入结构，请求服务端发回需要更新的游戏表，并更新对应表格
    private static void getRes(JsonObject object, final CheckListener.ResListener listener){
        // Message type 2 carries the request object, which maps table names to arrays. The reply
        // is expected to map table names to arrays of row strings, and each string is handed to
        // the matching DataHelper insert method.
        Send.SendMessage(2, object.toString(), new SendListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        // getJSONArray throws JSONException when a member is not an array, which
                        // sends the whole call to onFailed; tables handled before that point keep
                        // the rows already written.
                        JSONArray array = object.getJSONArray(key);
                        switch (key){
                            // color and syn are emptied before inserting, so their reply replaces
                            // the whole table. The other tables are passed row by row to their
                            // insert methods without being cleared.
                            case "color":
                                MyApp.daoSession.getAttrsColorDao().deleteAll();
                                break;
                            case "syn":
                                MyApp.daoSession.getSynthesisDao().deleteAll();
                                break;
                        }
                        for (int i = 0; i < array.length(); i++){
                            String str = array.getString(i);
                            // Keys that have no case here are read but ignored.
                            switch (key){
                                case "map":
                                    DataHelper.InsertMapInfo(str);
                                    break;
                                case "text":
                                    DataHelper.InsertText(str);
                                    break;
                                case "skill":
                                    DataHelper.InsertSkill(str);
                                    break;
                                case "monster":
                                    DataHelper.InsertMonster(str);
                                    break;
                                case "sign":
                                    DataHelper.InsertSign(str);
                                    break;
                                case "goods":
                                    DataHelper.InsertGoods(str);
                                    break;
                                case "effect":
                                    DataHelper.InsertEffect(str);
                                    break;
                                case "equipment":
                                    DataHelper.InsertEquipment(str);
                                    break;
                                case "mission":
                                    DataHelper.InsertMission(str);
                                    break;
                                case "suit":
                                    DataHelper.InsertSuit(str);
                                    break;
                                case "vm":
                                    DataHelper.InsertVendingMachine(str);
                                    break;
                                case "color":
                                    DataHelper.InsertAttrsColor(str);
                                    break;
                                case "appa":
                                    DataHelper.InsertAppa(str);
                                    break;
                                case "body":
                                    DataHelper.InsertBody(str);
                                    break;
                                case "attr_convert":
                                    DataHelper.InsertAttrsConvert(str);
                                    break;
                                case "environment":
                                    DataHelper.InsertEnvironment(str);
                                    break;
                                case "plane_at":
                                    DataHelper.InsertPlaneAt(str);
                                    break;
                                case "slot":
                                    DataHelper.InsertSlot(str);
                                    break;
                                case "syn":
                                    DataHelper.InsertSyn(str);
                                    break;
                            }
                        }
                    }
                    listener.onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailed();
                }
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    //依次请求列表中各表的服务端md5列表，与本地比较，收集需要更新的条目
    private static void getResMd5(final List<String> keys, final JsonObject md5, final CheckListener.Md5Listener listener){
        // Precondition: keys must be non-empty, since keys.get(0) is read before anything else.
        // The table name itself is the message body for type 1.
        Send.SendMessage(1, keys.get(0), new SendListener() {
            @Override
            public void onSuccess(String s) {
                JsonArray array = new JsonArray();
                String key = keys.get(0);
                // sign, color and syn skip the reply and always put one fixed entry into the
                // request, so these tables are always fetched once their version has changed. For
                // color and syn, getRes then clears and refills the whole table.
                if(key.equals("sign")){
                    array.add("0");
                }else if(key.equals("color") || key.equals("syn")) {
                    array.add("");
                }else {
                    // Other replies are read as an array of [id, md5] pairs, and an id is queued
                    // when no local md5 exists or when it differs. Example: reply
                    // [[5,"ab"],[6,"cd"]] with local md5 "ab" for 5 and none for 6 yields [6].
                    JsonArray res = MyApp.gson.fromJson(s, JsonArray.class);
                    for (int i = 0; i < res.size(); i++) {
                        Long id = res.get(i).getAsJsonArray().get(0).getAsLong();
                        String str = DataHelper.getMd5(id, keys.get(0));
                        if(str == null){
                            array.add(id);
                        }else if (!str.equals(res.get(i).getAsJsonArray().get(1).getAsString())){
                            array.add(id);
                        }
                    }
                }
                // Tables with no changed rows are left out of the request.
                if(array.size() > 0){
                    md5.add(keys.get(0), array);
                }
                // Removing the head before recursing is what advances the walk; each table costs
                // one request, and the requests run strictly one after another.
                keys.remove(0);
                if(keys.size() == 0){
                    // Only after the last table is the accumulated md5 object sent, in a single
                    // getRes call.
                    getRes(md5, new CheckListener.ResListener() {
                        @Override
                        public void onSuccess() {
                            listener.onOver();
                        }

                        @Override
                        public void onFailed() {
                            listener.onFailed();
                        }
                    });
                }else {
                    CheckVersion.getResMd5(keys, md5, listener);
                }
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }
}
