/*
 * View for one battle unit on the map grid: it draws the name colored by role or death, a health
 * bar from current over max, effect labels, and a text tip for one second after showTip. getHurt
 * feeds damage into the attributes and hands units at zero health to Battle.Death. The constructor
 * links the data back to this view, and Battle relies on that link right after creating it.
 */
package com.example.bodymnq.attack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.example.bodymnq.BigDecimalUnit;
import com.example.bodymnq.Unit;
import com.example.bodymnq.attrs.AttrsUnit;
import com.example.bodymnq.effect.EffectUnit;

/**
 * 地图上的战斗单位:名字、气血条、效果标签与飘字
 */
public class AttackLab extends View {
    private final AttackData data;
    /**
     * Set each step by Battle.Act; null when no target was found.
     */
    private AttackData target;
    private final Paint paint = new Paint();
    private String tip;
    private int tipColor;
    private long tipTime;

    public AttackLab(Context context, AttackData data) {
        super(context);
        this.data = data;
        data.lab = this;
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    //当前目标
    public AttackData AttackTarget() {
        return target;
    }

    public void setTarget(AttackData target) {
        this.target = target;
    }

    public void showTip(String text, int color) {
        tip = text;
        tipColor = color;
        // Uses uptimeMillis, which ignores wall-clock changes, for the one-second window in
        // onDraw; postInvalidate lets this be called off the UI thread.
        tipTime = SystemClock.uptimeMillis();
        postInvalidate();
    }

    //受到伤害,气血为 0 时死亡
    public void getHurt(String value, int color) {
        // Dead units take no damage, so hits after Battle.Death sets DEATH are ignored.
        if (data.model == AttackUnit.AttackModel.DEATH) return;
        AttrsUnit.SetAttackAttrsValue("气血", data, AttrsUnit.AttackAttrsValueType.Now, value, Unit.ComFlag.Sub);
        showTip("-" + AttrsUnit.GetNumberShow(value), color);
        // Zero counts as dead, as do negative values.
        if (BigDecimalUnit.compare(data.health.getNow(), "0") <= 0) Battle.Death(data);
    }

    //按格子放到地图上,y 越大越靠上
    public void setLayout() {
        View map = (View) getParent();
        // Needs the parent map already laid out; before that getWidth() is 0 and the cell has no
        // size.
        int w = map.getWidth() / AttackUnit.X, h = map.getHeight() / AttackUnit.Y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = data.p.x * w;
        // Rows are flipped: y = 0 gets a top margin of (Y-1)*h, which is the bottom row.
        params.topMargin = (AttackUnit.Y - 1 - data.p.y) * h;
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything scales from the view height: text is a quarter of it, and rows sit at
        // multiples of textSize.
        float w = getWidth(), h = getHeight(), textSize = h / 4;
        boolean death = data.model == AttackUnit.AttackModel.DEATH;
        paint.setTextSize(textSize);
        paint.setColor(death ? Color.GRAY : data.role == AttackUnit.Role.MONSTER ? Color.RED : Color.GREEN);
        canvas.drawText(data.name, (w - paint.measureText(data.name)) / 2, textSize, paint);
        //气血条
        float ratio = Float.parseFloat(BigDecimalUnit.div10(data.health.getNow(), data.health.getMax()));
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(2, textSize * 1.3f, w - 2, textSize * 1.8f, paint);
        paint.setColor(Color.RED);
        canvas.drawRect(2, textSize * 1.3f, 2 + (w - 4) * ratio, textSize * 1.8f, paint);
        //效果标签
        float x = 2;
        for (String[] effect : EffectUnit.EffectShowStr(data)) {
            paint.setColor(Color.parseColor(effect[1]));
            canvas.drawText(effect[0], x, textSize * 2.9f, paint);
            x += paint.measureText(effect[0]) + 2;
        }
        // The tip disappears only on a redraw after 1000 ms; Battle.Tick invalidates every
        // TickTime.
        if (tip != null && SystemClock.uptimeMillis() - tipTime < 1000) {
            paint.setColor(tipColor);
            canvas.drawText(tip, (w - paint.measureText(tip)) / 2, h - 4, paint);
        }
    }
}
