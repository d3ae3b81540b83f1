/*
 * Holds the result codes and request codes for ads and starts the ad activity, passing the request
 * code along so the caller can tell which reward to give when the result returns.
 */
package com.example.bodymnq.ad;

import android.app.Activity;
import android.content.Intent;

public class ADUnit {

    /**
     * Result codes and request codes are separate sets, so AD_SUCCESS and AD_PACK_NUM are both 0.
     */
    public static final int AD_SUCCESS=0;           //广告成功
    public static final int AD_FAILED=1;            //广告失败

    //以下是广告启动码
    public static final int AD_PACK_NUM=0;          //广告包裹次数
    public static final int AD_GOLD=1;              //广告金币
    public static final int AD_LEVEL_SPEED=2;       //广告升级加速
    public static final int AD_CREATE_SPEED=3;      //广告创造加速
    public static final int AD_GATHER=4;

    /*
    启动广告页面
    request          广告启动码
     */
    public static void ShowAd(Activity context,int request){
        Intent intent=new Intent(context,ADView.class);
        // The request code comes back in the calling activity's onActivityResult.
        context.startActivityForResult(intent,request);
    }
}
