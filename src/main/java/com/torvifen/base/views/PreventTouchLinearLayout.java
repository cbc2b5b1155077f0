/*
 * Lets a caller switch off touch input for all children of this LinearLayout through
 * setPreventTouch; the flag starts as false, so touches pass through until it is set.
 */
package com.torvifen.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PreventTouchLinearLayout extends LinearLayout {

    private boolean preventTouch;

    public PreventTouchLinearLayout(Context context) {
        super(context);
    }

    public PreventTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreventTouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPreventTouch(boolean preventTouch) {
        this.preventTouch = preventTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true steers each gesture away from the children to this layout's own touch
        // handling.
        return preventTouch;
    }
}
