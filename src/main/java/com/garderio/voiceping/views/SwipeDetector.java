package com.garderio.voiceping.views;

import android.view.View;

/**
 * Locates a raw screen point against a view's on-screen bounds.
 */
public class SwipeDetector {

    public static boolean isInside(View v, float x, float y) {
        return positionOfView(v, x, y) == 0;
    }

    /**
     * 0 inside, 1 above, 2 below, 3 left, 4 right, 5 above left, 6 above right, 7 below left,
     * 8 below right.
     */
    public static int positionOfView(View v, float x, float y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getWidth();
        int bottom = top + v.getHeight();

        if (y < top) {
            return x < left ? 5 : x > right ? 6 : 1;
        } else if (y > bottom) {
            return x < left ? 7 : x > right ? 8 : 2;
        }
        return x < left ? 3 : x > right ? 4 : 0;
    }
}
