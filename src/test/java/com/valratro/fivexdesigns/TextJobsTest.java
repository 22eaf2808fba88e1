/*
 * Follows the text and shayari jobs screen by screen. The type screen's four choices lead to the
 * shayari category and story screens, the English text dialog or the Hindi keyboard. Each result
 * is handed back up the chain with returnResult until home opens the text editor and then the
 * photo editor. pickShayari walks one category and story pick; lastDialog looks past progress
 * dialogs; inFont compares measured widths to tell fonts apart; has scans a bitmap for a colour.
 * Storage is granted before every test, since the Text button asks for it first.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.colorpicker.ColorPickerView;
import com.valratro.gaudesigns.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

/** The text and shayari jobs: from the home screen's Text button to the photo editor opening with the text's picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextJobsTest extends AppTest {

    /**
     * Runs before every test so that the Text button goes straight to the type screen instead of
     * requesting storage.
     */
    @Before
    public void grant() {
        grantStorage();
    }

    @Test
    public void textTypeOpensEachWayAndHandsBackTheTextWithItsLanguage() throws Exception {
        Activity home = home();
        ShayariTypeDialogActivity type = openType(home);

        // Each shayari choice opens the category screen with the language in shayari_category; the
        // name choices open their own input screens.
        type.findViewById(R.id.lyShayariEng).performClick();
        assertEquals("ShayariEng", shadowOf(type).getNextStartedActivity().getStringExtra("shayari_category"));
        type.findViewById(R.id.lyShyariHindi).performClick();
        assertEquals("ShayariHindi", shadowOf(type).getNextStartedActivity().getStringExtra("shayari_category"));
        type.findViewById(R.id.lyNameEng).performClick();
        assertNotNull(next(type, EditTextDialogActivity.class));

        type.findViewById(R.id.lyNameHindi).performClick();
        HindiKeyboardActivity keyboard = next(type, HindiKeyboardActivity.class);
        // One tap on keyQ in the starting layout types क.
        keyboard.findViewById(R.id.keyQ).performClick();
        keyboard.findViewById(R.id.img_crop_done).performClick();
        // Once the keyboard's result is passed back, the type screen finishes with OK, forwarding
        // the text as shayari_path and tagging it ShayariHindi.
        returnResult(type, keyboard, 777);
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
        assertEquals("क", shadowOf(type).getResultIntent().getStringExtra("shayari_path"));
        assertEquals("ShayariHindi", shadowOf(type).getResultIntent().getStringExtra("shayari_category"));
    }

    @Test
    public void shayariCategoriesByLanguageShowStoriesAndOfflineAskForSettings() throws Exception {
        ShayariTypeDialogActivity type = openType(home());
        type.findViewById(R.id.lyShyariHindi).performClick();
        ShayariCategoryActivity categories = next(type, ShayariCategoryActivity.class);
        View list = categories.findViewById(R.id.list_category);
        waitFor(() -> itemCount(list) > 0);
        // Four Hindi categories are shown, drawn in the HIMALI font from the HindiFonts assets.
        assertEquals(Arrays.asList("प्यार", "दोस्ती", "प्रेरणा", "ज़िंदगी"), visibleTexts(list));
        assertTrue(inFont((TextView) item(list, 0), "HindiFonts/HIMALI.TTF"));

        // Offline, opening a category shows the connection dialog and starts nothing.
        setNetwork(false);
        item(list, 1).performClick();
        assertEquals(categories.getString(R.string.title_connection), shadowOf(latestDialog()).getTitle());
        assertNull(shadowOf(categories).getNextStartedActivity());

        setNetwork(true);
        item(list, 1).performClick();
        ShayariListActivity stories = next(categories, ShayariListActivity.class);
        View storyList = stories.findViewById(R.id.list_shayari);
        waitFor(() -> itemCount(storyList) > 0);
        // The second category holds four stories, and the third story is picked.
        assertEquals(4, itemCount(storyList));
        item(storyList, 2).performClick();
        // Returning the story screen's result makes the category screen finish with the story's
        // text and its language.
        returnResult(categories, stories, 888);
        assertEquals("यारों के साथ बिताया हर पल एक खज़ाना है।", shadowOf(categories).getResultIntent().getStringExtra("shayari_path"));
        assertEquals("ShayariHindi", shadowOf(categories).getResultIntent().getStringExtra("shayari_category"));

        // opened without a language, the screen closes
        assertTrue(Robolectric.buildActivity(ShayariCategoryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void englishTextNeedsTextAndCanBeFilledFromAShayari() throws Exception {
        ShayariTypeDialogActivity type = openType(home());
        type.findViewById(R.id.lyNameEng).performClick();
        EditTextDialogActivity edit = next(type, EditTextDialogActivity.class);
        // lastDialog is used instead of latestDialog because a progress dialog may have been shown
        // after the edit dialog.
        AlertDialog dialog = lastDialog();

        // With the field empty, OK only shows the hint toast: the dialog stays open and the screen
        // keeps running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(edit.getString(R.string.hint_enter_your_text), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(edit.isFinishing());

        // The neutral button opens the shayari picker, and the picked text replaces the field's
        // content.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        String shayari = pickShayari(edit);
        EditText field = dialog.findViewById(R.id.edt_comment);
        assertEquals(shayari, field.getText().toString());

        field.setText("Riya");
        // With text present, OK closes the screen and returns the text as edttext_path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals("Riya", shadowOf(edit).getResultIntent().getStringExtra("edttext_path"));
    }

    @Test
    public void hindiKeyboardTypesSwitchesLayoutsAndReturnsTheText() throws Exception {
        ShayariTypeDialogActivity type = openType(home());
        type.findViewById(R.id.lyNameHindi).performClick();
        HindiKeyboardActivity keyboard = next(type, HindiKeyboardActivity.class);
        EditText field = keyboard.findViewById(R.id.meditText);
        TextView key = keyboard.findViewById(R.id.keyQ);
        View change = keyboard.findViewById(R.id.keyChange), num = keyboard.findViewById(R.id.keyNum);

        // Traced: keyQ types क, and keyChange switches it to प, which is typed next. Switching
        // back shows क again, and keyNum turns it into १ and hides keyChange. After १ is typed,
        // keyNum restores the letters and keyChange, and the key types प after a space. keyEnter
        // adds a line break, and keyS2 followed by keyErase leaves the text unchanged, giving कप१
        // प plus a newline.
        key.performClick();
        change.performClick();
        assertEquals("प", key.getText().toString());
        key.performClick();
        change.performClick();
        assertEquals("क", key.getText().toString());
        num.performClick();
        assertEquals("१", key.getText().toString());
        assertEquals(View.INVISIBLE, change.getVisibility());
        key.performClick();
        num.performClick();
        assertEquals(View.VISIBLE, change.getVisibility());
        keyboard.findViewById(R.id.keySpace).performClick();
        key.performClick();
        keyboard.findViewById(R.id.keyEnter).performClick();
        keyboard.findViewById(R.id.keyS2).performClick();
        keyboard.findViewById(R.id.keyErase).performClick();
        assertEquals("कप१ प\n", field.getText().toString());

        // The Hindi shayari button opens the picker, and the picked text replaces everything typed
        // so far.
        keyboard.findViewById(R.id.lay_HindiShayari).performClick();
        String shayari = pickShayari(keyboard);
        assertEquals(shayari, field.getText().toString());
        // Done closes the keyboard and returns the field's text as edttext_path.
        keyboard.findViewById(R.id.img_crop_done).performClick();
        assertTrue(keyboard.isFinishing());
        assertEquals(shayari, shadowOf(keyboard).getResultIntent().getStringExtra("edttext_path"));
    }

    @Test
    public void textIsStyledAndSavedAsAPicture() throws Exception {
        Activity home = home();
        ShayariTypeDialogActivity type = openType(home);
        type.findViewById(R.id.lyNameEng).performClick();
        EditTextDialogActivity edit = next(type, EditTextDialogActivity.class);
        AlertDialog editDialog = lastDialog();
        ((EditText) editDialog.findViewById(R.id.edt_comment)).setText("Hello");
        editDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Results are passed back in order: the edit screen's result to the type screen, then the
        // type screen's result to home, which then opens the text editor.
        returnResult(type, edit, 555);
        returnResult(home, type, 888);
        TextActivity text = next(home, TextActivity.class);
        TextView textView = text.findViewById(R.id.textView);
        View picture = text.findViewById(R.id.textviewLayout);
        assertEquals("Hello", textView.getText().toString());

        text.findViewById(R.id.lay_main_font_face).performClick();
        View fonts = text.findViewById(R.id.list_font_face);
        // The font list has one row per file in the Fonts assets. A row's tag holds its file name,
        // and tapping the row applies that font to the text.
        assertEquals(text.getAssets().list("Fonts").length, itemCount(fonts));
        item(fonts, 0).performClick();
        assertTrue(inFont(textView, "Fonts/" + item(fonts, 0).getTag()));

        text.findViewById(R.id.lay_main_font_color).performClick();
        idle();
        AlertDialog picker = lastDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The touch point is set in sixths of the wheel's width: for a 600 pixel wheel a cell is
        // 100, so the touch lands at (450, 350). Only an ACTION_UP is sent, and the chosen colour
        // is read back from the wheel rather than assumed.
        float cell = wheel.getWidth() / 6f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 4.5f * cell, 3.5f * cell, 0));
        int color = wheel.getSelectedColor();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the picker's OK, the rendered text picture must contain a pixel of exactly that
        // colour.
        assertTrue(has(shot(picture), c -> c == color));

        text.findViewById(R.id.lay_main_font_style).performClick();
        idle();
        AlertDialog styles = lastDialog();
        // The style list's fourth entry is Bold Italic and sets that typeface style; the first
        // entry returns the text to normal.
        assertEquals("Bold Italic", styles.getListView().getAdapter().getItem(3));
        styles.getListView().performItemClick(null, 3, 3);
        assertEquals(Typeface.BOLD_ITALIC, textView.getTypeface().getStyle());
        text.findViewById(R.id.lay_main_font_style).performClick();
        idle();
        lastDialog().getListView().performItemClick(null, 0, 0);
        assertEquals(Typeface.NORMAL, textView.getTypeface().getStyle());

        // The height before the text size is raised to 60, kept to show later that the saved
        // picture grew by more than 1.6 times.
        int height = shot(picture).getHeight();
        ((SeekBar) text.findViewById(R.id.seek_bar_text_size)).setProgress(60);
        idle();

        text.findViewById(R.id.lay_main_font_texture).performClick();
        View textures = text.findViewById(R.id.list_texture);
        // The texture list holds one row per file in the Texture assets plus three more, and the
        // pick is the first of those three.
        assertEquals(text.getAssets().list("Texture").length + 3, itemCount(textures));
        item(textures, itemCount(textures) - 3).performClick(); // the configuration's first: texture_fire, #F12711 to #F5AF19
        // The texture is applied as a bitmap shader on the text's paint and is set later, so the
        // test waits for it.
        waitFor(() -> textView.getPaint().getShader() instanceof BitmapShader);

        text.findViewById(R.id.btn_done).performClick();
        // Done saves the picture as Text_1.png in the app's files folder and returns that path as
        // text_path.
        String path = shadowOf(text).getResultIntent().getStringExtra("text_path");
        assertEquals(new File(text.getFilesDir(), "Text_1.png").getAbsolutePath(), path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertTrue(saved.getHeight() > 1.6 * height);
        // The texture replaces the picked colour, so none of that colour is left. Strong
        // red-orange pixels (red over 230, green over 40, blue under 30) show the texture itself.
        assertFalse(has(saved, c -> c == color));
        assertTrue(has(saved, c -> Color.red(c) > 230 && Color.green(c) > 40 && Color.blue(c) < 30));
    }

    @Test
    public void hindiShayariGoesFromHomeToThePhotoEditor() throws Exception {
        Activity home = home();
        ShayariTypeDialogActivity type = openType(home);
        type.findViewById(R.id.lyShyariHindi).performClick();
        // The picked story's text goes back to the type screen, and from there to home.
        String shayari = pickShayari(type);
        returnResult(home, type, 888);

        TextActivity text = next(home, TextActivity.class);
        assertEquals(shayari, ((TextView) text.findViewById(R.id.textView)).getText().toString());
        // Hindi text shows the Hindi text button and a font list with one row per HindiFonts
        // asset.
        assertEquals(View.VISIBLE, text.findViewById(R.id.lay_main_add_hindi_text).getVisibility());
        assertEquals(text.getAssets().list("HindiFonts").length, itemCount(text.findViewById(R.id.list_font_face)));
        text.findViewById(R.id.btn_done).performClick();
        // Passing the editor's result home opens the photo editor with the saved picture's path.
        // The photo editor places it as a sticker view, first in the sticker layout.
        returnResult(home, text, 444);

        MainActivity main = next(home, MainActivity.class);
        assertEquals(new File(text.getFilesDir(), "Text_1.png").getAbsolutePath(), main.getIntent().getStringExtra("text_path"));
        assertTrue(((ViewGroup) main.findViewById(R.id.lay_sticker_edit)).getChildAt(0) instanceof StickerView);
    }

    private static ShayariTypeDialogActivity openType(Activity home) {
        // With storage granted in the Before step, the click opens the type screen at once.
        home.findViewById(R.id.img_text).performClick();
        return next(home, ShayariTypeDialogActivity.class);
    }

    /** Picks the first story of the first category in the categories that from just asked for; returns it to from. */
    private static String pickShayari(Activity from) {
        ShayariCategoryActivity categories = next(from, ShayariCategoryActivity.class);
        View list = categories.findViewById(R.id.list_category);
        // Categories and stories load after their screens open, so each list is awaited before its
        // first row is used.
        waitFor(() -> itemCount(list) > 0);
        item(list, 0).performClick();
        ShayariListActivity stories = next(categories, ShayariListActivity.class);
        View storyList = stories.findViewById(R.id.list_shayari);
        waitFor(() -> itemCount(storyList) > 0);
        // The text is read before the click so the caller can compare it with what arrives later.
        String shayari = ((TextView) item(storyList, 0)).getText().toString();
        item(storyList, 0).performClick();
        // Results must go back innermost first: the story goes to the categories, then the
        // categories' result, now holding the story, goes to from.
        returnResult(categories, stories, 888);
        returnResult(from, categories, 888);
        return shayari;
    }

    /** Whether the view's text measures as in the font of that asset. */
    private static boolean inFont(TextView view, String asset) {
        // A fresh paint measures the same text with the asset's typeface at the view's text size,
        // and equal widths count as the same font.
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), asset));
        paint.setTextSize(view.getTextSize());
        String text = view.getText().toString();
        return paint.measureText(text) == view.getPaint().measureText(text);
    }

    /** The last dialog shown other than the ads' "Please wait" (latestDialog() may be that one). */
    private static AlertDialog lastDialog() {
        // Walks back from the newest shown dialog. ProgressDialog is itself an AlertDialog, so it
        // must be excluded explicitly. The loop has no lower bound, so with no match the index
        // passes zero and get throws.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; ; i--)
            if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)) return (AlertDialog) dialogs.get(i);
    }

    private static boolean has(Bitmap bitmap, IntPredicate pixel) {
        // Scans row by row and stops at the first pixel the predicate accepts; it returns false
        // only after every pixel has been checked.
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (pixel.test(bitmap.getPixel(x, y))) return true;
        return false;
    }
}
