/*
 * Holds millisecond timing constants for the plane states and for divination, and computes the
 * player's divination and energy figures from MyApp.playerData. BeginDivination rolls at most once
 * per DivinationTime window and stores the result on the player's plane record. GetBaseEnergyLimit
 * and GetBaseEnergySpeed read the level and index from getPla(). For each earlier level they also
 * read its last index from the PlaneAt table, and they build their results as decimal strings
 * through BigDecimalUnit.
 */
package com.example.bodymnq.planeat;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.MyApp;

import java.util.Random;

/**
 * 境界 (plane) timing constants, divination and energy formulas.
 */
public class PlaneAtUnit {
    /**
     * All times below are in milliseconds, e.g. GatherBalanceTime is 60,000 (one minute) and
     * DivinationTime is 86,400,000 (one day).
     */
    public static final long GatherUpdateTime = 1000;
    public static final long GatherBalanceTime = 1000 * 60;
    public enum PlaneAtStatus{
        Wait,Breach,Injury,Drop,Success
    }
    public static final long InjuryTime = 1000 * 60 * 30;
    public static final long SuccessTime = 1000 * 60 * 40;
    public static final long DropTime = 1000 * 60 * 60;
    public static final long BreachTime = 1000 * 60;
    public static final long BreachBalanceTime = 1000 * 5;
    public static final long DivinationTime = 1000 * 60 *60 * 24;

    public static String GetDivinationStr(Divination divination){
        switch (divination){
            case Normal:
                return "祸福难料";
            case MaxLuck:
                return "天运";
            case GoodLuck:
                return "大吉";
            case Luck:
                return "吉";
            case UnLuck:
                return "凶";
            case BigUnLuck:
                return "大凶";
            case MaxUnLuck:
                return "厄难";
            default:
                return "天运";
        }
    }

    public enum Divination{
        MaxLuck,GoodLuck,Luck,Normal,UnLuck,BigUnLuck,MaxUnLuck
    }

    public static void BeginDivination(){
        // The window is measured from the stored divination time, which is set before rolling, so
        // a second call within a day returns and keeps the earlier result.
        if(System.currentTimeMillis() - MyApp.playerData.getPlaneAt().getDivinationTime() < DivinationTime){
            return;
        }
        MyApp.playerData.getPlaneAt().setDivinationTime(System.currentTimeMillis());
        Random random = new Random();
        // i falls in 1..10000. Values 1–5 (0.05%) give MaxLuck or MaxUnLuck, 6–105 (1%) give
        // GoodLuck or BigUnLuck, 106–3105 (30%) give Luck or UnLuck, and the remaining 6895
        // (68.95%) give Normal. Each pair is split evenly by j < 500 out of 0..999.
        int i = random.nextInt(10000) + 1;
        Divination divination;
        if(i <= 5){
            int j = random.nextInt(1000);
            if(j < 500){
                divination = Divination.MaxLuck;
            }else {
                divination = Divination.MaxUnLuck;
            }
        }else if(i <= 105){
            int j = random.nextInt(1000);
            if(j < 500){
                divination = Divination.GoodLuck;
            }else {
                divination = Divination.BigUnLuck;
            }
        }else if(i <= 3105){
            int j = random.nextInt(1000);
            if(j < 500){
                divination = Divination.Luck;
            }else {
                divination = Divination.UnLuck;
            }
        }else {
            divination = Divination.Normal;
        }
        MyApp.playerData.getPlaneAt().setDivination(divination);
    }

    public static String GetBaseEnergyLimit(){
        int level = MyApp.playerData.getPla().get(0).getAsInt();
        int indexMax = MyApp.playerData.getPla().get(1).getAsInt();
        String Energy = "100";
        if (level != 0){
            // The coefficients change only from level 1 on: UplevelCoefficient goes 1.1, 1.3, 1.7,
            // 2.5 as its step doubles from 0.2. Because it is concatenated as a double, 1.1 + 0.2
            // reaches mul10 as "1.3000000000000003".
            double UplevelCoefficient = 1.1;
            double UpIndexCoefficient = 0.2;
            for (int i = 0; i <= level; i++) {
                // earlier levels run to their last index, the current level to the player's index
                int End = i == 0 ? 0 : (i != level ? MyApp.daoSession.getPlaneAtDao().load((long) i).getData().size() - 1 : indexMax);
                if(i != 0){
                    Energy = BigDecimalUnit.mul10(Energy, "2");
                    UplevelCoefficient += UpIndexCoefficient;
                    UpIndexCoefficient *= 2;
                }
                String indexEnergy = Energy;
                // Each index adds the current per-index amount to Energy and then scales that
                // amount by the level's coefficient. The loop includes End, so index 0 already
                // adds once.
                for (int j = 0;j<=End;j++){
                    Energy = BigDecimalUnit.add10(Energy, indexEnergy);
                    indexEnergy = BigDecimalUnit.mul10(indexEnergy, UplevelCoefficient + "");
                }
            }
        }
        return BigDecimalUnit.mul10(Energy, "10");
    }

    public static String GetBaseEnergySpeed(){
        int level = MyApp.playerData.getPla().get(0).getAsInt();
        int end = MyApp.playerData.getPla().get(1).getAsInt();
        String speed = "1";
        double UpLevelCoefficient = 2;
        double UpIndexCoefficient = 1.5;
        for (int i = 0; i <= level; i++) {
            // The factor grows before the first level is processed: 3.5 at level 0, 6.5 at level 1
            // and 12.5 at level 2, as its step doubles from 1.5.
            UpLevelCoefficient += UpIndexCoefficient;
            UpIndexCoefficient *= 2;
            // An earlier level applies its factor as many times as its last index, the current
            // level end times. At level 0 with end 0 the result stays "1".
            int End = i != level ? MyApp.daoSession.getPlaneAtDao().load((long) i).getData().size() - 1 : end;
            // Unlike the limit loop, this loop excludes End, so index 0 of a level applies no
            // factor.
            for (int j = 0;j < End;j++){
                speed = BigDecimalUnit.mul10(speed, UpLevelCoefficient +"");
            }
        }
        return speed;
    }

}
