/*
 * Receives the dialog, the chosen colour and an array of colours.
 */
package com.valratro.gaudesigns.colorpickerbuilder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
