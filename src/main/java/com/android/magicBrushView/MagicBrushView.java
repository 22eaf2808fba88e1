/*
 * Keeps a list of strokes, each holding the brush bitmap it was started with and the centre points
 * where that bitmap is stamped. Touches add strokes and points, onDraw redraws them all, and undo
 * or clear drops strokes.
 */
package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** Stamps the chosen brush bitmap along the finger's path, one stroke per touch. */
public class MagicBrushView extends View {

    public boolean drawingDisabled;

    private Bitmap brush;
    private ArrayList<Stroke> strokes = new ArrayList<>();

    public MagicBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagicBrushRes(Bitmap brush) {
        this.brush = brush;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unclaimed, so no move events follow while drawing is
        // off or no brush is set.
        if (drawingDisabled || brush == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each stroke keeps its own bitmap, so changing the brush affects only strokes begun
            // afterwards.
            Stroke stroke = new Stroke(brush);
            stroke.stamps.add(new PointF(x, y));
            strokes.add(stroke);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Stroke stroke = strokes.get(strokes.size() - 1);
            float spacing = Math.max(1, stroke.brush.getWidth() / 2f);
            PointF last = stroke.stamps.get(stroke.stamps.size() - 1);
            float distance = (float) Math.hypot(x - last.x, y - last.y);
            // Stamps go from the last stamp toward the finger, one every spacing pixels. The
            // remainder carries over because the next move measures from the last stamp: a 40 px
            // brush gives a spacing of 20, so a move from (0,0) to (50,0) adds (20,0) and (40,0).
            for (float d = spacing; d <= distance; d += spacing) {
                stroke.stamps.add(new PointF(last.x + (x - last.x) * d / distance, last.y + (y - last.y) * d / distance));
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            for (PointF p : stroke.stamps) {
                canvas.drawBitmap(stroke.brush, p.x - stroke.brush.getWidth() / 2f, p.y - stroke.brush.getHeight() / 2f, null);
            }
        }
    }

    private static class Stroke {
        Bitmap brush;
        ArrayList<PointF> stamps = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }
}
