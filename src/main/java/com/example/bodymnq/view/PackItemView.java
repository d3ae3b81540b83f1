/*
 * A dialog that shows one pack item in a GoodsShowView and carries out whichever button the player
 * presses on it. The caller must show the dialog before calling setItem, because onCreate supplies
 * the main layout that setItem adds to. Actions that change the pack ask for a quantity through
 * getGoodsNum where needed and confirm through AlterBuild. Each of them then calls the
 * PackItemViewListener so the opener can refresh. The compare action adds one GoodsShowView per
 * equipped item in the matching positions, waits off the main thread for their heights, and lines
 * them up beside the item on the handler.
 */
package com.example.bodymnq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.R;
import com.example.bodymnq.Unit;
import com.example.bodymnq.alter.AlterBuild;
import com.example.bodymnq.alter.AlterUnit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.player.EquipmentUnit;
import com.example.bodymnq.player.GoodsUnit;
import com.example.bodymnq.player.PackItem;

import java.util.ArrayList;
import java.util.List;

public class PackItemView extends BaseDialog implements ViewListener.GoodsShowViewListener {
    /**
     * Called after each action so the opener can refresh; some actions call it while the dialog
     * stays open.
     */
    private final ViewListener.PackItemViewListener listener;
    private RelativeLayout main;
    private GoodsShowView now;
    /**
     * Views built by the last compare press; null until compare is pressed once.
     */
    private List<GoodsShowView> compares;
    /**
     * Shared top margin for the item and compare row; written by the polling thread and read on
     * the main thread.
     */
    private int top;
    public PackItemView(@NonNull Context context, ViewListener.PackItemViewListener listener) {
        super(context);
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packitem);
        Unit.SetDialog(getWindow());
        main=findViewById(R.id.packitem_main);
        dismissID(R.id.packitem_main);
    }

    public void setItem(PackItem item) {
        now=new GoodsShowView(getContext(),item,this);
        Point p=now.getSize();
        main.addView(now);
        // Deferred until after layout, when main and now have real heights to centre with.
        now.post(()->{
            RelativeLayout.LayoutParams layoutParams
                    =new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // For example p.x=1080 gives a left margin of (1080-360)/2=360.
            layoutParams.leftMargin=(p.x-p.x/3)/2;
            top=layoutParams.topMargin =(main.getHeight()-now.getHeight())/2;
            now.setLayoutParams(layoutParams);
        });
    }

    private void setCompare(){
        // A second press replaces the compare views shown before.
        if(compares!=null) for (GoodsShowView i:compares) main.removeView(i);
        compares=new ArrayList<>();
        // Reset to now's centred offset so each compare starts fresh; the thread below can only
        // lower it.
        top=(main.getHeight()-now.getHeight())/2;
        // The equipment type of now's item, loaded by id, gives the equip positions to check, and
        // empty positions add no view.
        for (int i:MyApp.playerData.getEquip().getPositionIndex(MyApp.daoSession.getEquipmentDao().load(now.getItem().getId()).getType())){
            if(MyApp.playerData.getEquip().getEquipment(i)!=null) {
                GoodsShowView compare=new GoodsShowView(getContext(),MyApp.playerData.getEquip().getEquipment(i),this);
                main.addView(compare);
                // Hidden until setCompareLayout places them, so they never appear at the layout's
                // default position first.
                compare.setVisibility(View.INVISIBLE);
                compare.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
                compares.add(compare);
            }
        }
        // This polls until every compare view reports a non-zero height, or the dialog is closed,
        // then lays them out on the handler's thread. top becomes the smallest offset, so the
        // tallest view fits.
        new Thread(()->{
            boolean flag=false;
            while (!flag&&isShowing()){
                flag=true;
                for (GoodsShowView i:compares){
                    top=Math.min(top,(main.getHeight()-i.getHeight())/2);
                    if(i.getHeight()<=0){
                        flag=false;
                        break;
                    }
                }
            }
            // Also posted when the dialog closes before heights arrive; with no compares the loop
            // ends at once and now is simply centred.
            MyApp.handler.post(this::setCompareLayout);
        }).start();
    }

    private void setCompareLayout(){
        Point p=now.getSize();
        // The row holds now plus all compares at now's width and is centred in p.x. For example,
        // p.x=1080, width 300 and 2 compares give left=(1080-900)/2=90, so the views start at 90,
        // 390 and 690.
        int left=(p.x-(now.getWidth()*(compares.size()+1)))/2;
        for (GoodsShowView i:compares){
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Slot indexOf(i)+1, since slot 0 belongs to now.
            layoutParams.leftMargin=now.getWidth()*(compares.indexOf(i)+1)+left;
            layoutParams.topMargin=top;
            i.setLayoutParams(layoutParams);
            i.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams layoutParams
                =(RelativeLayout.LayoutParams) now.getLayoutParams();
        layoutParams.leftMargin=left;
        layoutParams.topMargin=top;
        now.setLayoutParams(layoutParams);
    }

    @Override
    public void onButtonSelect(String name, PackItem item) {
        // name is the button label passed back by GoodsShowView; a label matching no case does
        // nothing.
        switch (name){
            case "使用"://使用消耗品
                getGoodsNum(item,num->{
                    GoodsUnit.UseResult useResult=GoodsUnit.Use(item,num);
                    switch (useResult){
                        // Has refreshes the shown count and then falls through so the status
                        // message also appears; NoHas closes the dialog instead.
                        case Has://还有数量
                          now.invalidate();//更新显示数量
                        case Full:
                        case Failed://使用失败
                        case WillFull:
                            GoodsUnit.GoodUseStatusShow(useResult,getContext());//显示提示
                            break;
                        case NoHas://没数量了
                            dismiss();//关闭该界面
                            break;
                    }
                    // Runs for every use result, including NoHas after dismiss.
                    MyApp.topMenu.update();
                    listener.onButtonClick();
                });
                break;
            case "回收"://回收装备和技能书
                // Room for one item is checked before prompting; any status other than Empty shows
                // a message and stops here.
                GoodsUnit.PackStatus packStatus=GoodsUnit.PackFull(1);
                if(packStatus!=GoodsUnit.PackStatus.Empty) packShowStr(packStatus);
                else {
                    String info="";
                    String title="";
                    // A type matching neither case leaves title and info empty.
                    switch (AttrsUnit.GoodsType[item.getType()]){
                        case "技能书":
                            title="技能书回收";
                            boolean learned=GoodsUnit.GetSkillHasIsLearn(item);
                            info="是否回收技能书:"+Unit.SetInfoNoBr(GoodsUnit.GetGoodsName(item.getId()),"#ff0000")+"?,"+(learned?Unit.SetInfoNoBr("该技能已学习","#ffffff"):Unit.SetInfoNoBr("该技能未学习","#ff0000"));
                            break;
                        case "装备":
                            title="装备回收";
                            info="是否回收"+Unit.SetInfoNoBr(GoodsUnit.GetGoodsName(item),"ff0000")+"?";
                            break;
                    }
                    AlterBuild.init(getContext())
                            .setTitleText(title)
                            .setContentText(info)
                            .setOkListener(view->{//回收物
                                // Checked again when the player confirms, so the pack's state at
                                // that moment decides.
                                GoodsUnit.PackStatus packStatus1=GoodsUnit.PackFull(1);
                                if(packStatus1!=GoodsUnit.PackStatus.Empty) packShowStr(packStatus1);//判空
                                else {
                                    switch (AttrsUnit.GoodsType[item.getType()]){
                                        case "装备":
                                            GoodsUnit.EquipmentRecover(item);
                                            listener.onButtonClick();
                                            dismiss();
                                            break;
                                        case "技能书":
                                            // Skill books ask how many to recover and keep the
                                            // dialog open with a refreshed count; equipment is
                                            // recovered whole and closes the dialog.
                                            getGoodsNum(item,num->{
                                                GoodsUnit.SkillRecover(item,num+"");
                                                now.invalidate();//更新显示数量
                                                listener.onButtonClick();
                                            });
                                            break;
                                    }
                                }
                            })
                            .setCancelListener(()->{/*暂不作为*/})
                            .setOkText("回收")
                            .build();
                }
                break;
            case "对比"://与身上进行对比
                setCompare();
                break;
            case "销毁"://删除该物品
                // The quantity is asked for first so it can be shown in the confirmation text.
                getGoodsNum(item,num->
                    AlterBuild.init(getContext())
                    .setTitleText("道具销毁")
                    .setContentText("是否销毁"+ Unit.SetInfoNoBr(GoodsUnit.GetGoodsName(item)+"x"+num,"ff0000")+"?")
                    .setOkListener(view->{//销毁物品
                        // Equipment is removed from the pack as a whole entry; other goods lose
                        // num units by id.
                        if(AttrsUnit.GoodsType[item.getType()].equals("装备")){
                            MyApp.playerData.getPack().remove(item);
                        }else GoodsUnit.Sub(item.getId(), num);
                        listener.onButtonClick();
                        dismiss();
                    })
                    .setCancelListener(()->{/*暂不作为*/})
                    .setOkText("销毁")
                    .build()
                    );
                break;
            case "学习"://学习一项技能
                // Learning always uses exactly one and leaves the dialog open.
                GoodsUnit.Use(item,1);
                MyApp.topMenu.update();
                listener.onButtonClick();//刷新背包
                break;
            case "脱下"://脱装备
                MyApp.playerData.getEquip().takeEquip(item);
                listener.onButtonClick();
                dismiss();
                break;
            case "装备"://穿装备
                EquipmentUnit.WearOrTake(item);
                listener.onButtonClick();//刷新背包
                dismiss();
        }
    }

    /**
     * Only Full and WillFull produce a toast; other statuses show nothing.
     */
    private void packShowStr(GoodsUnit.PackStatus packStatus){
        switch (packStatus){
            case Full:
                Unit.Toast(getContext(),Unit.SetInfoNoBr("背包已满","ff0000"));
                break;
            case WillFull:
                Unit.Toast(getContext(),Unit.SetInfoNoBr("背包空间不足,请先清理背包","ff0000"));
                break;
        }
    }
    private interface onGetNumListener{
        void onGetNum(int num);
    }
    /**
     * Passes a quantity to listener: straight away with 1 when the stored count string is exactly
     * "1", otherwise after an input prompt prefilled with the count.
     */
    private void getGoodsNum(PackItem item,onGetNumListener listener){
        if(item.getNum().equals("1"))
            listener.onGetNum(1);
        else
            AlterBuild.init(getContext())
                .setTitleText("数量")
                .setModel(AlterUnit.Model.Input)
                .setContentText(Unit.RemoveLastZero(item.getNum(),0))//去除小数点后0
                .setContentColor(Color.BLACK)
                .setCancelListener(()->{/*暂不作为*/})
                .setOkListener(view->{
                    String text=((TextView)view).getText().toString();
                    // Only all-digit input that fits an int reaches the callback; anything else
                    // closes the dialog with no action.
                    if(text.matches("^\\d{1,9}$")){
                        // A typed 0 matches the pattern and is passed on as 0.
                        listener.onGetNum(Integer.parseInt(text));
                    }
                })
                .build();
    }
}
