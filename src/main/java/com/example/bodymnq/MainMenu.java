/*
 * Draws a text-only menu straight onto the canvas, in one of two layouts chosen by the model
 * attribute: a bottom navigation bar, or a top bar with the player's name and stats. Each onDraw
 * rebuilds the hit rectangles in points, and onTouchEvent tests ACTION_UP positions against them.
 * In the bottom layout, a hit either changes the selection and tells the listener, or, for the gym
 * while the body level is 0, opens an unlock dialog first. The top layout fills its text once
 * player data exists, by polling from a background thread.
 */
package com.example.bodymnq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.bodymnq.alter.AlterBuild;
import com.example.bodymnq.attrs.AttrsUnit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/*菜单*/
public class MainMenu extends View {

    /**
     * Highlight color for the selected bottom item; color is used for every other item and for all
     * top-bar text.
     */
    private int selectColor;
    private int color;

    /**
     * Every constructor runs init, which replaces this list, so these eight entries are never
     * drawn as written.
     */
    private String []menuList={"战斗","健身房","角色","背包","境界","技能","图鉴","锻造",};
    private Paint paint;
    private int index=0;            //记录选到哪一项
    private float space;            //列表间的间距
    /**
     * In the bottom layout, slot i belongs to menuList[i], and onTouchEvent relies on that to map
     * a hit back to an item.
     */
    private ArrayList<RectF>points; //所有按钮
    private float textSize;         //字体大小
    private MenuListener.MainMenu listener;
    /**
     * Holds TOP or BOTTOM, read from the model attribute and compared with the two constants
     * below.
     */
    private int model;

    private static final int TOP=0;
    private static final int BOTTOM=1;


    public MainMenu(Context context, MenuListener.MainMenu listener) {
        super(context);
        init(listener,null);
    }

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null,attrs);
    }

    public MainMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(null,attrs);
    }

    private void init(MenuListener.MainMenu listener,AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MainMenu);
        // Seven entries: drawBottom puts entry 0 in the middle and spreads the other six
        // alternately to the left and right.
        menuList=new String[]{"战斗","健身房","角色","背包","境界","技能","图鉴",};
        // The model picks the layout and defaults to BOTTOM. The text size is recomputed by
        // onMeasure for BOTTOM.
        model=a.getInt(R.styleable.MainMenu_model,BOTTOM);
        textSize=a.getFloat(R.styleable.MainMenu_textSize,40);
        a.recycle();
        if(model==TOP){
            // Five empty placeholders hold the top layout until update replaces them with the
            // name, realm, level, gold and power lines.
            menuList=new String[]{"","","","","",};
            // 等待玩家数据加载完成后刷新顶部信息
            new Thread(()->{
                // The player data is filled in elsewhere, so this thread checks every 100 ms, and
                // update then posts a redraw from off the UI thread.
                while(MyApp.playerData==null){
                    try{
                        Thread.sleep(100);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
                try{
                    update();
                }catch (Exception e){
                }
            }).start();
        }
        paint=new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        index=0;
        points=new ArrayList<>();
        space=20;
        color=Color.WHITE;
        selectColor=Color.RED;
        // Without a listener, clicks go to a no-op until setListener is called.
        this.listener=listener==null?(str,str1)->{}:listener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(model==BOTTOM){
            int widthSize=MeasureSpec.getSize(widthMeasureSpec);
            StringBuilder sb=new StringBuilder();
            for(String s:menuList){
                sb.append(s);
            }
            // Fits all the text into the width, with three spaces of padding per item; e.g. width
            // 1080, 7 items, space 20, 15 characters gives (1080 − 420) / 15 = 44.
            textSize=(widthSize-menuList.length*space*3)/sb.length();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared first so the hit areas always match the sizes and text of this draw.
        points.clear();
        switch (this.model){
            case TOP:{
                drawTop(canvas);
            }break;
            case BOTTOM:{
                drawBottom(canvas);
            }break;
        }
    }

    //画下面的菜单
    private void drawBottom(Canvas canvas){
        // The centre item is drawn 1.5 times larger than the side items.
        paint.setTextSize(textSize*1.5f);
        float ncWidth=paint.measureText(menuList[0]);
        float leftA=(getWidth()-ncWidth)/2;
        paint.setColor(index==0?selectColor:color);
        // Puts the text baseline so the glyph height sits centred vertically in the view.
        float w=(getHeight()+(textSize*1.5f))/2f;
        canvas.drawText(menuList[0],leftA,w,paint);
        // The hit area is only one textSize tall above the baseline, even though this item is
        // drawn at 1.5 times that size.
        points.add(new RectF(leftA,w-textSize,leftA+ncWidth,w));
        ArrayList<String>leftList=new ArrayList<>(),rightList=new ArrayList<>();
        for(int i=1;i<menuList.length;i++){
            // Odd indices 1, 3, 5 go to the left and even indices 2, 4, 6 go to the right.
            if((i-1)%2==0){
                leftList.add(menuList[i]);
            }else{
                rightList.add(menuList[i]);
            }
            // Empty placeholders make points as long as menuList, so the points.set calls below
            // can write to each item's own index.
            points.add(new RectF());
        }
        paint.setTextSize(textSize);
        w=(getHeight()+textSize)/2f;
        // Slot width: the space left of the centre item, minus a quarter of that item's width,
        // divided by the larger side's count; with three per side, each slot is a third of it.
        float lW=(leftA-ncWidth/4f)/Math.max(leftList.size(),rightList.size());
        for(int i=0;i<leftList.size();i++){
            // The left list is drawn in reverse, so index 1 lands in the slot next to the centre
            // and index 5 at the far left.
            String s=leftList.get(leftList.size()-1-i);
            leftA=i*lW+(lW-paint.measureText(s))/2;
            // This local shadows the field. Matching by text means that if two entries had the
            // same name, both would map to the first.
            int index=getIndex(s);
            paint.setColor(index==this.index?selectColor:color);
            canvas.drawText(s,leftA,w,paint);
            // The hit area starts at the text's x position and runs a full slot width from there.
            points.set(index,new RectF(leftA,w-textSize,leftA+lW,w));
        }
        for(int i=0;i<rightList.size();i++){
            String s=rightList.get(i);
            // The right side starts at the right edge of the centred item, and each label is
            // centred in its own slot.
            leftA=getWidth()/2f+ncWidth/2+i*lW+(lW-paint.measureText(s))/2;
            int index=getIndex(s);
            paint.setColor(index==this.index?selectColor:color);
            canvas.drawText(s,leftA,w,paint);
            points.set(index,new RectF(leftA,w-textSize,leftA+lW,w));
        }
    }

    /**
     * Linear search by text. Returns the first matching position, or −1 if no entry matches.
     */
    public int getIndex(String name){
        for(int i=0;i<menuList.length;i++){
            if(name.equals(menuList[i])){
                return i;
            }
        }
        return -1;
    }


    public int getIndex(){
        return index;
    }

    //画顶上的菜单
    private void drawTop(Canvas canvas){
        // Top items run left to right from one space in, with a gap of two spaces; none is
        // highlighted.
        float leftA=space;
        float w=(getHeight()+textSize)/2f;
        paint.setColor(color);
        paint.setTextSize(textSize);
        for(String s:menuList){
            canvas.drawText(s,leftA,w,paint);
            points.add(new RectF(leftA,w-textSize,leftA+ paint.measureText(s),w));
            leftA+=paint.measureText(s)+space*2;
        }
    }

    public void setListener(MenuListener.MainMenu listener) {
        this.listener = listener;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts, but returning true for every event keeps the view receiving the
        // gesture after ACTION_DOWN.
        if(event.getAction()==MotionEvent.ACTION_UP){
            PointF now=new PointF(event.getX(),event.getY());
            for(int i=0;i<points.size();i++){
                // Taps on the item that is already selected are ignored, and the loop stops at the
                // first rectangle that matches.
                if(Unit.PointCompare(now,points.get(i))&&i!=index){
                    switch (model){
                        case TOP:{
                            index=i;
                        }break;
                        case BOTTOM:{
                            // The gym stays locked while the body level is 0, so tapping it shows
                            // the unlock dialog instead of switching.
                            if(menuList[i].equals("健身房")){
                                if(MyApp.playerData.getPlayerBody().getLevel()==0){
                                    bodyShow(i);
                                }else{
                                    executeEvent(i);
                                }
                            }else{
                                executeEvent(i);
                            }
                        }break;
                    }
                    break;
                }
            }
            // In the top layout, the listener is told after every tap, even one that hit nothing,
            // with the current item's name passed twice.
            if(model==TOP){
                listener.onItemClick(menuList[index],menuList[index]);
            }
            return true;
        }

        return true;
    }

    private void executeEvent(int index){
        // The previous name must be read before index changes, because the listener receives the
        // new and the old item.
        listener.onItemClick(menuList[index],menuList[this.index]);
        this.index=index;
        invalidate();
    }

    private void bodyShow(int i){
        // Unlock conditions come from BodyData row 1; each line shows name, current value and
        // target, white when met.
        JsonArray condition=MyApp.daoSession.getBodyDataDao().load(1L).getCondition();
        JsonArray conditions=AttrsUnit.GetConditionStrAll(condition);
        StringBuilder info=new StringBuilder();
        // locked is true when the conditions are not met. The dialog then only informs, and OK
        // does nothing.
        boolean locked=!AttrsUnit.CompareCondition(condition);
        Unit.SetInfo(info,"解锁需要满足以下条件:","#ffffff");
        for(int j=0;j<conditions.size();j++){
            JsonObject object=conditions.get(j).getAsJsonObject();
            Unit.SetInfo(info,object.get("name").getAsString()+object.get("now").getAsString()+"/"+object.get("co").getAsString(),
                    object.get("has").getAsBoolean()?"#ffffff":"ff0000");
        }
        AlterBuild.init(getContext())
                .setTitleText(locked?"健身房暂时无法解锁":"是否解锁健身房")
                .setTitleColor(locked?Color.RED:Color.BLACK)
                .setContentText(info.toString())
                .setOkListener((v)->{
                    // Only when the conditions are met does OK raise the body level and then
                    // switch to the gym.
                    if(!locked){
                        MyApp.body.bodyLevelUp();
                        executeEvent(i);
                    }
                })
                .setOkText(locked?"确定":"解锁")
                .setCancelListener(()->{

                })
                .build();
    }

    public void update(){
        // Needs both attack and player data, because the power line is computed from playerAttack.
        if(MyApp.playerAttack!=null&&MyApp.playerData!=null){
            menuList=new String[]{MyApp.playerData.getName(),
                    "境界:"+AttrsUnit.GetPlaneAtStr(MyApp.playerData.getPla()),
                    "等级:"+AttrsUnit.removePoint(MyApp.playerData.getLevel()),
                    "金币:"+AttrsUnit.GetPlayerAttrsStr(false,"金币") +" +",
                    "战力:"+AttrsUnit.GetNumberShow(AttrsUnit.ZDLCom(MyApp.playerAttack)),

            };
            // postInvalidate is used because update is also called from the polling thread.
            postInvalidate();
        }
    }

}
