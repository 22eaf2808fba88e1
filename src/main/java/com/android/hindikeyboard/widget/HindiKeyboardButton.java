/*
 * A Button whose width and height can be set in pixels at run time.
 */
package com.android.hindikeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/** A key of the Hindi keyboard. */
public class HindiKeyboardButton extends Button {

    public HindiKeyboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The button must already have layout params, as given by a parent, or this throws;
     * requestLayout applies the new size.
     */
    public void setKeySize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        requestLayout();
    }
}
