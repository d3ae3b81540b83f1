/*
 * A square inventory cell that draws a bordered box holding one PackItem. Inside it shows the
 * item's count or refine level, its name wrapped to at most two lines and, for equipment, a lock
 * marker. The status and model fields decide both drawing and taps. A LOCK cell draws a grey
 * unlock label and passes every tap to the listener. An unlocked cell opens a PackItemView,
 * toggles selection, reports a click, or tells single taps from double taps, depending on model.
 * Setters redraw through postInvalidate, and taps on equipment are tested against the lock
 * rectangle recorded while drawing.
 */
package com.example.bodymnq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.player.PackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PackLab extends View {
    /**
     * UNLOCK and LOCK are status values, while MORE, like NORMAL, ONE, CLICK and DOUBLE_CLICK, is
     * a model value; the two groups reuse the numbers 0 and 1.
     */
    public static final int UNLOCK = 0;
    public static final int LOCK = 1;
    public static final int MORE = 2;
    public static final int NORMAL=0;
    public static final int ONE=1;//单选模式
    public static final int CLICK=3;
    public static final int DOUBLE_CLICK=4;
    private float space;//外边距
    private float lineWidth;
    private Paint paint;
    private PackItem item;
    private int status ,model;
    private boolean isWear;//true:已装备
    private int index;//装备部位
    private float cornerTextSize,nameTextSize;
    private ViewListener.PackLabListener listener;
    /**
     * Set each time an equipment item is drawn, and null before that.
     */
    private RectF lockPoint;//装备锁区域
    private ViewListener.PackLabListenerDouble listenerDouble;//双击
    /**
     * -1 means no first tap is pending; any other value marks a tap waiting for a second one.
     */
    private long clickTime;
    /**
     * Holds the single-tap timeout of the pending first tap so that a second tap can cancel it.
     */
    private Timer timer;
    public PackLab(Context context, ViewListener.PackLabListener listener) {//代码设置
        super(context);
        this.listener=listener;
        init();
    }

    public PackLab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PackLab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        space=5;
        lineWidth=6;
        paint=new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        status=UNLOCK;
        model=NORMAL;
        isWear=false;
        index=-1;//未初始化
        clickTime=-1;//双击时间复位值
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width= MeasureSpec.getSize(widthMeasureSpec);//width==height
        cornerTextSize=width/6;
        // For example, width 180 gives cornerTextSize=30 and nameTextSize=(180-10-6)/6≈27.3.
        nameTextSize=(width-space*2-lineWidth)/6;//每行最多6个字
        // Passing the width spec as the height spec makes the cell as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);//等于高
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLACK);
        if(model==ONE||model==MORE){
            paint.setColor(isSelected()? Color.RED:Color.BLACK);//选中和未选中颜色不一样
        }
        paint.setStyle(Paint.Style.STROKE);//描边
        // Insetting by space plus half the stroke keeps the 6-pixel stroke inside the view: width
        // 180 gives a box from 8 to 172.
        canvas.drawRect(space+lineWidth/2,space+lineWidth/2,getWidth()-space-lineWidth/2,getHeight()-lineWidth/2-space,paint);//绘制矩形区域
        paint.setStyle(Paint.Style.FILL);//填充
        drawItem(canvas);

        drawLock(canvas);//在顶部绘制,不被道具字段覆盖
    }
    private void drawItem(Canvas canvas){
        if(item==null) return;
        // Anything not of type "装备" is drawn as a plain good with a count; equipment gets a refine
        // level and a quality colour instead.
        boolean normal= !AttrsUnit.GoodsType[item.getType()].equals("装备");
        if(item.getId()==null) return;
        paint.setTextSize(cornerTextSize);
        if(normal){//道具
            paint.setColor(Color.WHITE);
            if(!AttrsUnit.GoodsType[item.getType()].equals("礼包")) {
                //不为礼包才显示数量
                canvas.drawText(AttrsUnit.GetNumberShow(item.getNum()),space,cornerTextSize-lineWidth,paint);//左上方显示道具数量
            }
        }else {//装备
            paint.setColor(Color.RED);
            String intensify="+"+item.getEquipmentData().getIntensify();
            canvas.drawText(intensify,getWidth()-paint.measureText(intensify)-space,cornerTextSize,paint);//右上方显示装备精炼数量
            paint.setColor(Color.parseColor(AttrsUnit.EquipmentStrengthColor[item.getEquipmentData().getStrength()]));//根据品质显示字体颜色
        }
        paint.setTextSize(nameTextSize);
        List<String> strings=new ArrayList<>();
        StringBuilder line=new StringBuilder();
        // For equipment whose quality is the last index of EquipmentStrengthStr, the suit name is
        // shown instead of the item name.
        String name=normal?
                MyApp.daoSession.getGoodsDao().load(item.getId()).getName()//道具名称
                :((item.getEquipmentData().getStrength()==AttrsUnit.EquipmentStrengthStr.length-1)?
                    MyApp.daoSession.getEquipmentDao().load(item.getId()).getSuitName()//套装名称
                    :MyApp.daoSession.getEquipmentDao().load(item.getId()).getName());//装备名称
        int count=1;//计数器
        for(int i=0;i<name.length();i++){
            // Characters are added one at a time until the line would exceed the inner width,
            // which is the width less both margins and two strokes: width 180 leaves 158.
            if(paint.measureText(line.toString()+name.substring(i,i+1))>(getWidth()-space*2-lineWidth*2)){
                // On a second overflow the last kept character is swapped for "..." and the rest
                // is dropped, so count, the number of lines, never exceeds 2.
                if(count==2){
                    line.delete(line.length()-1,line.length());
                    line.append("...");//加入列表在循环之后
                    break;
                }
                count++;
                strings.add(line.toString());
                line=new StringBuilder();
                line.append(name.substring(i,i+1));
            }else line.append(name.substring(i,i+1));
        }
        strings.add(line.toString());

        // The lines are centred vertically as a block: height 180, text size 27.3 and two lines
        // give a top of 62.7 and baselines at 90 and 117.3.
        float height=(getHeight()-nameTextSize*(count))/2;//绘制高度
        // Every line starts at the left edge that centres the first line.
        float width=(getWidth()-paint.measureText(strings.get(0)))/2;
        for (int i = 0; i < strings.size(); i++) {
            String str=strings.get(i);
            canvas.drawText(str,width,height+nameTextSize*(i+1),paint);
        }
        if(!normal) {
            drawEquipLock(canvas);//绘制装备锁情况
        }
    }
    private void drawLock(Canvas canvas){
        if(status!=LOCK) return;
        paint.setColor(0xff7b7b7b);//未解锁区域颜色
        //计算解锁区域
        float width=getWidth()/2f;
        // Seventy percent of half the inner height: height 180 gives (180-10-12)/2*0.7≈55.3.
        float textSize=(getHeight()-space*2-lineWidth*2)/2*0.7f;//选择区一半,并且把小框作为边框
        paint.setTextSize(textSize);//获取合适的大小
        //指定描绘坐标
        String str="解锁";
        float left=width-(paint.measureText(str)/2);//左侧位置
        canvas.drawText(str,left,(getHeight()+textSize)/2,paint);
    }

    private void drawEquipLock(Canvas canvas) {//绘制装备是否上锁情况
        paint.setTextSize(cornerTextSize);
        // The shadow is cleared again after drawing because the same paint draws every other
        // element.
        paint.setShadowLayer(5, 0f, 0f, Color.BLACK);//提供阴影绘制效果
        paint.setColor(item.getLock()?Color.RED:Color.WHITE);//上锁:红色;未上锁:白色
        // Bottom-right rectangle of the lock marker, kept for onTouchEvent to test taps against.
        lockPoint=new RectF(getWidth()-space-paint.measureText("锁")-lineWidth,getHeight()-space-cornerTextSize-lineWidth,getWidth()-space-lineWidth,getHeight()-space-lineWidth);//该区域的坐标
        canvas.drawText("锁",lockPoint.left,lockPoint.bottom,paint);//绘制在右下方
        paint.setShadowLayer(0, 0f, 0f, Color.TRANSPARENT);//取消阴影
    }
    public void setItem(PackItem item) {
        this.item=item;
        // postInvalidate schedules a redraw and may be called from a non-UI thread.
        postInvalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        postInvalidate();
    }

    public void setModel(int model) {
        this.model = model;
        postInvalidate();
    }

    public PackItem getItem() {
        return item;
    }

    public boolean isWear() {
        return isWear;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWear(boolean wear) {
        isWear = wear;
        postInvalidate();
    }

    public void setListener(ViewListener.PackLabListener listener) {
        this.listener = listener;
    }

    public void setListenerDouble(ViewListener.PackLabListenerDouble listenerDouble) {
        this.listenerDouble = listenerDouble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                if(status==UNLOCK){//解锁的情况
                    // Empty cells react only in CLICK and DOUBLE_CLICK; the other models need an
                    // item.
                    if((item!=null||model==CLICK||model==DOUBLE_CLICK)){//不为空或者为点击模式
                        switch (model){
                            case NORMAL://显示物品详情
                                if(AttrsUnit.GoodsType[item.getType()].equals("装备")){
                                    PointF pointF=new PointF(event.getX(),event.getY());
                                    // A tap on an equipment item's lock marker flips its lock and
                                    // returns without opening the details dialog.
                                    if (Unit.PointCompare(pointF,lockPoint)){//点在锁区域则切换上锁状态
                                        item.setLock(!item.getLock());
                                        invalidate();
                                        return true;
                                    }
                                }
                                // The dialog is shown before setItem because its layout is only
                                // set up in onCreate; each of its actions reports this cell
                                // through listener.onUpdate.
                                PackItemView packItemView=new PackItemView(getContext(),()->listener.onUpdate(this));
                                packItemView.show();
                                packItemView.setItem(item);
                                break;
                            case ONE://单选模式下
                            case MORE://多选模式下
                                // Each tap flips the selected state, which onDraw shows as a red
                                // rather than black border.
                                setSelected(!isSelected());
                                listener.onUpdate(this);//用于更新模型
                                invalidate();
                                break;
                            case CLICK://点击模式下
                                listener.onUpdate(this);//更新使用道具的信息
                                break;
                            case DOUBLE_CLICK://双击模式下
                                // A first tap starts a 300 ms timer that reports a single click
                                // unless a second tap comes first; a second tap in that window
                                // cancels the timer and reports a double click.
                                if (clickTime==-1){
                                    clickTime=System.currentTimeMillis();
                                    // An older timer is cancelled before a new one replaces it.
                                    if(timer!=null){
                                        timer.cancel();
                                    }
                                    timer=new Timer();
                                    TimerTask task=new TimerTask() {
                                        @Override
                                        public void run() {
                                            // On the main thread, so a second tap handled before
                                            // this runs has already taken the pending first tap.
                                            MyApp.handler.post(()->{
                                                if(clickTime==-1) return;
                                                clickTime=-1;
                                                listenerDouble.onClick(getView());
                                            });
                                        }
                                    };
                                    timer.schedule(task,300);
                                }else {
                                    clickTime=-1;
                                    timer.cancel();
                                    listenerDouble.onDoubleClick(getView());
                                }
                                break;
                        }
                    }
                }else {//未解锁的格子交给监听处理
                    // Locked cells hand every tap to the listener, whatever the model.
                    listener.onUpdate(this);
                }
                break;
        }
        // Consuming every event keeps ACTION_UP coming to this view.
        return true;
    }

    /**
     * Inside the TimerTask, this refers to the task, so this method supplies the cell itself.
     */
    private PackLab getView(){
        return this;
    }
}
