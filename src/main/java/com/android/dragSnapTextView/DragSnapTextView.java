/*
 * Hosts at most one TextView caption bar. settextandaddview replaces any existing bar with a new
 * one at the same offset, and a GestureDetector turns touches on the bar into vertical drags and
 * into edit and delete requests for the SnapTextListener. onTouchEvent passes gestures that start
 * off the bar to the views underneath, so the detector only sees gestures that began on the bar.
 */
package com.android.dragSnapTextView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A caption bar across the view that the finger drags up and down; tap asks to edit it, long press to delete it. */
public class DragSnapTextView extends FrameLayout {

    private SnapTextListener snapListener;
    private GestureDetector gestureDetector;

    public DragSnapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the detector report the scroll, tap and
                // long press that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                TextView bar = (TextView) getChildAt(0);
                // distanceY is the previous y minus the new one, so subtracting it follows the
                // finger, and the clamp keeps the bar inside the view. For example, with height
                // 1000, a bar of 100 at y 880 and a 50 px drag down, y becomes 930, which is
                // clamped to 900.
                bar.setY(Math.max(0, Math.min(getHeight() - bar.getHeight(), bar.getY() - distanceY)));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (snapListener != null) {
                    snapListener.onEditRequested((TextView) getChildAt(0));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (snapListener != null) {
                    snapListener.onDeleteRequested();
                }
            }
        });
    }

    /** Shows text in the caption bar (a new bar in the middle, or the present one where it was dragged). */
    public void settextandaddview(String text) {
        // The old bar's offset is read before removeAllViews so the new text appears where the old
        // bar was dragged; with no bar it starts at 0, the vertical centre.
        float translationY = getChildCount() > 0 ? getChildAt(0).getTranslationY() : 0;
        removeAllViews();
        TextView bar = new TextView(getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(0x99000000);
        // 8 dp converted to pixels, e.g. 16 px at density 2.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setTranslationY(translationY);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setSnapListener(SnapTextListener snapListener) {
        this.snapListener = snapListener;
    }

    public String getSnapText() {
        return getChildCount() > 0 ? ((TextView) getChildAt(0)).getText().toString() : "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touches outside the bar go to the views below
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && (getChildCount() == 0
                || event.getY() < getChildAt(0).getY() || event.getY() > getChildAt(0).getY() + getChildAt(0).getHeight())) {
            // Returning false for the down event leaves the whole gesture unclaimed, so none of
            // its later events reach this view.
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
