/*
 * Fluent builder that collects dialog settings, each setter returning the builder, and hands them
 * to an AlterUnit on build(). Every field has a default, so a dialog needs only init and build.
 */
package com.example.bodymnq.alter;

import android.content.Context;
import android.graphics.Color;

/**
 * AlterUnit 的构建器,build() 时显示
 */
public class AlterBuild {
    private final Context context;
    /**
     * Defaults are an empty title and content and the OK text 确定.
     */
    private String title = "", content = "", okText = "确定";
    private int titleColor = Color.WHITE, contentColor = Color.WHITE;
    private AlterUnit.Model model = AlterUnit.Model.Normal;
    /**
     * Listeners default to no-ops so AlterUnit can call them without null checks.
     */
    private AlterUnit.OkListener okListener = v -> {};
    private AlterUnit.CancelListener cancelListener = () -> {};

    /**
     * Private; instances come from init(context).
     */
    private AlterBuild(Context context) {
        this.context = context;
    }

    public static AlterBuild init(Context context) {
        return new AlterBuild(context);
    }

    public AlterBuild setTitleText(String title) {
        this.title = title;
        return this;
    }

    public AlterBuild setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public AlterBuild setContentText(String content) {
        this.content = content;
        return this;
    }

    public AlterBuild setContentColor(int contentColor) {
        this.contentColor = contentColor;
        return this;
    }

    public AlterBuild setModel(AlterUnit.Model model) {
        this.model = model;
        return this;
    }

    public AlterBuild setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public AlterBuild setOkListener(AlterUnit.OkListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public AlterBuild setCancelListener(AlterUnit.CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Creates and shows the dialog in one step; the returned AlterUnit is already visible, so
     * callers can ignore it or dismiss it later.
     */
    public AlterUnit build() {
        AlterUnit alterUnit = new AlterUnit(context, title, titleColor, content, contentColor, model, okText, okListener, cancelListener);
        alterUnit.show();
        return alterUnit;
    }
}
