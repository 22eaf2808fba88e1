/*
 * Loads the picture named by the "image_uri" extra through BitmapResizer, shows it in a CropView
 * inside the crop container, and when the done button is pressed writes the framed part as a
 * quality-100 JPEG into app-private storage, returning its absolute path under "cropp_path" with
 * RESULT_OK. CropView keeps two rectangles in view coordinates: image, where the bitmap is drawn,
 * and frame, the selection. Touch handling keeps frame inside image and at least two grips wide
 * and tall, and crop() maps frame back to bitmap pixels. A failed load shows a message and
 * finishes before any view or listener is set up.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.common.BitmapResizer;
import com.valratro.gaudesigns.common.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;

// Crops the picture given as "image_uri" to a frame the user moves and resizes; back cancels
public class CropActivity extends Activity {
    /**
     * Assigned in onCreate before the done listener is registered, so saveCrop never runs while it
     * is null.
     */
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // The action bar can be absent under some themes, hence the null check before hiding it.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        String path = getIntent().getStringExtra("image_uri");
        // A missing extra skips loading; a null path and a failed load both end up in the same
        // message-and-finish branch.
        Bitmap bitmap = path == null ? null : BitmapResizer.getInstance().loadScaledBitmap(this, path);
        if (bitmap == null) {
            Toast.makeText(this, R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps a null bitmap from reaching CropView, whose measurements divide
            // by the bitmap's size.
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        try {
            // The name is fixed, so each successful crop overwrites the previous file.
            File file = new File(getFilesDir(), "cropped_image.jpg");
            // try-with-resources closes the stream before the path is handed back, so the caller
            // gets a complete file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropView.crop().compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The caller reads the result path under this exact key.
            setResult(RESULT_OK, new Intent().putExtra("cropp_path", file.getAbsolutePath()));
            finish();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            Toast.makeText(this, R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
        }
    }

    // The picture fitted to the view, with the crop frame drawn over it
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint();
        /**
         * Touch tolerance in pixels. The outline stroke is an eighth of it, and twice it is the
         * smallest side the frame may have.
         */
        private final float grip;
        // Edges being dragged: 1 left, 2 top, 4 right, 8 bottom; 15 moves the whole frame
        private int edges;
        /**
         * Previous touch point; each move is applied as the difference from it.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            // 24dp in pixels. At density 2.0 this gives a grip of 48px, a 6px stroke and a 96px
            // minimum side.
            grip = 24 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(grip / 8);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole bitmap into the view. For example, a 1080x1920 view and a 2000x1000
            // bitmap give scale min(0.54, 1.92) = 0.54, a drawn size of 1080x540, and image (0,
            // 690, 1080, 1230).
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
            image.set((w - width) / 2, (h - height) / 2, (w + width) / 2, (h + height) / 2);
            frame.set(image);
            // The starting frame covers the middle three quarters. In the example it is inset by
            // 135 and 67.5, giving (135, 757.5, 945, 1162.5). Every size change resets the
            // selection.
            frame.inset(width / 8, height / 8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rectangle draws the whole bitmap scaled into image.
            canvas.drawBitmap(bitmap, null, image, null);
            canvas.save();
            // The DIFFERENCE clip limits the dim overlay to everything outside frame. save/restore
            // lifts the clip again, so the outline is drawn in full.
            canvas.clipRect(frame, Region.Op.DIFFERENCE);
            canvas.drawColor(0x88000000);
            canvas.restore();
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            // The dragged edges are chosen once, on the down event; later moves reuse them until
            // the next down.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edges = 0;
                // A touch counts if it lands inside the frame or within one grip of its border.
                // Otherwise edges stays 0 and the moves that follow are ignored.
                if (x > frame.left - grip && x < frame.right + grip && y > frame.top - grip && y < frame.bottom + grip) {
                    // Left is tested before right and top before bottom, so a narrow frame favours
                    // left and top. With grip 48, a touch 5px inside the top-left corner gives 1|2
                    // = 3, a corner drag. A touch inside the frame but away from every edge gives
                    // 0, which becomes 15 and moves the whole frame.
                    edges = (Math.abs(x - frame.left) < grip ? 1 : Math.abs(x - frame.right) < grip ? 4 : 0)
                            | (Math.abs(y - frame.top) < grip ? 2 : Math.abs(y - frame.bottom) < grip ? 8 : 0);
                    if (edges == 0) {
                        edges = 15;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && edges != 0) {
                // lastX and lastY are updated after every event, including the down, so the first
                // move's delta is measured from the down point.
                float dx = x - lastX, dy = y - lastY;
                if (edges == 15) {
                    // Each delta is clamped between how far the frame may go left or up (zero or
                    // negative) and right or down (zero or positive). The frame slides to the
                    // image border and stops there without changing size.
                    frame.offset(Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx)),
                            Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy)));
                } else {
                    float min = 2 * grip;
                    // Each dragged edge stays inside image and at least min from the opposite
                    // edge. With right at 500 and min 96, left can go no further right than 404.
                    if ((edges & 1) != 0) frame.left = Math.max(image.left, Math.min(frame.right - min, frame.left + dx));
                    if ((edges & 4) != 0) frame.right = Math.min(image.right, Math.max(frame.left + min, frame.right + dx));
                    if ((edges & 2) != 0) frame.top = Math.max(image.top, Math.min(frame.bottom - min, frame.top + dy));
                    if ((edges & 8) != 0) frame.bottom = Math.min(image.bottom, Math.max(frame.top + min, frame.bottom + dy));
                }
                invalidate();
            }
            lastX = x;
            lastY = y;
            // Consuming every event, including ones outside the frame, keeps the move events of
            // the gesture coming to this view.
            return true;
        }

        // The framed part in the bitmap's own pixels
        Bitmap crop() {
            // Converts view distances to bitmap pixels. The width ratio serves both axes because
            // the fit keeps the aspect ratio: in the example, 2000 / 1080 ≈ 1.852.
            float scale = bitmap.getWidth() / image.width();
            // In the example, left = 135 × 1.852 = 250 and top = 67.5 × 1.852 = 125, truncated to
            // int.
            int left = (int) ((frame.left - image.left) * scale), top = (int) ((frame.top - image.top) * scale);
            // Width and height are capped at what remains past left and top, so rounding cannot
            // reach beyond the bitmap. In the example they are round(810 × 1.852) = 1500 and
            // round(405 × 1.852) = 750.
            return Bitmap.createBitmap(bitmap, left, top, Math.min(bitmap.getWidth() - left, Math.round(frame.width() * scale)),
                    Math.min(bitmap.getHeight() - top, Math.round(frame.height() * scale)));
        }
    }
}
