/*
 * A horizontal tab bar drawn on a canvas. An XML model attribute picks one of three fixed
 * four-label sets and its colours. onMeasure sizes the text from the width, and onDraw lays the
 * labels out left to right while recording one hit rectangle per label in points. onTouchEvent
 * matches a lifted finger against those rectangles, updates the selected index and reports the
 * choice through the MenuListener, so taps only register after a first draw.
 */
package com.example.bodymnq.view;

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

import androidx.annotation.Nullable;

import com.example.bodymnq.R;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attack.AttackListener;

import java.util.ArrayList;

public class Menu extends View {
    /**
     * Values of the model attribute read in init; they choose the label set, the colours and the
     * drawing routine.
     */
    private static final int ATTACK=0;
    private static final int PACK=1;
    private static final int BODY=2;
    private AttackListener.MenuListener listener;
    private String[] menuList;
    private int model;
    private Paint paint;
    private int color,selectColor;
    private float textSize;
    private float space;//两组item间间隔
    private int index;//当前选中值的索引
    /**
     * Hit rectangles rebuilt on every draw in menuList order, so entry i belongs to label i.
     */
    private ArrayList<RectF> points;
    /**
     * Every constructor passes a null listener to init, so the menu starts with a do-nothing
     * listener until setListener is called.
     */
    public Menu(Context context) {
        super(context);
        init(null,null);
    }

    public Menu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(null,attrs);
    }

    public Menu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(null,attrs);
    }

    public Menu(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(null,attrs);
    }
    private void init(AttackListener.MenuListener listener, @Nullable AttributeSet attr){
        // The model defaults to ATTACK when the view is built without attributes or without that
        // attribute.
        TypedArray typedArray=getContext().obtainStyledAttributes(attr, R.styleable.Menu);
        model=typedArray.getInt(R.styleable.Menu_model,ATTACK);
        typedArray.recycle();
        switch (model){
            case BODY:
                color= Color.WHITE;
                selectColor= Color.BLACK;
                menuList=new String[]{"器材","环境","贩卖机","详细"};
                break;
            case PACK:
                color= Color.WHITE;
                selectColor= Color.RED;
                menuList=new String[]{"全部","装备","道具","一键回收"};
                break;
            case ATTACK:
                color= Color.WHITE;
                selectColor= Color.RED;
                menuList=new String[]{"任务","地图","统计","设置"};
                break;
        }
        textSize=30;
        paint=new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        index=0;
        points=new ArrayList<>();
        space=30;
        this.listener=listener==null? (p1, p2) -> {/*暂无任何作为*/}:listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text size is one thirtieth of the given width, at least 30: width 1080 gives 36 and a
        // view height of 30+36=66, while width 600 gives 20, raised to 30.
        textSize=MeasureSpec.getSize(widthMeasureSpec)/2f/15f;
        textSize=Math.max(textSize,30);
        int height= (int) (space+textSize);
        paint.setTextSize(textSize);
        setMeasuredDimension(widthMeasureSpec,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared first so a redraw does not append a second set of rectangles behind the old
        // ones.
        points.clear();
        switch (model){
            case BODY:
                drawBody(canvas);
                break;
            case PACK:
            case ATTACK:
                drawAttackPack(canvas);
                break;
        }
    }

    /**
     * 攻击和背包界面的菜单栏是一个模型,只需要这么画
     * @param canvas 画布
     */
    private void drawAttackPack(Canvas canvas){
        float x=space;
        // Baseline that centres a block of textSize height: height 66 and text size 36 give y=51,
        // so the hit rectangle spans 15 to 51.
        float y=(getHeight()+textSize)/2;
        for (int i = 0; i < menuList.length; i++) {
            String str=menuList[i];
            float xout=paint.measureText(str);
            // Only the PACK model highlights the selected label; ATTACK draws every label in the
            // same colour.
            if(model==PACK)
                paint.setColor(i==index? selectColor:color);
            else
                paint.setColor(color);
            canvas.drawText(str,x,y,paint);
            points.add(new RectF(x,y-textSize,x+xout,y));
            x+=xout+space;
        }
    }
    /**
     * 身体界面的菜单栏
     * @param canvas 画布
     */
    private void drawBody(Canvas canvas){
        float x=space/2;
        float y=(getHeight()+textSize)/2;
        for (int i = 0; i < menuList.length; i++) {
            String str=menuList[i];
            float xout=paint.measureText(str);
            paint.setColor(color);
            // Each box reaches half a gap on either side of its text and the full view height, so
            // neighbouring boxes meet edge to edge along the bar.
            RectF rectF=new RectF(x-space/2,0,x+xout+space/2,getHeight());
            // The selected item gets a filled box in color with its text in selectColor.
            if(index==i){
                canvas.drawRect(rectF,paint);
                paint.setColor(selectColor);
            }
            canvas.drawText(str,x,y,paint);
            points.add(rectF);
            x+=xout+space;
        }
    }

    public void setListener(AttackListener.MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Label at the selected index, which stays 0 until a tap on another label changes it.
     */
    public String getItem(){
        return menuList[index];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                PointF pointF=new PointF(event.getX(),event.getY());
                boolean flag=false;
                for (int i = 0; i < points.size(); i++) {
                    // A tap on the label that is already selected is skipped here; the first other
                    // rectangle that Unit.PointCompare matches wins.
                    if(Unit.PointCompare(pointF,points.get(i))&&i!=index){
                        flag=true;
                        // The "一键回收" label is reported but never becomes the selected index, so
                        // the highlighted tab stays where it was.
                        if(!menuList[i].equals("一键回收")){
                            index=i;
                            listener.onSelect(i,menuList[i]);
                        }else listener.onSelect(i,menuList[i]);
                        invalidate();
                        break;
                    }
                }
                // In ATTACK mode, a tap that selected nothing new, including a tap on the current
                // label, reports the current label again.
                if(!flag&&model==ATTACK){
                    listener.onSelect(index,menuList[index]);//选中当前标签,可能在切换标签时进行一些更新操作
                }
                break;
        }
        // Every event is consumed so the view keeps receiving the gesture through ACTION_UP.
        return true;
    }
}
