/*
 * Static helpers shared across screens: HTML building for info lines, time and number formatting,
 * a point hit test, dialog window setup, toasts and logging under one tag.
 */
package com.example.bodymnq;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.JsonElement;

import java.math.BigDecimal;

/**
 * 通用工具
 */
public class Unit {
    public enum ComFlag {
        Add, Sub
    }

    //点是否在区域内
    public static boolean PointCompare(PointF point, RectF rectF) {
        // A null area counts as a miss rather than throwing.
        return rectF != null && rectF.contains(point.x, point.y);
    }

    //追加一行带颜色的文字(html)
    public static void SetInfo(StringBuilder sb, String text, String color) {
        SetInfoNoBr(sb, text, color);
        sb.append("<br>");
    }

    public static void SetInfoNoBr(StringBuilder sb, String text, String color) {
        sb.append(SetInfoNoBr(text, color));
    }

    public static String SetInfoNoBr(String text, String color) {
        // Accepts colors with or without '#', so "ff0000" and "#ff0000" both give <font
        // color="#ff0000">.
        return "<font color=\"" + (color.startsWith("#") ? color : "#" + color) + "\">" + text + "</font>";
    }

    public static void Print(String message) {
        Log.d("bodymnq", message);
    }

    //毫秒转为 时:分:秒 (不足一小时为 分:秒)
    public static String TimeToStr(String ms, int mode) {
        long s = Long.parseLong(ms) / 1000;
        // The millisecond remainder is dropped: "3725000" is 3725 s and shows as "1:02:05", while
        // "65000" shows as "01:05".
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%02d:%02d", s / 60, s % 60);
    }

    public static String isNull(String str) {
        return str == null ? "" : str;
    }

    public static JsonElement ToJsonElement(Object object) {
        return MyApp.gson.toJsonTree(object);
    }

    //对话框铺满屏幕,背景透明
    public static void SetDialog(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void Toast(Context context, String html) {
        android.widget.Toast.makeText(context, Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), android.widget.Toast.LENGTH_SHORT).show();
    }

    //去掉小数点后多余的 0,至少保留 i 位小数
    public static String RemoveLastZero(String num, int i) {
        BigDecimal decimal = new BigDecimal(num).stripTrailingZeros();
        // stripTrailingZeros can give a negative scale ("100" becomes 1E+2 with scale -2), which
        // is reset to i. For example, "2.000" with i = 2 gives "2.00", and "1.500" with i = 0
        // gives "1.5".
        return (decimal.scale() < i ? decimal.setScale(i) : decimal).toPlainString();
    }
}
