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
    private final PackItem item;

    public GoodsShowView(Context context, PackItem item, ViewListener.GoodsShowViewListener listener) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        setPadding(20, 20, 20, 20);
        setClickable(true);//点在详情上不关闭对话框
        StringBuilder sb = new StringBuilder();
        String type = AttrsUnit.GoodsType[item.getType()];
        boolean wear = MyApp.playerData.getEquip().isWear(item);
        String[] buttons;
        if (type.equals("装备")) {
            Equipment equipment = MyApp.daoSession.getEquipmentDao().load(item.getId());
            int strength = item.getEquipmentData().getStrength();
            Unit.SetInfo(sb, equipment.getName() + " +" + item.getEquipmentData().getIntensify(), AttrsUnit.EquipmentStrengthColor[strength]);
            Unit.SetInfo(sb, AttrsUnit.EquipmentStrengthStr[strength] + " " + equipment.getType() + " " + equipment.getSuitName(), "#ffffff");
            for (Map.Entry<String, JsonElement> attr : equipment.getAttrs().entrySet()) {
                Unit.SetInfo(sb, attr.getKey() + " +" + attr.getValue().getAsString(), AttrsUnit.GetAttrsColor(attr.getKey()));
            }
            if (wear) Unit.SetInfo(sb, "已装备", "#00ff00");
            buttons = wear ? new String[]{"脱下"} : new String[]{"装备", "对比", "回收", "销毁"};
        } else {
            Unit.SetInfo(sb, GoodsUnit.GetGoodsName(item.getId()), "#ffffff");
            Unit.SetInfo(sb, type + " x" + Unit.RemoveLastZero(item.getNum(), 0), "#ffffff");
            if (type.equals("技能书")) {
                boolean learn = GoodsUnit.GetSkillHasIsLearn(item);
                Unit.SetInfo(sb, learn ? "该技能已学习" : "该技能未学习", learn ? "#ffffff" : "#ff0000");
                buttons = learn ? new String[]{"回收", "销毁"} : new String[]{"学习", "回收", "销毁"};
            } else {
                buttons = new String[]{"使用", "销毁"};
            }
        }
        TextView info = new TextView(context);
        info.setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
        addView(info);
        GridLayout row = new GridLayout(context);
        row.setColumnCount(2);
        for (String name : buttons) {
            Button button = new Button(context);
            button.setText(name);
            button.setOnClickListener(v -> listener.onButtonSelect(name, item));
            row.addView(button);
        }
        addView(row);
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
        super.onMeasure(MeasureSpec.makeMeasureSpec(getSize().x / 3, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
