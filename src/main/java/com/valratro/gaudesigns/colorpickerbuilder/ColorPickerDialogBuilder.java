/*
 * Wraps an AlertDialog.Builder whose view is a ColorPickerView. Each setter configures one of the
 * two and returns this for chaining, and build creates the dialog without showing it.
 */
package com.valratro.gaudesigns.colorpickerbuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valratro.gaudesigns.colorpicker.ColorPickerView;
import com.valratro.gaudesigns.colorpicker.OnColorChangedListener;

/** Builds an AlertDialog holding a ColorPickerView; the positive button hands back the chosen colour. */
public class ColorPickerDialogBuilder {

    private AlertDialog.Builder builder;
    private ColorPickerView pickerView;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
        builder.setView(pickerView);
    }

    /**
     * The constructor is private, so with is the way to start a chain.
     */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        // If the picker is never touched, the positive button returns this colour unchanged.
        pickerView.setSelectedColor(color);
        return this;
    }

    /** CIRCLE, the only wheel type, is how the picker draws its colours. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WheelType wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        // Fires on each touch release inside the picker, before any button is pressed.
        pickerView.setOnColorChangedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen colour is read when the button is pressed and passed both alone and
                // as the single element of the array.
                listener.onClick(dialog, pickerView.getSelectedColor(), new Integer[]{pickerView.getSelectedColor()});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Creates the dialog only; the caller must show it.
     */
    public AlertDialog build() {
        return builder.create();
    }
}
