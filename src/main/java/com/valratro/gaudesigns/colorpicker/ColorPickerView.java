/*
 * Computes each cell's colour from its row and column with colorAt, so drawing and touch use one
 * mapping. onMeasure keeps the view square, onDraw paints the grid and rings the cell that equals
 * selectedColor, and a touch release stores that cell's colour and tells the listener.
 */
package com.valratro.gaudesigns.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A square grid of density x density colours drawn as circles: hue across, light to dark down; a touch selects. */
public class ColorPickerView extends View {

    public enum WheelType {
        CIRCLE
    }

    private int density = 6;
    private int selectedColor;
    private OnColorChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        // Takes effect at the next draw or touch; nothing is invalidated here.
        this.density = density;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private int colorAt(int row, int column) {
        // t lies strictly between 0 and 1. Saturation rises to full by the middle row and
        // brightness falls after it, so with density 6 row 0 is pale (s 0.29, v 1) and row 5 is
        // dark (s 1, v 0.29), while the columns give hues 0, 60, up to 300.
        float t = (row + 1f) / (density + 1);
        return Color.HSVToColor(new float[]{360f * column / density, Math.min(1f, 2 * t), Math.min(1f, 2 - 2 * t)});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / density;
        for (int row = 0; row < density; row++) {
            for (int column = 0; column < density; column++) {
                float cx = (column + 0.5f) * cell, cy = (row + 0.5f) * cell;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorAt(row, column));
                canvas.drawCircle(cx, cy, cell * 0.38f, paint);
                // Only an exact match gets the ring, so an initial colour that is not on the grid
                // shows no ring.
                if (colorAt(row, column) == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(cell * 0.06f);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawCircle(cx, cy, cell * 0.46f, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (float) getWidth() / density;
        // Coordinates past an edge are clamped to the nearest cell.
        int column = Math.max(0, Math.min(density - 1, (int) (event.getX() / cell)));
        int row = Math.max(0, Math.min(density - 1, (int) (event.getY() / cell)));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectedColor = colorAt(row, column);
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
            invalidate();
        }
        // Claiming every event, the down event included, is what lets the release arrive.
        return true;
    }
}
