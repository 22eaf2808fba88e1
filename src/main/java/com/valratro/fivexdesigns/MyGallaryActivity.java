/*
 * Shows saved pictures in a full-screen grid where the user can open or delete them. onCreate
 * fetches the shared ImageLoader, wires the grid adapter and listeners, then calls
 * loadSavedPictures, which refills imagePaths and passes it to the adapter; each delete reloads
 * the same way. A tap opens ShareActivity under request code 666 through startActivityWithAd, and
 * a RESULT_OK from it also finishes this screen. Banner and flow ads start only when a network is
 * available.
 */
package com.valratro.fivexdesigns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.adapter.GalleryAdapter;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MyGallaryActivity extends com.valratro.fivexdesigns.BaseAdActivity {
    private String tag = this.getClass().getSimpleName();
    DialogHelper messenger = new DialogHelper();

    private GalleryAdapter adapter;
    private GridView gridView;
    /**
     * Set by initImageLoader before setupViews hands it to the GalleryAdapter.
     */
    ImageLoader imageLoader;
    ProgressLoader progressLoader;
    /**
     * Holds at most one delete dialog, which dismissDeleteDialog clears before a new one is built.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The fullscreen flag is set before setContentView; if it fails, the error is reported
            // and the screen still loads.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            ErrorLogger.reportException(getActivityContext(), "MyGallaryActivity Init", e);
        }
        setContentView(R.layout.activity_gallery);
        if(getActionBar()!=null){
            getActionBar().hide();
        }
        com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "Downloads");
        // Must run before setupViews, which passes imageLoader to the adapter constructor.
        initImageLoader();
        setupViews();
        Toast.makeText(getActivityContext(), R.string.hint_image_delete, Toast.LENGTH_LONG).show();
        // When offline, the gallery still loads but no ads are requested.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            processAdFlow();
        }
    }


    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }

    }

    /**
     * The adapter is created before loadSavedPictures because the posted runnable calls
     * adapter.setPaths.
     */
    private void setupViews() {
        ImageView imgRate = (ImageView) findViewById(R.id.img_rate);
        imgRate.setOnClickListener(rateClickListener);

        gridView = (GridView) findViewById(R.id.gridview);

        adapter = new GalleryAdapter(getActivityContext(), imageLoader);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        loadSavedPictures();
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference, so repeated long
     * presses never stack dialogs.
     */
    private void dismissDeleteDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The positive button deletes only if AppUtils.fileExists still finds the path; it then tracks
     * an analytics event, removes the file with removeFromDownload and reloads the grid. Cancel
     * only dismisses.
     */
    public void showDeleteDialog(final String imagePath) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogThemeContext(getActivityContext()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                                if (AppUtils.fileExists(getActivityContext(), imagePath)) {
                                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Image Views", "Delete");
                                    File file = new File(imagePath);
                                    AppUtils.removeFromDownload(getActivityContext(), file);
                                    loadSavedPictures();
                                }
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }

                        }
                    });
            dialog = builder.create();
            dialog.show();
            // Colours are set after show() because AlertDialog creates its buttons only when
            // shown; before that, getButton returns null.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
    }

    public void loadSavedPictures() {
        showProgress(true);
        // The progress loader starts before the work is posted to handler. The runnable clears and
        // refills imagePaths, hides progress and gives the list to the adapter. Without storage
        // permission, the grid receives an empty list. imagePaths is initialized at construction
        // even though it is declared last, so it exists here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imagePaths.clear();
                if (hasStoragePermission()) {
                    imagePaths.addAll(AppUtils.listSavedPictures());
                }
                showProgress(false);
                adapter.setPaths(imagePaths);
            }
        });
    }


    /**
     * Creates the loader once and reuses it; hiding before the first show does nothing.
     */
    private void showProgress(boolean loading) {
        try {
            if (loading) {
                if (progressLoader == null) {
                    progressLoader = new ProgressLoader(getActivityContext());
                }
                progressLoader.setColorResource(R.color.progress_loader);
                progressLoader.run();
            } else {
                if (progressLoader != null) {
                    progressLoader.dismiss();
                }
            }
        } catch (Exception e) {
            ErrorLogger.reportException(getActivityContext(), tag, e);
        }
    }

    //gui events
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Offline, only a toast is shown; online, the tap is tracked and AppHelper.rateApp
                // is called.
                if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                    messenger.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));
                } else {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
                    AppHelper.rateApp(getActivityContext());
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every result first clears the progress loader and the messenger dialog.
            showProgress(false);
            messenger.dismissDialog();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // 666 is the request code used when opening ShareActivity. A RESULT_OK from it closes the
        // gallery as well, while any other result keeps the gallery open. Request 108 hands
        // control to processAd.
        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 108) {
            processAd();
        }
    }

    /**
     * Returns true on every path, which consumes the long press so no item click follows; null or
     * empty paths are ignored.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                String imagePath = adapter.getPath(position);
                if (imagePath == null || imagePath.length() == 0) {
                    return true;
                }
                showDeleteDialog(imagePath);
            } catch (Exception e) {
                ErrorLogger.logSilently(e);
            }
            return true;
        }
    };
    /**
     * Opens ShareActivity for the tapped path with from_main set to false, under request code 666,
     * which onActivityResult matches. Null or empty paths do nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                String imagePath = adapter.getPath(position);
                if (imagePath == null || imagePath.length() == 0) {
                    return;
                }

                Intent editIntent = new Intent(getActivityContext(), ShareActivity.class);
                editIntent.putExtra("image_uri", imagePath);
                editIntent.putExtra("from_main", false);

                startActivityWithAd(getActivityContext(), editIntent, 666);
            } catch (Exception e) {
                ErrorLogger.logSilently(e);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set before super finishes the activity, so the caller receives it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    //declaration
    ArrayList<String> imagePaths = new ArrayList<>();
}
