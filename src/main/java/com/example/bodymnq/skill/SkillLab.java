/*
 * A square Android View for one skill slot. It draws a border and the wrapped skill name in the
 * skill's colour, and while the player's skill is cooling down it adds a translucent pie sector
 * with the remaining whole seconds on top. setId binds a skill and starts a Timer that polls the
 * cooldown every 50 ms after a 500 ms delay and posts redraws from its background thread. The
 * flags coolUpdate and timeShow are shared between that thread and drawTime to decide whether a
 * redraw is still needed once the cooldown has ended. A touch release reports the bound id, which
 * may be null, to the listener.
 */
package com.example.bodymnq.skill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.bodymnq.MyApp;
import com.example.bodymnq.attrs.AttrsUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SkillLab extends View {

    private Long id;
    private SkillListener.SkillLabListener listener;
    private float space;
    private float line;
    /**
     * Maximum number of text lines; it also divides the usable width to get the text size.
     */
    private int max;
    private float textSize;
    /**
     * Stroke width of the outline drawn behind the cooldown number.
     */
    private float textLine;
    private Paint paint;
    private boolean coolUpdate, timeShow;
    private Timer timer;

    public SkillLab(Context context, SkillListener.SkillLabListener listener) {
        super(context);
        init(listener);
    }

    public SkillLab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null);
    }

    public SkillLab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(null);
    }

    private void init(SkillListener.SkillLabListener listener) {
        space = 10;
        line = 3;
        max = 4;
        textLine = 9;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        coolUpdate = false;
        timeShow = false;

        // A null listener is replaced by a no-op so onTouchEvent can call it without a null check.
        this.listener = (Objects.isNull(listener)) ? l -> {} : listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Text size is the width left after both margins and three stroke widths, divided by max;
        // a 200 px width gives (200-20-9)/4 = 42.75.
        textSize = (size - space * 2 - line * 3) / max;
        paint.setTextSize(textSize);
        // Height is set equal to width, so the slot is always square.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
        drawTime(canvas);
    }

    private void drawText(Canvas canvas) {
        paint.setStrokeWidth(line);

        String text = Objects.isNull(id) ? "空" : SkillUnit.GetSkillName(id);

        // Splitting on "" yields one string per character, so wrapping works character by
        // character.
        String[] texts = text.split("");

        paint.setColor(Objects.isNull(id) ? Color.BLACK :  SkillUnit.GetColor(id));

        // The rect is inset by half the stroke so the border's outer edge sits exactly at the
        // margin.
        float ol = space - line / 2;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(ol, ol,
                getWidth() - ol, getHeight() - ol, paint);
        paint.setStyle(Paint.Style.FILL);

        StringBuilder t = new StringBuilder();
        List<String> list = new ArrayList<>();
        for(int i = 0; i < texts.length; ++i) {
            String text1 = texts[i];
            // Characters are added greedily. When the next one would overflow, the line is closed
            // and i is decremented so that character starts the next line. Once max-1 lines are
            // closed the loop stops, and the remainder in t becomes the last line at most,
            // dropping anything after it.
            if(paint.measureText(t.toString() + text1) > getWidth() - space * 2 - line * 3) {
                if(list.size() == max) {
                    t.delete(t.length() - 1, t.length());
                    t.append("...");
                    list.add(t.toString());
                    break;
                }
                if(list.size() == max - 1) break;
                list.add(t.toString());
                t.delete(0, t.length());
                --i;
                continue;
            }
            t.append(text1);
        }
        list.add(t.toString());

        // Baseline of the first line that centres the block vertically. With height 200, size
        // 42.75 and two lines, it is (200-85.5)/2+42.75 = 100.
        float H = (getHeight() - textSize * list.size()) / 2 + textSize;
        for(String text1 : list) {
            canvas.drawText(text1, (getWidth() - paint.measureText(text1)) / 2, H, paint);
            H += textSize;
        }
    }

    private void drawTime(Canvas canvas) {
        if(Objects.isNull(id)) return;
        long time = MyApp.playerAttack.skill.getCoolingSurplusTime(id);
        if(time <= 0) return;

        canvas.save();
        RectF rectF = new RectF(space, space,
                getWidth() - space, getHeight() - space);
        canvas.clipRect(rectF);
        paint.setColor(AttrsUnit.GetAttrsColorInt("技能冷却"));
        paint.setAlpha(100);
        // The sweep is the remaining fraction of the cooldown times 360 degrees, negative so the
        // sector runs counter-clockwise from the top. For example, 3000 ms left of 12000 gives -90
        // degrees. The oval is three times the view size so the clipped sector fills the whole
        // inner box.
        float a = -(float)time / MyApp.playerAttack.skill.getCoolingTime(id) * 360f;
        canvas.drawArc(-getWidth(), -getHeight(), getWidth() * 2, getHeight() * 2, -90, a, true, paint);

        // Alpha is restored because the same Paint is reused for the number and the next frame's
        // text.
        paint.setAlpha(0xff);
        canvas.restore();

        // Integer division shows whole seconds, so 2500 ms displays "2".
        String text = time/1000 + "";
        float l = (getWidth() - paint.measureText(text)) / 2;
        float h = (getHeight() + textSize) / 2;
        int color = SkillUnit.GetColor(id);

        //显示数字描边
        paint.setStrokeWidth(textLine);
        // The outline contrasts with the fill, black only when the skill colour is white. The
        // shadow is cleared afterwards so the fill pass is drawn without it.
        paint.setColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(8,0,0, Color.BLACK);
        canvas.drawText(text, l, h, paint);

        paint.setColor(color);
        paint.setShadowLayer(0,0,0,0);
        paint.setStyle(Paint.Style.FILL);
        //描边结束
        canvas.drawText(text, l, h, paint);

        // timeShow is set only when this draw happened while coolUpdate was false; the timer reads
        // it once cooling stops.
        timeShow = !coolUpdate;
    }

    public void setId(Long id) {
        this.id = id;
        // The previous slot's timer stops; so does this one when the view is removed.
        if(timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, which is why it redraws with postInvalidate
                // rather than invalidate.
                if(Objects.isNull(getParent())) return;
                // Polling does nothing while the view's third ancestor is GONE.
                if(((View) getParent().getParent().getParent()).getVisibility() == GONE) return;
                if(!MyApp.playerAttack.skill.isCooling(id)) {
                    if(timeShow) {
                        coolUpdate = true;
                        postInvalidate();
                    }
                    return;
                }
                coolUpdate = false;
                postInvalidate();
            }
        }, 500, 50);
        // Redraws immediately so the new skill shows before the first timer tick.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(timer != null) timer.cancel();
    }

    public void setListener(SkillListener.SkillLabListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) listener.onClick(id);
        // Returning true consumes every event, including ACTION_DOWN, so the ACTION_UP that
        // triggers onClick is delivered to this view.
        return true;
    }
}
