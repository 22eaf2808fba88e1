/*
 * Checks the share screen and the My Work gallery against picture files written straight into the
 * public Pictures folder by savePicture, whose returned paths are what the screens receive and
 * list. On the share screen, a button whose target package is not registered gives a toast and
 * starts nothing. Once install registers the package, the click starts a chooser whose wrapped
 * send intent sentIntent unpacks and checks. Offline, every button stops at a connection dialog.
 * The gallery lists the matching files newest first, deletes one on a confirmed long press, and
 * hands a tapped picture to the share screen, finishing once that screen reports success.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.fivex.name.on.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndGalleryTest extends AppTest {

    @Test
    public void shareSendsToInstalledAppsElseAsksToInstallAndOtherUsesChooser() throws Exception {
        String path = savePicture("Name on Pics_1000", 1000);
        ShareActivity share = openShare(path);
        ImageView picture = share.findViewById(R.id.shareImageView);
        // The drawable is set only after the screen loads the file, so the test waits for it. A
        // width of 60 then matches the 60 by 40 bitmap that savePicture wrote, so the picture was
        // not scaled.
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(60, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // Buttons and packages pair by index: button i must target apps[i].
        int[] buttons = {R.id.lay_share_facebook, R.id.lay_share_whatup, R.id.lay_share_instagram};
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < apps.length; i++) {
            share.findViewById(buttons[i]).performClick();
            assertEquals("Please install the application first", ShadowToast.getTextOfLatestToast());
            // While the app is missing, the toast takes the place of the share and no activity may
            // start.
            assertNull(shadowOf(share).getNextStartedActivity());
            install(apps[i]);
            share.findViewById(buttons[i]).performClick();
            Intent sent = sentIntent(share, path);
            assertEquals(apps[i], sent.getPackage());
        }
        // The other button sets no package, so the chooser may offer every receiver.
        share.findViewById(R.id.lay_share_other).performClick();
        assertNull(sentIntent(share, path).getPackage());
    }

    @Test
    public void shareWithoutNetworkOffersSettings() throws Exception {
        setNetwork(false);
        // One app is installed, so the dialog shows for an installed target as well as for missing
        // ones; the network check comes before the install check.
        install("com.whatsapp");
        ShareActivity share = openShare(savePicture("Name on Pics_1000", 1000));
        for (int button : new int[]{R.id.lay_share_facebook, R.id.lay_share_whatup, R.id.lay_share_instagram, R.id.lay_share_other}) {
            share.findViewById(button).performClick();
            AlertDialog dialog = latestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("No Internet Connection", shadowOf(dialog).getTitle());
            // Declining closes the dialog without opening settings or sharing.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertNull(shadowOf(share).getNextStartedActivity());
        }
    }

    @Test
    public void myWorkListsNewestFirstDeletesOnLongPressAndSharesOnTap() throws Exception {
        // saved by the editor (its name holds the time) and by Photo Ideas (id and name): listed by when they were saved
        String middle = savePicture("Name on Pics_1700000000", 2000), newest = savePicture("Name on Pics_12_Rose", 3000);
        String oldest = savePicture("Name on Pics_1600000000", 1000);
        // This file has the newest time of all, but its name lacks the prefix of the others, so it
        // must stay out of the list; the grid expects three.
        savePicture("Other", 4000);
        // Granted before launch, since without it the gallery stays empty, as the last test shows.
        grantStorage();
        Activity home = launch().get();
        home.findViewById(R.id.img_my_work).performClick();
        MyGallaryActivity gallery = next(home, MyGallaryActivity.class);
        GridView grid = gallery.findViewById(R.id.gridview);
        // Thumbnails arrive after the grid is built, so the wait covers the last of the three
        // cells having an image.
        waitFor(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
        // Order follows the modification times 3000, 2000 and 1000 seconds, not the numbers in the
        // names, so the 12_Rose file comes first.
        assertEquals(Arrays.asList(newest, middle, oldest), paths(grid));

        // Position 1 is the middle file; the long-press listener is called directly with its view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        AlertDialog dialog = latestDialog();
        assertEquals("Delete Image", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion updates the adapter later, so the count is awaited before the file and the list
        // are checked.
        waitFor(() -> grid.getCount() == 2);
        assertFalse(new File(middle).exists());
        assertEquals(Arrays.asList(newest, oldest), paths(grid));

        // Tapping position 0 passes the newest path to the share screen as image_uri.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShareActivity share = next(gallery, ShareActivity.class);
        assertEquals(newest, share.getIntent().getStringExtra("image_uri"));
        share.findViewById(R.id.img_applay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Handing the share screen's OK result back to the gallery closes the gallery as well.
        returnResult(gallery, share, 666);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void myWorkWithoutStoragePermissionStaysEmpty() throws Exception {
        savePicture("Name on Pics_1000", 1000);
        // Built without grantStorage, so storage stays denied; idle lets any queued loading run
        // before the count is read.
        MyGallaryActivity gallery = Robolectric.buildActivity(MyGallaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyGallaryActivity.class)).setup().get();
        idle();
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gridview)).getCount());
    }

    /**
     * Writes a 60 by 40 JPEG into the Pictures subfolder and returns its absolute path. time is in
     * seconds and setLastModified takes milliseconds, so 1000 becomes 1,000,000 ms. mkdirs does
     * nothing once the folder exists.
     */
    private static String savePicture(String name, long time) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acme Creations");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(time * 1000);
        return file.getAbsolutePath();
    }

    private static ShareActivity openShare(String path) {
        // The path goes in as the image_uri extra, the same key the gallery uses when it opens
        // this screen; setup runs create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("image_uri", path);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** An app with a share screen for pictures, as Facebook, WhatsApp and Instagram have. */
    private static void install(String app) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName screen = new ComponentName(app, app + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /** The picture and share text the activity handed to the chooser it started last. */
    private static Intent sentIntent(Activity from, String path) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // start. The chooser carries the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream Uri must point at the same file path that was opened, and the text must begin
        // with the app's default share text.
        assertEquals(path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(from.getString(R.string.default_share_text)));
        return sent;
    }

    private static List<String> paths(GridView grid) {
        List<String> paths = new ArrayList<>();
        // Reads items through the adapter by position, so every item counts and not just the child
        // views on screen; each item is a path string.
        for (int i = 0; i < grid.getCount(); i++) paths.add((String) grid.getItemAtPosition(i));
        return paths;
    }
}
