/*
 * Builds a vertical panel for one pack item: a TextView of HTML-coloured detail lines above a
 * two-column grid of buttons. The buttons are chosen from the item's type and state, and each
 * click is passed to the listener with the button name and the item. The detail text is rebuilt on
 * every invalidate, so callers refresh it by invalidating the view after the item changes.
 * onMeasure forces the width to one third of the screen, whatever the parent offers.
 */
package com.example.bodymnq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.database.Equipment;
import com.example.bodymnq.player.GoodsUnit;
import com.example.bodymnq.player.PackItem;
import com.google.gson.JsonElement;

import java.util.Map;

/**
 * 物品详情与按钮,按钮随物品类型与状态而定;宽度为屏幕的三分之一
 */
public class GoodsShowView extends LinearLayout {
    /**
     * Held by reference, so later changes to the item's count or wear state appear on the next
     * invalidate.
     */
    private final PackItem item;
    private final TextView info;

    public GoodsShowView(Context context, PackItem item, ViewListener.GoodsShowViewListener listener) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        setPadding(20, 20, 20, 20);
        setClickable(true);//点在详情上不关闭对话框
        // item.getType() must be a valid index into AttrsUnit.GoodsType.
        String type = AttrsUnit.GoodsType[item.getType()];
        boolean wear = MyApp.playerData.getEquip().isWear(item);
        String[] buttons;
        // Worn equipment gets only "脱下" and unworn equipment gets four buttons; a skill book
        // already learned loses "学习"; any other type gets "使用" and "销毁".
        if (type.equals("装备")) {
            buttons = wear ? new String[]{"脱下"} : new String[]{"装备", "对比", "回收", "销毁"};
        } else if (type.equals("技能书")) {
            buttons = GoodsUnit.GetSkillHasIsLearn(item) ? new String[]{"回收", "销毁"} : new String[]{"学习", "回收", "销毁"};
        } else {
            buttons = new String[]{"使用", "销毁"};
        }
        info = new TextView(context);
        // Earlier setup calls such as setBackgroundColor may invalidate the view before info
        // exists, which is why invalidate checks for null; this explicit call fills the text once
        // info is assigned.
        invalidate();
        addView(info);
        GridLayout row = new GridLayout(context);
        row.setColumnCount(2);
        for (String name : buttons) {
            Button button = new Button(context);
            button.setText(name);
            // name is a fresh variable on each loop pass, so every button reports its own label.
            button.setOnClickListener(v -> listener.onButtonSelect(name, item));
            row.addView(button);
        }
        addView(row);
    }

    //重绘时也刷新详情文字,使用或回收后数量随之更新
    @Override
    public void invalidate() {
        super.invalidate();
        if (info == null) return;
        StringBuilder sb = new StringBuilder();
        String type = AttrsUnit.GoodsType[item.getType()];
        if (type.equals("装备")) {
            // Name, type, suit and attributes come from the equipment table row for the id, while
            // strength and intensify level come from the item's own equipment data.
            Equipment equipment = MyApp.daoSession.getEquipmentDao().load(item.getId());
            int strength = item.getEquipmentData().getStrength();
            // strength indexes both EquipmentStrengthColor and EquipmentStrengthStr, so it must be
            // in range for both arrays.
            Unit.SetInfo(sb, equipment.getName() + " +" + item.getEquipmentData().getIntensify(), AttrsUnit.EquipmentStrengthColor[strength]);
            Unit.SetInfo(sb, AttrsUnit.EquipmentStrengthStr[strength] + " " + equipment.getType() + " " + equipment.getSuitName(), "#ffffff");
            for (Map.Entry<String, JsonElement> attr : equipment.getAttrs().entrySet()) {
                Unit.SetInfo(sb, attr.getKey() + " +" + attr.getValue().getAsString(), AttrsUnit.GetAttrsColor(attr.getKey()));
            }
            if (MyApp.playerData.getEquip().isWear(item)) Unit.SetInfo(sb, "已装备", "#00ff00");
        } else {
            Unit.SetInfo(sb, GoodsUnit.GetGoodsName(item.getId()), "#ffffff");
            Unit.SetInfo(sb, type + " x" + Unit.RemoveLastZero(item.getNum(), 0), "#ffffff");
            if (type.equals("技能书")) {
                boolean learn = GoodsUnit.GetSkillHasIsLearn(item);
                Unit.SetInfo(sb, learn ? "该技能已学习" : "该技能未学习", learn ? "#ffffff" : "#ff0000");
            }
        }
        // Html.fromHtml with a flags argument needs API level 24 or later.
        info.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
    }

    //屏幕大小
    public Point getSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public PackItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is exactly one third of the display width, e.g. 1080 px gives 360; the height spec
        // passes through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getSize().x / 3, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
