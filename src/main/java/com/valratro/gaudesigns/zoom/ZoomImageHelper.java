/*
 * Zooms an ImageView through two matrices. baseMatrix fits the drawable into the view and is
 * rebuilt by update on every layout change or scale-type change; zoomMatrix holds the user's zoom
 * and pan and is applied after it. Every touch goes to both a scale detector and a gesture
 * detector, and both change zoomMatrix. apply then joins the two matrices, corrects the edges, and
 * writes the result to the view.
 */
package com.valratro.gaudesigns.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/** Pinch and double-tap zoom (and drag while zoomed) of an ImageView through its image matrix. */
public class ZoomImageHelper {

    /**
     * Scales count from the fitted image, so 1 is the fit; zoom stays between 1 and 4, and a
     * double tap goes to 2.5.
     */
    private static final float MAX_SCALE = 4f, DOUBLE_TAP_SCALE = 2.5f;

    private ImageView imageView;
    /**
     * Only CENTER_INSIDE changes update's result; any other type fits like FIT_CENTER.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private Matrix baseMatrix = new Matrix();
    /**
     * Gets only uniform scales and translations, so its x scale value is the current zoom level.
     */
    private Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageHelper(ImageView imageView) {
        this.imageView = imageView;
        // Under other scale types ImageView builds its own draw matrix, so setImageMatrix would
        // have no effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin allows for float error; when zoomed in, the factor 1 / scale
                // brings the zoom back to exactly 1.
                zoom(getScale() > 1.01f ? 1f / getScale() : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // Scroll distances are the previous position minus the new one, hence the
                    // negation.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // Returning true keeps the whole gesture coming to both detectors.
                return true;
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // The first layout supplies the width that update needs.
                update();
            }
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    public void resetZoom() {
        zoomMatrix.reset();
        apply();
    }

    /** Fits the current drawable into the view again (after a new drawable or a new size). */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // Returns while the view has no width yet; the layout listener calls update again once it
        // has one.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || imageView.getWidth() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 540x960 drawable give 2, or 1 under CENTER_INSIDE, which
        // never enlarges; at 2 the drawable fills the view. zoomMatrix is kept, so the zoom
        // survives a refit.
        float scale = Math.min(imageView.getWidth() / dw, imageView.getHeight() / dh);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            scale = Math.min(scale, 1f);
        }
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((imageView.getWidth() - dw * scale) / 2, (imageView.getHeight() - dh * scale) / 2);
        apply();
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Example: at zoom 3 with factor 2, 6 is clamped to 4, and factor becomes 4 / 3 so the
        // post-scale lands on exactly 4.
        float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    // keeps the image centred when smaller than the view, else without gaps at the edges, and shows it
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = offset(rect.left, rect.right, imageView.getWidth());
        float dy = offset(rect.top, rect.bottom, imageView.getHeight());
        // The correction also goes into zoomMatrix, so the next gesture starts from the corrected
        // position.
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // A side that fits is centred: 100..500 in 1080 moves by 240 to 340..740. A larger side
        // shifts only to close a gap at its start or end.
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
