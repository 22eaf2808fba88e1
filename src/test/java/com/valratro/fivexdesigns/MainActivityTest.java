/*
 * Drives the photo editor through its jobs with synthetic clicks and touches, then checks the
 * result by reading pixels back from rendered bitmaps. Native graphics mode makes those pixels
 * real, which the box, painted and selected helpers rely on. Every test enters through open(),
 * which hands the editor a solid green 100 x 50 picture, so green pixels locate the text sticker.
 * Moving between screens follows one order: click, take the started activity with next, act in it,
 * then hand its result back with returnResult and a request code. Several tests call home() first,
 * so that the configured list entries exist.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fivex.name.on.photo.R;
import com.google.gson.JsonObject;
import com.valratro.gaudesigns.colorpicker.ColorPickerView;
import com.valratro.gaudesigns.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The photo editor's jobs, each through MainActivity started as the app starts it, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {

    @Test
    public void textStickerIsMovedScaledSelectedAndDeletedAndAddTextAddsAnother() throws Exception {
        // The editor starts with one sticker, built from the picture passed in open(), and the
        // test expects it selected.
        MainActivity main = open();
        ViewGroup stickers = main.findViewById(R.id.lay_sticker_edit);
        assertEquals(1, stickers.getChildCount());
        View first = stickers.getChildAt(0);
        assertTrue(selected(first));

        // b0 bounds the green text pixels. Dragging from its centre by (30, 20) should shift the
        // box by the same amount, within one pixel.
        Rect b0 = box(shot(first), Color.GREEN);
        drag(first, b0.centerX(), b0.centerY(), b0.centerX() + 30, b0.centerY() + 20);
        Rect b1 = box(shot(first), Color.GREEN);
        assertEquals(b0.left + 30, b1.left, 1);
        assertEquals(b0.top + 20, b1.top, 1);
        // Dragging from the bottom-right corner resizes instead of moves: 40 px wider should give
        // well over 20 px more width.
        drag(first, b1.right, b1.bottom, b1.right + 40, b1.bottom + 20);
        Rect b2 = box(shot(first), Color.GREEN);
        assertTrue(b2.width() > b1.width() + 20);

        // Adding text passes through three screens: type choice, then text entry, then the text
        // styling screen. Each result is returned to the screen that started it.
        main.findViewById(R.id.lay_add_text).performClick();
        ShayariTypeDialogActivity type = next(main, ShayariTypeDialogActivity.class);
        type.findViewById(R.id.lyNameEng).performClick();
        EditTextDialogActivity edit = next(type, EditTextDialogActivity.class);
        AlertDialog input = dialogWith(EditText.class);
        ((EditText) input.findViewById(R.id.edt_comment)).setText("Hello");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The numbers given to returnResult are the request codes each caller is expected to
        // match.
        returnResult(type, edit, 555);
        returnResult(main, type, 888);
        TextActivity text = next(main, TextActivity.class);
        // Storage is granted before Done, because the styling screen's Done is expected to write
        // the new text picture.
        grantStorage();
        text.findViewById(R.id.btn_done).performClick();
        returnResult(main, text, 444);
        assertEquals(2, stickers.getChildCount());
        View second = stickers.getChildAt(1);
        // A newly added sticker takes the selection and the earlier one loses it.
        assertTrue(selected(second) && !selected(first));

        // A drag with equal start and end acts as a tap. At the first sticker's centre it selects
        // that sticker again.
        drag(first, b2.centerX(), b2.centerY(), b2.centerX(), b2.centerY());
        assertTrue(selected(first) && !selected(second));
        // A tap on the top-left corner of the selected sticker removes it. The remaining child
        // must be the same second sticker object, not a rebuilt one.
        drag(first, b2.left, b2.top, b2.left, b2.top);
        assertEquals(1, stickers.getChildCount());
        assertSame(second, stickers.getChildAt(0));
    }

    @Test
    public void stickerListAddsTheTappedSticker() throws Exception {
        home(); // the app's start keeps the configuration (its meta_data lists)
        MainActivity main = open();
        main.findViewById(R.id.lay_main_sticker).performClick();
        View list = main.findViewById(R.id.list_sticker);
        // Eight fixed entries plus the three configured ones, so index 8 is the first entry from
        // the configuration.
        assertEquals(8 + 3, itemCount(list));
        item(list, 8).performClick();
        ViewGroup stickers = main.findViewById(R.id.lay_sticker_edit);
        // Adding the sticker happens asynchronously, so the test polls for the second child before
        // checking selection.
        waitFor(() -> stickers.getChildCount() == 2);
        idle();
        assertTrue(selected(stickers.getChildAt(1)) && !selected(stickers.getChildAt(0)));
    }

    @Test
    public void backgroundFromListAndColourIsFlippedAndBlurred() throws Exception {
        // a round picture (clear corners) among the configuration's backgrounds
        JsonObject meta = server.config().getAsJsonObject("meta_data");
        // A 64 x 64 picture with clear corners is added, so index 11 in the background list is
        // this appended entry. Its clear corners let the flip and blur checks read alpha.
        meta.getAsJsonArray("background").add("http://www.relationshipsquote.co.in/image/64x64/sticker_sun/8b3962c7cc05.jpg");
        home(); // the app's start keeps the configuration (its meta_data lists)
        MainActivity main = open();
        ImageView bg = main.findViewById(R.id.img_bg);

        main.findViewById(R.id.lay_bg_color).performClick();
        AlertDialog colours = dialogWith(ColorPickerView.class);
        View picker = find(colours.getWindow().getDecorView(), ColorPickerView.class);
        // The picker is treated as a six-column grid of square cells. (cell / 2, cell * 2.5) is
        // the centre of the first column, third row, which the test expects to be pure red.
        float cell = picker.getWidth() / 6f;
        drag(picker, cell / 2, cell * 2.5f, cell / 2, cell * 2.5f);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int red = bitmap(bg).getPixel(160, 160);
        // The check allows a red of 255 with equal, small green and blue, rather than requiring
        // exactly 0xFFFF0000.
        assertTrue(Color.red(red) == 255 && Color.green(red) == Color.blue(red) && Color.green(red) < 40);

        main.findViewById(R.id.lay_change_background).performClick();
        View list = main.findViewById(R.id.list_background);
        assertEquals(8 + 4, itemCount(list));
        item(list, 11).performClick();
        // Loading is asynchronous. The width switching to 64 marks that the new picture has
        // replaced the colour.
        waitFor(() -> bitmap(bg).getWidth() == 64);
        Bitmap shown = bitmap(bg);
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));

        main.findViewById(R.id.lay_main_flip).performClick();
        // Flipping mirrors x as 63 - x across the 64-pixel width, so old pixel 47 lands at 16.
        assertEquals(shown.getPixel(47, 32), bitmap(bg).getPixel(16, 32));
        // The second check requires the picture to differ at x = 16 and x = 47, so that the flip
        // is visible.
        assertNotEquals(shown.getPixel(16, 32), bitmap(bg).getPixel(16, 32));

        main.findViewById(R.id.lay_photo_blur).performClick();
        idle();
        View seekBar = main.findViewById(R.id.seek_bar_blur);
        // A tap at the seek bar's far right sets the strongest blur. The previously clear corner
        // (alpha 0) then gains alpha from the spread colour.
        drag(seekBar, seekBar.getWidth() - 1, seekBar.getHeight() / 2f, seekBar.getWidth() - 1, seekBar.getHeight() / 2f);
        assertTrue(Color.alpha(bitmap(bg).getPixel(0, 0)) > 0);
    }

    @Test
    public void filtersListTwentyAndApplyTheChosenOne() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.lay_change_background).performClick();
        // Entry 0 is expected to be the bundled 200-pixel-wide asset decoded below, giving a known
        // reference pixel.
        item(main.findViewById(R.id.list_background), 0).performClick();
        ImageView bg = main.findViewById(R.id.img_bg);
        waitFor(() -> bitmap(bg).getWidth() == 200);
        int photo = BitmapFactory.decodeStream(main.getAssets().open("Background/background_1.png")).getPixel(100, 100);

        main.findViewById(R.id.lay_photo_filter).performClick();
        View list = main.findViewById(R.id.list_filters);
        assertEquals(20, itemCount(list));
        item(list, 8).performClick();
        // XOR with 0xFFFFFF flips the red, green and blue bits but keeps alpha, so filter 8 is
        // expected to invert the colour.
        waitFor(() -> bitmap(bg).getPixel(100, 100) == (photo ^ 0xFFFFFF));
        item(list, 1).performClick();
        // Waiting only for the inverted value to go away; the grey check follows once any other
        // value has been drawn.
        waitFor(() -> bitmap(bg).getPixel(100, 100) != (photo ^ 0xFFFFFF));
        int gray = bitmap(bg).getPixel(100, 100);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        item(list, 0).performClick();
        // Filter 0 must give back the exact original pixel.
        waitFor(() -> bitmap(bg).getPixel(100, 100) == photo);
    }

    @Test
    public void borderListFramesThePicture() throws Exception {
        home(); // the app's start keeps the configuration (its meta_data lists)
        MainActivity main = open();
        View frame = main.findViewById(R.id.frm_main);
        Bitmap before = shot(frame);
        main.findViewById(R.id.lay_main_border).performClick();
        View list = main.findViewById(R.id.list_border);
        // Six fixed borders plus three configured ones; index 6 is the first configured border.
        assertEquals(6 + 3, itemCount(list));
        item(list, 6).performClick();
        // The border is drawn as the frame's foreground, so a non-null foreground means the border
        // has loaded.
        waitFor(() -> frame.getForeground() != null);
        Bitmap after = shot(frame);
        int x = frame.getWidth() / 2, y = frame.getHeight() / 2;
        // The centre must stay untouched while the pixel one column in from the left edge changes,
        // showing the border frames the picture without covering it.
        assertEquals(before.getPixel(x, y), after.getPixel(x, y));
        assertNotEquals(before.getPixel(1, y), after.getPixel(1, y));
    }

    @Test
    public void magicBrushDrawsUndoesAndClears() throws Exception {
        MainActivity main = open();
        View frame = main.findViewById(R.id.frm_main);
        View brushes = main.findViewById(R.id.magic_brush_view);
        main.findViewById(R.id.lay_main_magic_brush).performClick();
        View list = main.findViewById(R.id.list_brush);
        assertEquals(20, itemCount(list));
        item(list, 0).performClick();
        // Choosing a brush finishes asynchronously; a second of main-looper time lets it settle
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Two horizontal strokes at y = 30 and y = 130 are drawn on the frame, not on the brush
        // view, so touches must reach the brush view through the frame.
        drag(frame, 30, 30, 200, 30);
        drag(frame, 30, 130, 200, 130);
        Rect both = painted(shot(brushes));
        // The painted area spreads past the stroke ends in every direction (brush width), so the
        // bounds must pass 30 and 200 on x and 30 and 130 on y.
        assertTrue(both.left < 30 && both.right > 200 && both.top < 30 && both.bottom > 130);
        main.findViewById(R.id.img_brush_undo).performClick();
        // Undo removes only the latest stroke, so nothing should remain near y = 130: the bottom
        // drops below 80.
        assertTrue(painted(shot(brushes)).bottom < 80);
        main.findViewById(R.id.img_brush_delete).performClick();
        // Clearing leaves no non-transparent pixel, so box returns null.
        assertNull(painted(shot(brushes)));
    }

    @Test
    public void snapTextAsksOneLineShowsItEditsOnTapAndDeletesOnLongPress() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.lay_photo_snap_text).performClick();
        EditTextDialogActivity edit = next(main, EditTextDialogActivity.class);
        AlertDialog input = dialogWith(EditText.class);
        EditText field = input.findViewById(R.id.edt_comment);
        // Snap text is limited to a single line.
        assertEquals(1, field.getMaxLines());
        field.setText("Happy Birthday");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnResult(main, edit, 555);
        ViewGroup snap = main.findViewById(R.id.drag_snap_txt_view);
        assertEquals(View.VISIBLE, snap.getVisibility());
        idle();
        TextView bar = (TextView) snap.getChildAt(0);
        assertEquals("Happy Birthday", bar.getText().toString());

        View frame = main.findViewById(R.id.frm_main);
        // The tap targets the bar's vertical centre at x = 20, dispatched to the frame so that the
        // frame's touch routing is what gets tested.
        float y = bar.getY() + bar.getHeight() / 2f;
        drag(frame, 20, y, 20, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap on the bar reopens the text entry with the current text in the "edit_text" extra.
        assertEquals("Happy Birthday", shadowOf(main).getNextStartedActivity().getStringExtra("edit_text"));

        // A long press is a DOWN and an UP sharing one down time, with a second of looper time
        // between them so the long-press timeout fires.
        long down = SystemClock.uptimeMillis();
        touch(frame, down, MotionEvent.ACTION_DOWN, 20, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(frame, down, MotionEvent.ACTION_UP, 20, y);
        // The long press shows a confirmation; accepting it hides the bar and empties its
        // container.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.INVISIBLE, snap.getVisibility());
        assertEquals(0, snap.getChildCount());
    }

    @Test
    public void changePhotoAsksStoragePicksCropsAndUsesIt() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.lay_change_photo).performClick();
        // Without storage permission, the first click only requests it, and no picker intent is
        // started.
        assertEquals(Constants.requestCodeStoragePermission, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());
        grantStorage();
        // The result arrays are empty, so the picker opening afterwards rests on the permission
        // granted just before.
        main.onRequestPermissionsResult(Constants.requestCodeStoragePermission, new String[0], new int[0]);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // a 200 x 100 photo: blue left quarter, yellow rest
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Yellow everywhere, then the clip limits drawColor to x 0..49, giving a blue left
        // quarter.
        photo.eraseColor(Color.YELLOW);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 50, 100);
        canvas.drawColor(Color.BLUE);
        File jpg = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Quality 100 keeps the JPEG colours close enough for the later threshold checks on
            // red and blue.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The picked photo is handed back as a file Uri, standing for what a gallery would return.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        idle();
        CropActivity crop = next(main, CropActivity.class);
        idle();
        // the frame starts an eighth in; its left edge is dragged past the blue quarter
        View cropView = ((ViewGroup) crop.findViewById(R.id.crop_container)).getChildAt(0);
        // The crop view fits the 200 x 100 photo with one scale and centres it. For example, a 400
        // x 400 view gives scale 2 and a photo left edge at 0.
        float scale = Math.min(cropView.getWidth() / 200f, cropView.getHeight() / 100f);
        // The frame's left edge sits 25 photo pixels in, an eighth of 200, so its screen x is the
        // photo's left offset plus 25 * scale.
        float left = (cropView.getWidth() - 200 * scale) / 2 + 25 * scale, y = cropView.getHeight() / 2f;
        drag(cropView, left, y, left + 40 * scale, y);
        crop.findViewById(R.id.btn_crop_done).performClick();
        returnResult(main, crop, 393);

        ImageView bg = main.findViewById(R.id.img_bg);
        ViewGroup stickers = main.findViewById(R.id.lay_sticker_edit);
        waitFor(() -> stickers.getChildCount() == 2 && bitmap(bg).getWidth() == 110);
        int corner = bitmap(bg).getPixel(5, 40);
        // A pixel near the cropped image's left edge must be yellow, meaning the blue quarter was
        // cut away.
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);
        main.findViewById(R.id.lay_change_background).performClick();
        // The cropped photo is expected at the front of the background list, tagged with its file
        // Uri.
        assertTrue(((String) item(main.findViewById(R.id.list_background), 0).getTag()).startsWith("file:///"));
    }

    @Test
    public void saveWritesTheFramedPictureAndSharingOkClosesTheEditor() throws Exception {
        grantStorage();
        MainActivity main = open();
        View frame = main.findViewById(R.id.frm_main);
        main.findViewById(R.id.imagesave).performClick();
        // Saving runs in the background; the test polls until the sharing screen's intent appears,
        // then peeks so that next() can still take it below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).peekNextStartedActivity();
        File saved = new File(share.getStringExtra("image_uri"));
        // The file must go into a named folder of the public Pictures directory, and its name must
        // end in digits before .jpg.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acme Creations"), saved.getParentFile());
        assertTrue(saved.getName().matches("Name on Pics_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture matches the frame's width, and its centre shows the green text picture
        // from open().
        assertEquals(frame.getWidth(), picture.getWidth());
        int centre = picture.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        assertTrue(Color.green(centre) > 200 && Color.red(centre) < 60);

        ShareActivity sharing = next(main, ShareActivity.class);
        sharing.findViewById(R.id.img_applay).performClick();
        returnResult(main, sharing, 666);
        // Accepting on the sharing screen, with request code 666, finishes the editor.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesAnOpenPanelThenTheEditor() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.lay_change_background).performClick();
        // The first back press only closes the open background panel; the second one finishes the
        // editor, with a cancelled result.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.layout_background).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
    }

    /** Starts the editor with the intent SplashActivity.openMainActivity sends: a green 100 x 50 text picture. */
    private static MainActivity open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File png = new File(app.getFilesDir(), "Text_1.png");
        Bitmap text = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            text.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, MainActivity.class).putExtra("text_path", png.getAbsolutePath());
        // setup() takes the activity through create, start, resume and visible before the queued
        // work is run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /**
     * Each event is recycled after dispatch. The down time is passed in so that a gesture's events
     * share it.
     */
    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A drag is one DOWN, one MOVE and one UP with the same down time. When the start equals the
     * end, it acts as a tap.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, down, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, down, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * The cast requires the view to hold a BitmapDrawable; any other drawable fails the test.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The bounds of the pixels of the given colour, or of all not clear ones for 0 (null when none). */
    private static Rect box(Bitmap bitmap, int color) {
        // Pixels are read row-major, so index i is at x = i % w, y = i / w.
        int w = bitmap.getWidth();
        int[] pixels = new int[w * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, bitmap.getHeight());
        Rect box = null;
        for (int i = 0; i < pixels.length; i++)
            if (color == 0 ? pixels[i] != 0 : pixels[i] == color) {
                // Rect.union(x, y) stretches the box to include the point, so right and bottom are
                // inclusive: a single pixel at (3, 2) gives Rect(3, 2, 3, 2), width 0.
                if (box == null) box = new Rect(i % w, i / w, i % w, i / w);
                else box.union(i % w, i / w);
            }
        return box;
    }

    private static Rect painted(Bitmap bitmap) {
        // Colour 0 asks box for every pixel whose ARGB value is not zero, so anything drawn
        // counts.
        return box(bitmap, 0);
    }

    /** A sticker in edit shows its blue resize corner. */
    private static boolean selected(View sticker) {
        return box(shot(sticker), Color.BLUE) != null;
    }

    /** The latest shown dialog holding a view of the given type. */
    private static AlertDialog dialogWith(Class<? extends View> type) {
        // The queue is run first so that a dialog posted by the last click is already shown.
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search goes from newest to oldest, skipping dialogs that are no longer showing, and
        // the match is cast to AlertDialog.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), type) != null) return (AlertDialog) shown.get(i);
        return null;
    }
}
