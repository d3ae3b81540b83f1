/*
 * Dialog built entirely in code: a vertical layout of title, content and a row with OK and cancel
 * buttons. Both buttons dismiss the dialog before calling their listener.
 */
package com.example.bodymnq.alter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框:标题、内容(html)、确定与取消;Input 模式下内容是输入框,确定时把它交给监听
 */
public class AlterUnit extends Dialog {
    public enum Model {
        Normal, Input
    }

    public interface OkListener {
        void onClick(View view);
    }

    public interface CancelListener {
        void onCancel();
    }

    public AlterUnit(Context context, String title, int titleColor, String content, int contentColor, Model model,
                     String okText, OkListener okListener, CancelListener cancelListener) {
        super(context);
        // Must come before the content is set; the title is drawn by the layout's own TextView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.DKGRAY);
        layout.setPadding(30, 30, 30, 30);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        // Light colors (luminance above 0.5) get a dark gray background instead.
        titleView.setBackgroundColor(Color.luminance(titleColor) > 0.5f ? Color.DKGRAY : Color.WHITE);//深色标题放在白底上
        titleView.setTextSize(20);
        layout.addView(titleView);
        TextView contentView = model == Model.Input ? new EditText(context) : new TextView(context);
        // Input mode keeps the raw string for editing, while Normal mode parses it as HTML.
        contentView.setText(model == Model.Input ? content : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        contentView.setTextColor(contentColor);
        layout.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        Button ok = new Button(context);
        ok.setText(okText);
        ok.setOnClickListener(v -> {
            dismiss();
            // In Input mode the listener receives the EditText, not the button, so it can read the
            // entered text.
            okListener.onClick(model == Model.Input ? contentView : v);
        });
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            dismiss();
            // Only this button calls cancelListener; closing the dialog another way, such as with
            // back, does not.
            cancelListener.onCancel();
        });
        buttons.addView(ok);
        buttons.addView(cancel);
        layout.addView(buttons);
        setContentView(layout);
    }
}
