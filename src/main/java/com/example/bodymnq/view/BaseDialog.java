/*
 * A plain Dialog subclass with a helper that turns a child view into a close button.
 */
package com.example.bodymnq.view;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    //点击该 id 的视图时关闭
    public void dismissID(int id) {
        // Call this only after the content view is set; an id not found there gives null and a
        // NullPointerException.
        findViewById(id).setOnClickListener(v -> dismiss());
    }
}
