// Stand-in for the AnimatedDotsView library view: a row of dots lit one after another while animating.
package com.github.jalriria.adv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedDotsView extends View {
    private static final long BLINK_MS = 300;
    private static final int COUNT = 3, BLINKING = 0xFF4CAF50, NEUTRAL = 0xFFBDBDBD;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int lit = -1;
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % COUNT;
            invalidate();
            postDelayed(this, BLINK_MS);
        }
    };

    public AnimatedDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void startAnimation() {
        removeCallbacks(blink);
        post(blink);
    }

    public void stopAnimation() {
        removeCallbacks(blink);
        lit = -1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (COUNT * 3 * radius + getPaddingLeft() + getPaddingRight());
        int h = (int) (2 * radius + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 3 * radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(i == lit ? BLINKING : NEUTRAL);
            canvas.drawCircle(getPaddingLeft() + step * i + step / 2, y, radius, paint);
        }
    }
}
