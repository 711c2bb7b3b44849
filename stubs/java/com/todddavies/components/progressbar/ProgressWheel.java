// Stand-in for Todd Davies' ProgressWheel: a ring whose bar covers progress degrees out of 360.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rim.setColor(0xAADDDDDD);
        bar.setColor(0xAA000000);
        for (Paint p : new Paint[]{rim, bar}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(20);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void incrementProgress() {
        progress = progress >= 360 ? 0 : progress + 1;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = rim.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, rim);
        canvas.drawArc(bounds, -90, progress, false, bar);
    }
}
