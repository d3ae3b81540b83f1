/*
 * Application that sets up process-wide state before any activity: the main-thread handler, the
 * database session and the server address. It also holds static slots for player, battle and menu
 * objects that MainActivity and Battle fill and read.
 */
package com.example.bodymnq;

import android.app.Application;
import android.os.Handler;

import com.example.bodymnq.attack.AttackData;
import com.example.bodymnq.database.DaoMaster;
import com.example.bodymnq.database.DaoSession;
import com.example.bodymnq.net.Send;
import com.example.bodymnq.player.PlayerData;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApp extends Application {
    public static Gson gson = new Gson();
    public static Handler handler;
    public static DaoSession daoSession;
    public static PlayerData playerData;
    public static AttackData playerAttack;//玩家的战斗数据
    public static List<AttackData> targets;//地图上的战斗单位
    public static MainMenu topMenu;
    public static PlayerData.Body body;//玩家的健身房

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, so work posted to it runs on the UI thread.
        handler = new Handler(getMainLooper());
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "bodymnq.db").getWritableDb()).newSession();
        Send.address = getString(R.string.server_address);
        playerData = null;
        playerAttack = null;
        // Copy-on-write, so Battle can remove and add units while iterating the list.
        targets = new CopyOnWriteArrayList<>();
    }
}
