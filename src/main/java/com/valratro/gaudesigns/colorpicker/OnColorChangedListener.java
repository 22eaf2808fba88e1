/*
 * Told the new colour each time a touch on the picker ends.
 */
package com.valratro.gaudesigns.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
