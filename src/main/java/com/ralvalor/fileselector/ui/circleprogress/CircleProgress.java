/*
 * Draws a download ring: a gray full circle, a blue arc for the done part and the percent text
 * centered. setPercent clamps its value and invalidates, so the next onDraw uses it.
 */
package com.ralvalor.fileselector.ui.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度：灰色圆环上画出已完成的弧，中间显示百分比
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param percent 0 到 100
     */
    public void setPercent(int percent) {
        // Out-of-range values are clamped: 150 shows 100% and -5 shows 0%.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 3 * density;
        // The radius is inset by one stroke width so the ring stays inside the view; 3 dp at
        // density 2 is 6 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(0xFF1E88E5);
        // The arc starts at the top (-90°) and grows clockwise by 3.6° per percent: 25% gives 90°.
        canvas.drawArc(oval, -90, percent * 3.6f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of ascent plus descent centers the text vertically at cy.
        canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
