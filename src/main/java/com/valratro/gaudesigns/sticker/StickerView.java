/*
 * Draws one bitmap through a single matrix that every gesture edits in place. On ACTION_DOWN,
 * corners() maps the bitmap's corners to view coordinates and a hit test picks the mode;
 * ACTION_MOVE then changes the matrix by mode, and onDraw uses the same corners for the frame.
 * lastX and lastY carry the previous touch between events. The first placement needs both a bitmap
 * and a measured size, so it runs from setBitmap or from the first onSizeChanged, whichever comes
 * second.
 */
package com.valratro.gaudesigns.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker bitmap over the whole parent: one finger moves it, two fingers or the bottom-right corner scale it.
 * While in edit it shows a frame, the delete corner (top-left) and the resize corner (bottom-right).
 */
public class StickerView extends View {

    /**
     * ACTION_DOWN or a second finger sets the mode; any finger lifted, or a cancel, sets it back
     * to NONE.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, RESIZE = 3;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    /**
     * Snapshot of the matrix when the second finger lands; each pinch move starts again from it.
     */
    private Matrix savedMatrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the drawn corner circles and also their touch radius; for example, density 2 gives
     * 28 px.
     */
    private float cornerRadius;
    private boolean inEdit;
    private int mode = NONE;
    /**
     * lastX and lastY are the previous event's first-pointer position, the base for drag and
     * resize deltas; midX and midY stay fixed for a whole pinch.
     */
    private float lastX, lastY, startDistance, midX, midY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        cornerRadius = 14 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the width is 0, so nothing is placed here and onSizeChanged places the
        // bitmap later; after layout, a new bitmap replaces any earlier moves or scaling.
        placeInCentre(getWidth(), getHeight());
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first real size places the sticker, so later size changes keep the user's
        // transform.
        if (oldw == 0 && oldh == 0) {
            placeInCentre(w, h);
        }
    }

    // the sticker starts at half the view's smaller side, in the middle
    private void placeInCentre(int w, int h) {
        if (bitmap == null || w == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 400x200 bitmap give 540 / 400 = 1.35, a 540x270 sticker,
        // shifted by (270, 825).
        float scale = Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
    }

    /** Corners of the bitmap on the view: top-left, top-right, bottom-right, bottom-left (x, y pairs). */
    private float[] corners() {
        // The order matters: c[0],c[1] is the delete corner and c[4],c[5] the resize corner, in
        // both drawing and touch.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] c = corners();
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // The modulo closes the frame, because the last corner joins back to the first.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], cornerRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], cornerRadius, paint);
            paint.setColor(Color.WHITE);
            float d = cornerRadius / 2;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, paint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, paint);
            canvas.drawLine(c[4] - d, c[5] - d, c[4] + d, c[5] + d, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete corner is tested before resize and drag, so a touch there deletes
                // even inside the bitmap; the mode is left unchanged.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= cornerRadius) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= cornerRadius) {
                    mode = RESIZE;
                } else if (contains(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false on ACTION_DOWN means the rest of this gesture is not sent to
                    // this view.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onSelected(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger changes nothing.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    startDistance = distance(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    savedMatrix.set(matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    float[] r = corners();
                    // The midpoint of the top-left to bottom-right diagonal is the bitmap's centre
                    // under any affine matrix. The scale is the finger's new distance from the
                    // centre over its old one: 100 px to 120 px gives 1.2.
                    float cx = (r[0] + r[4]) / 2, cy = (r[1] + r[5]) / 2;
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    matrix.postScale(scale, scale, cx, cy);
                } else if (mode == PINCH && event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = distance(event) / startDistance;
                    // Resetting to the snapshot makes the scale relative to the pinch start: 200
                    // px growing to 300 px gives 1.5 times the start size, not a product of every
                    // step.
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After one finger of a pinch lifts, the other does not drag until a new
                // ACTION_DOWN.
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse tests it in bitmap coordinates, so the test
        // still holds after moving and scaling.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * onDelete is called on a delete-corner touch; onSelected is called on every ACTION_DOWN that
     * starts a drag or a resize.
     */
    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView stickerView);
    }
}
