/*
 * Walks the Photo Ideas screen: a paged grid of four thumbnails fed by the server's picture list,
 * a large single-picture view with next and previous, and purchase-gated download, share and
 * wallpaper actions. Tests enter either through the home button or by building the screen directly
 * after storing category_id, then poll with waitFor because loading is asynchronous. A large
 * picture is identified by its top-left pixel matching the first colour the server lists for that
 * id. Purchase state is static and shared across tests, so each test that sets it resets it in
 * finally.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.BillingStandIn;
import com.android.objects.ImageData;
import com.fivex.name.on.photo.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.valratro.gaudesigns.api.AppInfo;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.database.PixelWallDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIdeasTest extends AppTest {
    /**
     * The grid's four thumbnail views in page order.
     */
    private static final int[] GRID = {R.id.image01, R.id.image02, R.id.image03, R.id.image04};

    /** Home screen, config from the server, storage granted, Ideas button: the Photo Ideas screen. */
    private DashboardActivity openIdeas() throws Exception {
        // home() is expected to load the server configuration before the Ideas button is tapped.
        Activity home = home();
        grantStorage();
        home.findViewById(R.id.img_my_ideas).performClick();
        idle();
        return next(home, DashboardActivity.class);
    }

    /** The intent the home screen sends, once the config (category_id) is stored and storage granted. */
    private DashboardActivity openIdeasFromHome() {
        Context app = RuntimeEnvironment.getApplication();
        // Storing category_id and granting storage stand for what the home path would have done,
        // so the screen can be built straight away.
        AppUtils.saveStringPreference(app, "category_id", server.config().get("category_id").getAsString());
        grantStorage();
        return Robolectric.buildActivity(DashboardActivity.class, new Intent(app, DashboardActivity.class)).setup().get();
    }

    /** Taps the second thumbnail of the first page and waits for picture 102 large. */
    private DashboardActivity openDetails() {
        DashboardActivity ideas = openIdeasFromHome();
        waitForThumbnails(ideas);
        ideas.findViewById(R.id.image02).performClick();
        // Picture 102 is the second entry of page one, matching the tapped thumbnail.
        waitFor(() -> shows(ideas, "102"));
        return ideas;
    }

    /** Whether the large picture is the server's picture id (its drawn gradient starts with the first colour). */
    private boolean shows(Activity a, String id) {
        ImageView photo = a.findViewById(R.id.imgFullPhoto);
        // Before the large picture has loaded, the view may be missing or hold another drawable
        // type; both count as not showing.
        if (photo == null || !(photo.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        if (bitmap == null) return false;
        int pixel = bitmap.getPixel(0, 0);
        for (JsonElement e : server.images()) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                int c = Color.parseColor(e.getAsJsonObject().getAsJsonArray("colors").get(0).getAsString());
                // The summed per-channel distance must stay under 30, which allows for compression
                // and scaling blur at pixel (0, 0).
                return Math.abs(Color.red(c) - Color.red(pixel)) + Math.abs(Color.green(c) - Color.green(pixel))
                        + Math.abs(Color.blue(c) - Color.blue(pixel)) < 30;
            }
        }
        return false;
    }

    private static float scale(ImageView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale of the image matrix, which is how the zoom is read.
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // The down times are t, t, t + 120, t + 120 and the event times are t, t + 60, t +
            // 120, t + 180: two quick taps 120 ms apart at (100, 100).
            view.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 120, t + i * 60, actions[i], 100, 100, 0));
        }
    }

    /**
     * The expected name joins a fixed prefix, the picture id and the picture name inside a folder
     * of the public Pictures directory.
     */
    private static File saved(String id, String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Acme Creations/Name on Pics_" + id + "_" + name + ".jpg");
    }

    private static String shownId(Activity a, int view) {
        ImageData data = (ImageData) a.findViewById(view).getTag();
        // Each thumbnail's tag holds its ImageData; a null tag means an empty slot on the page.
        return data == null ? null : data.id;
    }

    /** Waits until the page's first thumbnail and every other one that holds a picture has loaded. */
    private static void waitForThumbnails(Activity a) {
        waitFor(() -> {
            for (int id : GRID) {
                ImageView view = a.findViewById(id);
                // A slot with a picture must show a BitmapDrawable. An empty slot passes, except
                // the first, which must always hold a picture.
                if (view.getTag() != null ? !(view.getDrawable() instanceof BitmapDrawable) : id == R.id.image01) return false;
            }
            return true;
        });
    }

    @Test
    public void gridShowsServerPagesAndStoresShownPictures() throws Exception {
        DashboardActivity ideas = openIdeas();
        TextView page = ideas.findViewById(R.id.txt_page);
        List<String> all = new ArrayList<>(), seen = new ArrayList<>(), stored = new ArrayList<>();
        for (JsonElement e : server.images()) all.add(e.getAsJsonObject().get("id").getAsString());
        // The first id on page n is at index 4n - 4: 101, 105, 109, 113 and 117.
        for (int n = 1; n <= 5; n++) { // 18 pictures in pages of 4: the last page holds 117 and 118
            String first = all.get(4 * n - 4);
            waitFor(() -> first.equals(shownId(ideas, R.id.image01)));
            waitForThumbnails(ideas);
            assertEquals(String.valueOf(n), page.getText().toString());
            for (int id : GRID) if (shownId(ideas, id) != null) seen.add(shownId(ideas, id));
            ideas.findViewById(R.id.frm_next).performClick();
        }
        idle();
        // After page 5, the next click is expected to leave the page number unchanged.
        assertEquals("5", page.getText().toString()); // no page after the last
        assertEquals(all, seen);
        // Every picture shown must also have been stored in the local database. The ids are sorted
        // because stored order is not assumed.
        for (ImageData d : new PixelWallDatabase(ideas).getAllImageData()) stored.add(d.id);
        stored.sort(null);
        assertEquals(all, stored);

        ideas.findViewById(R.id.frm_previous).performClick();
        idle();
        assertEquals("4", page.getText().toString());
        // Going back from page 5 shows page 4, starting at 113.
        assertEquals("113", shownId(ideas, R.id.image01));
    }

    @Test
    public void gridTellsOfEmptyPageAndOfMissingNetwork() throws Exception {
        while (server.images().size() > 0) server.images().remove(0);
        DashboardActivity ideas = openIdeasFromHome();
        TextView message = ideas.findViewById(R.id.imgNoMedia);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(ideas.getString(R.string.no_service_available), message.getText().toString());
        assertNull(shownId(ideas, R.id.image01));

        // With the network off, moving on shows the connection dialog instead of asking the
        // server.
        setNetwork(false);
        ideas.findViewById(R.id.frm_next).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(ideas.getString(R.string.title_connection)));
    }

    @Test
    public void offlineNextKeepsThePageShown() throws Exception {
        DashboardActivity ideas = openIdeasFromHome();
        TextView page = ideas.findViewById(R.id.txt_page);
        View next = ideas.findViewById(R.id.frm_next);
        waitForThumbnails(ideas); // 101..106 loaded: the second page needs the server
        setNetwork(false);
        next.performClick();
        idle();
        // The failed request must leave page 1 and its first thumbnail in place.
        assertEquals("1", page.getText().toString());
        assertEquals("101", shownId(ideas, R.id.image01));
        setNetwork(true);
        next.performClick();
        waitFor(() -> "105".equals(shownId(ideas, R.id.image01)));
        assertEquals("2", page.getText().toString());
    }

    @Test
    public void detailsOpenedPastTheLoadedPicturesGoOnInOrder() throws Exception {
        DashboardActivity ideas = openIdeasFromHome();
        waitForThumbnails(ideas); // 101..106 loaded
        // The index and total are passed as strings. The JSON is round-tripped through ImageData,
        // so only its fields are sent. Index 8 is picture 109, beyond the pictures loaded so far.
        ideas.showImageDetails("8", "18", new Gson().toJson(new Gson().fromJson(server.images().get(8), ImageData.class)));
        waitFor(() -> shows(ideas, "109"));
        ideas.findViewById(R.id.frm_next).performClick();
        // Next from 109 must give 110, so the walk follows server order even though the thumbnails
        // skipped pages.
        waitFor(() -> shows(ideas, "110"));
    }

    @Test
    public void detailsWalksPicturesLoadingMoreAndBackReturnsToGrid() throws Exception {
        DashboardActivity ideas = openDetails();
        // The details view replaces the grid, so the thumbnail views no longer exist.
        assertNull(ideas.findViewById(R.id.image01));
        ImageView photo = ideas.findViewById(R.id.imgFullPhoto);
        float fitted = scale(photo);
        doubleTap(photo);
        // A double tap is expected to zoom to 2.5 times the fitted scale.
        assertEquals(fitted * 2.5f, scale(photo), 0.01f);
        View next = ideas.findViewById(R.id.frm_next);
        next.performClick();
        waitFor(() -> shows(ideas, "103"));
        for (int i = 0; i < 4; i++) next.performClick(); // 104, then 105..107 from the server
        waitFor(() -> shows(ideas, "107"));
        ideas.findViewById(R.id.frm_previous).performClick();
        waitFor(() -> shows(ideas, "106"));

        ideas.onBackPressed();
        idle();
        // Back from the details restores the grid at the page it left, page 1.
        assertNull(ideas.findViewById(R.id.imgFullPhoto));
        assertEquals("101", shownId(ideas, R.id.image01));
    }

    @Test
    public void detailsEndAtTheLastPicture() throws Exception {
        DashboardActivity ideas = openIdeasFromHome();
        View next = ideas.findViewById(R.id.frm_next);
        // Three clicks reach page 4, whose last thumbnail is 116; each click waits for the new
        // first id.
        for (String first : new String[]{"105", "109", "113"}) {
            waitForThumbnails(ideas);
            next.performClick();
            waitFor(() -> first.equals(shownId(ideas, R.id.image01)));
        }
        waitForThumbnails(ideas);
        ideas.findViewById(R.id.image04).performClick();
        waitFor(() -> shows(ideas, "116"));
        // 118 is the last picture, so the third next stays on 118.
        for (String id : new String[]{"117", "118", "118"}) {
            ideas.findViewById(R.id.frm_next).performClick();
            waitFor(() -> shows(ideas, id));
        }
    }

    @Test
    public void unboughtActionsOfferThePurchaseWhichFails() throws Exception {
        DashboardActivity ideas = openDetails();
        // Each of the three actions, unbought, shows the unlock offer. Accepting it tries the
        // purchase, which is expected to fail with a not-purchased toast.
        for (int button : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.frmShare}) {
            ideas.findViewById(button).performClick();
            idle();
            AlertDialog dialog = latestDialog();
            assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(ideas.getString(R.string.title_unlock_ideas)));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(ideas.getString(R.string.msg_not_purchased), ShadowToast.getTextOfLatestToast());
            assertFalse(ideas.isUnlocked());
        }
        // None of the failed actions may write the file or start another screen.
        assertFalse(saved("102", "ocean_breeze").exists());
        assertNull(shadowOf(ideas).getNextStartedActivity());
    }

    @Test
    public void boughtDownloadSavesThePictureAndDeleteRemovesIt() throws Exception {
        // The purchase is reset in finally because the flag is static and would leak into other
        // tests.
        BillingStandIn.setPurchased(BillingStandIn.SKU_PHOTO_IDEAS, true);
        try {
            DashboardActivity ideas = openDetails();
            TextView label = ideas.findViewById(R.id.imgDownload);
            File file = saved("102", "ocean_breeze");
            ideas.findViewById(R.id.frmDownload).performClick();
            waitFor(() -> ideas.getString(R.string.msg_downloaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(file.length() > 0);
            // After a download, the same button offers deletion, and a second click deletes the
            // file and restores the label.
            assertEquals(ideas.getString(R.string.btn_del), label.getText().toString());

            ideas.findViewById(R.id.frmDownload).performClick();
            idle();
            assertFalse(file.exists());
            assertEquals(ideas.getString(R.string.btn_download), label.getText().toString());

            // a download that the loader cancels takes its progress away
            Dialog progress;
            // While this thread holds the server's lock, the loader's request for the picture
            // blocks inside the server's image method.
            synchronized (server) { // holds back the picture
                ideas.findViewById(R.id.frmDownload).performClick();
                progress = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                        && visibleTexts(d.getWindow().getDecorView()).contains(ideas.getString(R.string.download_pic))).findFirst().get();
                // The stack-trace scan waits until a thread is actually blocked there, so the
                // cancel below hits a running task.
                waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
                        && Arrays.toString(t.getValue()).contains("StubServer.image")));
                String url = AppInfo.buildImageUrl(ideas, new Gson().fromJson(server.images().get(1), ImageData.class));
                // Cancelling through a NonViewAware built for the same URL asks the loader to drop
                // that download. Leaving the block then releases the server.
                ImageLoader.getInstance().cancelDisplayTask(new NonViewAware(url, new ImageSize(1, 1), ViewScaleType.CROP));
            }
            // A cancelled download must close its progress dialog and leave no file.
            waitFor(() -> !progress.isShowing());
            assertFalse(file.exists());
        } finally {
            BillingStandIn.setPurchased(BillingStandIn.SKU_PHOTO_IDEAS, false);
        }
    }

    /** The device's media scanner, which answers with the scanned file's Uri (Robolectric's never answers). */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // Each path is reported back at once with its file Uri, so code waiting on the scan
            // can go on.
            for (String path : paths) if (l != null) l.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void boughtShareAndWallpaperOfferThePictureToChoosers() throws Exception {
        BillingStandIn.setPurchased(BillingStandIn.SKU_PHOTO_IDEAS, true);
        try {
            DashboardActivity ideas = openDetails();
            File file = saved("102", "ocean_breeze");
            ideas.findViewById(R.id.frmShare).performClick();
            // Sharing starts after the scan, so the test polls; peek leaves the intent in place
            // for getNextStartedActivity to take.
            waitFor(() -> shadowOf(ideas).peekNextStartedActivityForResult() != null);
            Intent share = shadowOf(ideas).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The shared stream must point at the saved file for this picture.
            assertEquals(file.getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

            ideas.findViewById(R.id.frmSetAsWallpaper).performClick();
            waitFor(() -> shadowOf(ideas).peekNextStartedActivityForResult() != null);
            Intent setAs = shadowOf(ideas).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            // Set-as-wallpaper goes through a chooser wrapping ACTION_ATTACH_DATA with the saved
            // file's Uri.
            assertEquals(Uri.fromFile(file), setAs.getData());
        } finally {
            BillingStandIn.setPurchased(BillingStandIn.SKU_PHOTO_IDEAS, false);
        }
    }
}
