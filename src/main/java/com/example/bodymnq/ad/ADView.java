/*
 * Activity launched for an ad request: it shows a colored full-screen label with a tap countdown
 * and reports AD_SUCCESS once TAP_NUM taps are made.
 */
package com.example.bodymnq.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 广告服务的替身(不接入真正的广告网络):一块纯色的占位画面,点满 TAP_NUM 次算看完,结果为 AD_SUCCESS;
 * 中途返回则为 AD_FAILED
 */
public class ADView extends Activity {
    private static final int TAP_NUM = 3;
    private int left = TAP_NUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failure is the default result, so leaving before the countdown ends reports AD_FAILED.
        setResult(ADUnit.AD_FAILED);
        TextView placeholder = new TextView(this);
        placeholder.setBackgroundColor(0xff3355aa);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(32);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("广告 " + left);
        placeholder.setOnClickListener(v -> {
            left--;
            placeholder.setText("广告 " + left);
            // Finishes on the TAP_NUM-th tap: the label counts 3, 2, 1, and reaching 0 ends the
            // screen.
            if (left == 0) {
                setResult(ADUnit.AD_SUCCESS);
                finish();
            }
        });
        setContentView(placeholder);
    }
}
