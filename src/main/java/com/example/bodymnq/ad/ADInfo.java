/*
 * Tracks one player's ad usage: a timestamp of the last ad shown and a counter for each of four
 * reward types, each with a daily cap. Every CanWatch check first applies one cooldown shared by
 * all types, then compares its counter with that type's cap. addAdNum records a finished ad by
 * restamping the time and raising the counter that matches the request code, and the Get…Str
 * methods build the colored labels shown to the player.
 */
package com.example.bodymnq.ad;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attack.MonsterUnit;
import com.example.bodymnq.attrs.AttrsUnit;

/**
 * 广告信息类
 */
public class ADInfo {
    private int goldHasNum=0;

    //所有键
    public static final String []name={
            "GoldHasNum",
            "AdLastTime",
            "PackHasNum",
            "GatherHasNum",
            "SpeedHasNum"};

    /**
     * Starts at construction time, so a new instance must wait a full cooldown before its first
     * ad.
     */
    private long adLastTime=System.currentTimeMillis();     //上次观看广告的时间
    /**
     * 60,000 ms, shared by every ad type, because they all read the same adLastTime.
     */
    public static final int adIntervalTime=1*60*1000;            //广告间隔
    public static final int goldDayMaxNum=20;           //一天广金上限 次
    public static final int packDayMaxNum=10;
    public static final int gatherDayMaxNum=10;
    private static final int speedDayMaxNum=20;
    /**
     * 1,800,000 ms; the 30 minutes named in GetGatherADStr's text.
     */
    public static final long gatherTime=30*60*1000;     //聚能阵时间 30分钟
    /**
     * 86,400,000 ms; the most time one speed-up ad can skip.
     */
    public static final long speedTime=24*60*60*1000;   //能加速时间


    public int getGoldHasNum() {
        return goldHasNum;
    }
    private int packHasNum=0;

    public int getPackHasNum() {
        return packHasNum;
    }

    public long getAdLastTime() {
        return adLastTime;
    }

    public int getGatherHasNum() {
        return gatherHasNum;
    }

    private int gatherHasNum=0;
    private int speedHasNum=0;

    public int getSpeedHasNum() {
        return speedHasNum;
    }

    public void setAdLastTime(long nowTime) {
        adLastTime = nowTime;
    }

    public void setGoldHasNum(int goldHasNum) {
        this.goldHasNum = goldHasNum;
    }

    public void setPackHasNum(int packHasNum) {
        this.packHasNum = packHasNum;
    }

    public void setGatherHasNum(int gatherHasNum) {
        this.gatherHasNum = gatherHasNum;
    }

    public void setSpeedHasNum(int speedHasNum) {
        this.speedHasNum = speedHasNum;
    }

    public ADInfo() {}

    public boolean GoldCanWatch(){
        // Cooldown first: watching any type blocks all of them for a minute. After that, watching
        // is allowed until the counter equals the daily cap.
        if((System.currentTimeMillis()-adLastTime)<adIntervalTime){
            return false;
        }
        return goldHasNum!=goldDayMaxNum;
    }

    public boolean PackCanWatch(){
        if((System.currentTimeMillis()-adLastTime)<adIntervalTime){
            return false;
        }
        return packHasNum!=packDayMaxNum;
    }

    public boolean GatherCanWatch(){
        if((System.currentTimeMillis()-adLastTime)<adIntervalTime){
            return false;
        }
        return gatherHasNum!=gatherDayMaxNum;
    }

    public boolean SpeedCanWatch(){
        if((System.currentTimeMillis()-adLastTime)<adIntervalTime){
            return false;
        }
        return speedHasNum!=speedDayMaxNum;
    }

    public String GetGoldADStr(){
        StringBuilder sb=new StringBuilder();
        sb.append("观看广告可获得:");
        // The reward is MonsterUnit.GetGold for the player's level (parsed from its string form)
        // and realm, with 1000.0 as the third argument.
        Unit.SetInfoNoBr(sb, AttrsUnit.GetNumberShow(MonsterUnit.GetGold(Integer.parseInt(MyApp.playerData.getLevel()),MyApp.playerData.getPla(),1000.0)),AttrsUnit.GetAttrsColor("金币"));
        sb.append("金币");
        // The count in the text comes from the player's ADInfo, but the red or white choice uses
        // this instance's counter; they agree when called on MyApp.playerData.getAdInfo().
        Unit.SetInfoNoBr(sb,"    剩余次数:"+MyApp.playerData.getAdInfo().getGoldHasNum()+"/"+ADInfo.goldDayMaxNum,getGoldHasNum()<ADInfo.goldDayMaxNum?"ffffff":"ff0000");
        return sb.toString();
    }

    public String GetPackADStr(){
        StringBuilder sb=new StringBuilder();
        sb.append("观看广告开启一个包裹    ");
        Unit.SetInfoNoBr(sb,"    剩余次数:"+MyApp.playerData.getAdInfo().getPackHasNum()+"/"+ADInfo.packDayMaxNum,getPackHasNum()<ADInfo.packDayMaxNum?"ffffff":"ff0000");
        return sb.toString();
    }

    public String GetGatherADStr(){
        StringBuilder sb=new StringBuilder();
        sb.append("观看广告可获得30分钟聚能阵时间    ");
        Unit.SetInfoNoBr(sb,"    剩余次数:"+MyApp.playerData.getAdInfo().getGatherHasNum()+"/"+ADInfo.gatherDayMaxNum,getGatherHasNum()<ADInfo.gatherDayMaxNum?"ffffff":"ff0000");
        return sb.toString();
    }

    public String GetSpeedADStr(long time){
        StringBuilder sb=new StringBuilder();
        sb.append("观看广告可加速");
        // Shows min(time, 24 h); e.g. 30 hours remaining is shown as 24 hours.
        sb.append(Unit.TimeToStr(""+Math.min(time,speedTime),0));
        Unit.SetInfoNoBr(sb,"    剩余次数"+MyApp.playerData.getAdInfo().getSpeedHasNum()+"/"+ADInfo.speedDayMaxNum,getSpeedHasNum()<ADInfo.speedDayMaxNum?"ffffff":"ff0000");
        return sb.toString();
    }

    public String GetWatchStr(boolean haveAd){
        long passTime=System.currentTimeMillis()- MyApp.playerData.getAdInfo().getAdLastTime();
        // For example, if the last ad was 20 s ago, leftTime = 40,000 ms remaining. The countdown
        // is shown only while leftTime is positive.
        long leftTime=adIntervalTime-passTime;
        // When an ad is available, the plain label is shown; otherwise it is greyed out, with the
        // countdown appended.
        return haveAd?"观看广告":Unit.SetInfoNoBr(new StringBuilder().append("观看广告 ").append(leftTime>0?Unit.TimeToStr(leftTime+"",0):"").toString(),"767676");
    }

    public void addAdNum(int request){
        // Restamps first, so the shared cooldown restarts whichever counter is raised; an unknown
        // code only restamps.
        adLastTime=System.currentTimeMillis();
        switch (request){
            case ADUnit.AD_GOLD:            //金币广告
                goldHasNum++;
                break;
            case ADUnit.AD_PACK_NUM:
                packHasNum++;
                break;
            case ADUnit.AD_GATHER:
                gatherHasNum++;
                break;
            case ADUnit.AD_LEVEL_SPEED:
            // Level and create speed-ups share one counter and one daily cap.
            case ADUnit.AD_CREATE_SPEED:
                speedHasNum++;
        }
    }
}
