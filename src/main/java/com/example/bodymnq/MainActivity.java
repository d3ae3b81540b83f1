/*
 * Main screen: waits for the game tables to sync, then builds the player state and wires the top,
 * attack, pack and 境界 controls before starting the battle loop on the attack map. Pages sit in one
 * FrameLayout, and the bottom menu shows one of them by tag, re-rendering skills, pack or 境界 when
 * that page is shown. Player state lives in MyApp statics, so start() must run before any render
 * method, and showPage skips rendering while MyApp.playerData is null. Ad dialogs launch
 * activities whose results come back through onActivityResult, which grants the reward and
 * refreshes the view.
 */
package com.example.bodymnq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bodymnq.ad.ADInfo;
import com.example.bodymnq.ad.ADUnit;
import com.example.bodymnq.alter.AlterBuild;
import com.example.bodymnq.attack.Battle;
import com.example.bodymnq.attack.MonsterUnit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.net.CheckListener;
import com.example.bodymnq.net.CheckVersion;
import com.example.bodymnq.planeat.PlaneAtUnit;
import com.example.bodymnq.player.GoodsUnit;
import com.example.bodymnq.player.PackItem;
import com.example.bodymnq.player.PlayerData;
import com.example.bodymnq.player.PlayerUnit;
import com.example.bodymnq.skill.SkillLab;
import com.example.bodymnq.skill.SkillUnit;
import com.example.bodymnq.view.Menu;
import com.example.bodymnq.view.PackLab;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
    private static final int SKILL_NUM = 4;//技能栏格数
    private static final int LOCK_NUM = 5;//显示的未解锁背包格数
    /**
     * Container of the bottom-menu pages; showPage toggles its children by their tag.
     */
    private FrameLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApp.topMenu = findViewById(R.id.main_top);
        pages = findViewById(R.id.main_pages);
        MainMenu bottomMenu = findViewById(R.id.main_bottom);
        // The previous item is ignored; each selection only switches the visible page.
        bottomMenu.setListener((name, old) -> showPage(name));
        //同步游戏表后开始游戏
        CheckVersion.getVersion(new CheckListener.Check() {
            @Override
            public void onSuccess() {
                // start() touches views, so it is posted to the main-thread handler rather than
                // run inside the callback.
                MyApp.handler.post(() -> start());
            }

            @Override
            public void onFailed() {
                // On failure only a log line is written: start() never runs, MyApp.playerData
                // stays null and showPage switches pages without filling them.
                Unit.Print("游戏表同步失败");
            }
        });
    }

    private void start() {
        PlayerData data = new PlayerData();
        MyApp.body = data.getPlayerBody();
        //顶部菜单只等待 playerData,所以先设置 playerAttack
        MyApp.playerAttack = PlayerUnit.GetPlayerAttack(data);
        MyApp.playerData = data;
        // Only items whose name starts with 金币 open a dialog; the ad info is read at click time,
        // so its counts are current.
        MyApp.topMenu.setListener((name, old) -> {
            ADInfo ad = MyApp.playerData.getAdInfo();
            if (name.startsWith("金币")) ShowAd("金币", ad.GetGoldADStr(), ad.GoldCanWatch(), ADUnit.AD_GOLD);
        });
        findViewById(R.id.plane_divination).setOnClickListener(v -> {
            // The 境界 page is rebuilt right after divination so the new result shows at once.
            PlaneAtUnit.BeginDivination();
            SetPlane();
        });
        Menu attackMenu = findViewById(R.id.attack_menu);
        attackMenu.setListener((index, name) -> {
            if (name.equals("统计")) ShowStatistics();
        });
        SetSkills();
        Menu packMenu = findViewById(R.id.pack_menu);
        packMenu.setListener((index, name) -> {
            if (name.equals("一键回收")) {
                // Iterates over a copy so the pack list can change while recycling; only type 0
                // items that are not locked are recovered.
                for (PackItem item : new ArrayList<>(MyApp.playerData.getPack())) {
                    if (item.getType() == 0 && !item.getLock()) GoodsUnit.EquipmentRecover(item);
                }
                // The top menu is refreshed after recycling, and every selection, recycling or
                // not, ends by redrawing the pack with the current filter.
                MyApp.topMenu.update();
            }
            SetPack();
        });
        // Runs last because Battle.Start places MyApp.playerAttack on the map.
        Battle.Start(findViewById(R.id.attack_map));
    }

    //背包:按菜单筛选的物品,空格,再是未解锁的格子
    private void SetPack() {
        GridLayout grid = findViewById(R.id.pack_grid);
        grid.removeAllViews();
        String filter = ((Menu) findViewById(R.id.pack_menu)).getItem();
        // Square cells: the screen width split evenly by the grid's column count.
        int size = getResources().getDisplayMetrics().widthPixels / grid.getColumnCount();
        List<PackItem> pack = MyApp.playerData.getPack();
        // Draws getPackNum() open cells, then LOCK_NUM locked ones; with packNum 20 and 3 items
        // that is 3 item cells, 17 empty cells and 5 locked cells.
        for (int i = 0; i < MyApp.playerData.getPackNum() + LOCK_NUM; i++) {
            boolean lock = i >= MyApp.playerData.getPackNum();
            // Locked cells open the pack ad dialog, while open cells just redraw the pack when
            // clicked.
            PackLab lab = new PackLab(this, lock ? l -> {
                ADInfo ad = MyApp.playerData.getAdInfo();
                ShowAd("背包", ad.GetPackADStr(), ad.PackCanWatch(), ADUnit.AD_PACK_NUM);
            } : l -> SetPack());
            if (lock) {
                lab.setStatus(PackLab.LOCK);
            } else if (i < pack.size()) {
                PackItem item = pack.get(i);
                boolean equipment = AttrsUnit.GoodsType[item.getType()].equals("装备");
                // An item hidden by the filter adds no cell at all, so the grid gets one cell
                // fewer instead of a gap.
                if (filter.equals("装备") && !equipment || filter.equals("道具") && equipment) continue;
                lab.setItem(item);
            }
            grid.addView(lab, new GridLayout.LayoutParams(new ViewGroup.LayoutParams(size, size)));
        }
    }

    //技能栏:玩家的技能,其余为空格;点击不在冷却的技能即施放
    private void SetSkills() {
        LinearLayout skills = findViewById(R.id.attack_skills);
        skills.removeAllViews();
        JsonArray list = MyApp.playerData.getSkills();
        // Cells are screen width / SKILL_NUM wide, so the first SKILL_NUM cells fill one row.
        int size = getResources().getDisplayMetrics().widthPixels / SKILL_NUM;
        // Shows at least SKILL_NUM cells, or one per skill if the player has more; cells past the
        // list get no id.
        for (int i = 0; i < Math.max(SKILL_NUM, list.size()); i++) {
            SkillLab lab = new SkillLab(this, id -> {
                // id is null on an empty cell, and a cooling skill ignores the click.
                if (id == null || MyApp.playerAttack.skill.isCooling(id)) return;
                for (JsonElement skill : list) {
                    // Entries are [id, level]; cooling starts only when SkillUnit.Use reports that
                    // the cast happened.
                    if (skill.getAsJsonArray().get(0).getAsLong() == id && SkillUnit.Use(id, skill.getAsJsonArray().get(1).getAsInt(), MyApp.playerAttack)) {
                        MyApp.playerAttack.skill.startCooling(id);
                    }
                }
            });
            skills.addView(lab, new LinearLayout.LayoutParams(size, size));
            if (i < list.size()) lab.setId(list.get(i).getAsJsonArray().get(0).getAsLong());
        }
    }

    //看广告的对话框,能看时确定打开广告
    private void ShowAd(String title, String content, boolean canWatch, int request) {
        // The dialog always opens; canWatch only decides whether OK launches the ad.
        AlterBuild.init(this)
                .setTitleText(title)
                .setContentText(content)
                .setOkText(Html.fromHtml(MyApp.playerData.getAdInfo().GetWatchStr(canWatch), Html.FROM_HTML_MODE_LEGACY).toString())
                .setOkListener(v -> {
                    if (canWatch) ADUnit.ShowAd(this, request);
                })
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but AD_SUCCESS, including leaving the ad screen, grants nothing and is not
        // counted.
        if (resultCode != ADUnit.AD_SUCCESS) return;
        // The ad is counted per request code before the reward is applied.
        MyApp.playerData.getAdInfo().addAdNum(requestCode);
        switch (requestCode) {
            case ADUnit.AD_GOLD:
                // Uses the same gold formula as a monster kill, but with 1000.0 as the last
                // argument instead of 1.
                PlayerUnit.AddAttrs("金币", MonsterUnit.GetGold(Integer.parseInt(MyApp.playerData.getLevel()), MyApp.playerData.getPla(), 1000.0));
                MyApp.topMenu.update();
                break;
            case ADUnit.AD_PACK_NUM:
                // Adds one more open pack cell and redraws the grid at once.
                MyApp.playerData.setPackNum(MyApp.playerData.getPackNum() + 1);
                SetPack();
                break;
        }
    }

    //境界页:境界、能量上限与速度、今日占卜
    private void SetPlane() {
        PlayerData.PlaneAtInfo planeAt = MyApp.playerData.getPlaneAt();
        // A divination counts as today's only if one exists and it is younger than
        // PlaneAtUnit.DivinationTime milliseconds.
        boolean today = planeAt.getDivination() != null && System.currentTimeMillis() - planeAt.getDivinationTime() < PlaneAtUnit.DivinationTime;
        StringBuilder sb = new StringBuilder();
        Unit.SetInfo(sb, "境界:" + AttrsUnit.GetPlaneAtStr(MyApp.playerData.getPla()), "#ffffff");
        Unit.SetInfo(sb, "能量上限:" + AttrsUnit.GetNumberShow(PlaneAtUnit.GetBaseEnergyLimit()), "#ffffff");
        // Trailing zeros are dropped with no forced decimals, so "1.50" shows as 1.5.
        Unit.SetInfo(sb, "能量速度:" + Unit.RemoveLastZero(PlaneAtUnit.GetBaseEnergySpeed(), 0), "#ffffff");
        Unit.SetInfo(sb, "今日占卜:" + (today ? PlaneAtUnit.GetDivinationStr(planeAt.getDivination()) : "未占卜"), "#ffffff");
        ((TextView) findViewById(R.id.plane_info)).setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
    }

    //统计
    private void ShowStatistics() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : MyApp.playerData.getStatistics().entrySet()) {
            // Two statistic keys get display names; any other key is shown as stored.
            String name = entry.getKey().equals("EvaTime") ? "闪避次数" : entry.getKey().equals("CriticalHit") ? "暴击次数" : entry.getKey();
            Unit.SetInfo(sb, name + ":" + entry.getValue().getAsString(), "#ffffff");
        }
        AlterBuild.init(this).setTitleText("统计").setContentText(sb.toString()).build();
    }

    //显示该名字的页面(页面的 tag 为底部菜单的名字)
    private void showPage(String name) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // Pages whose tag matches the name become visible and all others are GONE.
            page.setVisibility(name.equals(page.getTag()) ? View.VISIBLE : View.GONE);
        }
        // Before start() has set the player data, only visibility changes.
        if (MyApp.playerData == null) return;
        if (name.equals("战斗")) SetSkills();
        if (name.equals("背包")) SetPack();
        if (name.equals("境界")) SetPlane();
    }
}
