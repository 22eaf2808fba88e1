/*
 * Shows one picture full-screen with zoom, steps forward and back through a paged picture list,
 * and lets the user download, delete, share or set the current picture as wallpaper. The list and
 * its total count are kept in the application object; when the index passes the loaded part,
 * loadImages posts for the next page and ImageListHandler appends it, stores it back and displays
 * the picture. The hosting DashboardActivity's unlock state gates the actions. Download, share and
 * wallpaper run fetchImage to load the full image, SaveWallpaperTask to write it to storage off
 * the UI thread, and onImageSaved to set, share or announce the saved file.
 */
package com.valratro.gaudesigns.dashboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.fivexdesigns.DashboardActivity;
import com.valratro.fivexdesigns.MyApplication;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.api.AppInfo;
import com.valratro.gaudesigns.dialog.DialogHelper;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valratro.gaudesigns.zoom.ZoomImageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Relies on onCreate running before onCreateView: the index, list, total and screen height set up
 * there are what initViews uses to pick and size the first picture.
 */
public class ImageDetailsFragment extends Fragment {
    private FrameLayout wallpaperButton;
    private ImageView fullPhoto;
    private ZoomImageHelper zoomHelper;
    private TextView noMediaText;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    private ProgressDialog progressDialog;
    /**
     * Universal Image Loader singleton, used both for the on-screen thumbnail and for the
     * full-size fetch; fetchImage purges its caches for one URL at a time.
     */
    ImageLoader imageLoader;
    ProgressLoader progressView;
    /**
     * Picture on screen, or null until one comes from the arguments or from imageList; every
     * action reads it.
     */
    private ImageData currentImage;
    /**
     * Client of the most recent page request; loadImages cancels its pending requests before
     * replacing it.
     */
    private AsyncHttpClient apiClient;
    private String logTag = getClass().getSimpleName();
    private TextView downloadLabel;
    private FrameLayout shareButton;
    private FrameLayout downloadButton;
    private DialogHelper alertHelper = new DialogHelper();
    private boolean imageLoaded = false;
    /**
     * Pictures loaded so far, in server order, so its size is also the offset of the next page to
     * ask for.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * 0-based position of currentImage in the full list; moved by the arrow buttons and moved back
     * by ImageListHandler when a page brings no pictures.
     */
    private int currentIndex = 0;
    /**
     * Total number of pictures the server reports; showNext stops at totalCount - 1.
     */
    private int totalCount = 0;
    /**
     * Number of pictures asked for in each page request.
     */
    private int pageSize = 6;
    /**
     * Pixel height passed to the thumbnail URL builder; 720 holds only until onCreate replaces it
     * with the screen height.
     */
    private int requiredHeight = 720;
    /**
     * Quality and format passed to AppUtils.saveBitmap when a fetched picture is written to
     * storage.
     */
    private int imageQuality = 100;
    private String imageFormat = "jpg";

    /**
     * All three arguments are strings: start and total go through Integer.parseInt, so a
     * non-numeric value throws NumberFormatException out of onCreate, and Category holds one
     * picture as JSON decoded by Gson into an ImageData. A missing key leaves the field at its
     * default: index 0, total 0, no picture.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("start")) {
                currentIndex = Integer.parseInt(bundle.getString("start"));
            }
            if (bundle.containsKey("total")) {
                totalCount = Integer.parseInt(bundle.getString("total"));
            }
            if (bundle.containsKey("Category")) {
                String imageJson = bundle.getString("Category");
                ErrorLogger.logDebug(logTag, "Category Image Deatails::" + imageJson);
                currentImage = new ImageData();
                currentImage = new Gson().fromJson(imageJson, ImageData.class);
            }
        }
    }

    /**
     * If getInstance throws, the exception is only logged and imageLoader keeps its null value.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Order matters here: restoreImages runs after readArguments, so the application's stored
     * total replaces the total argument; only if restoring throws before that assignment, for
     * example addAll given a null list, does the argument value stay.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readArguments();
        FirebaseAnalyticsHelper.trackScreen(getActivity(), "Image Details");
        initImageLoader();
        restoreImages(getActivity());
        requiredHeight = AppHelper.getScreenHeight(getActivity());
    }

    /**
     * A failure while wiring the views is logged and the inflated layout is still returned,
     * possibly with some listeners left unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_details, container, false);
        try {
            initViews(view);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return view;
    }

    /**
     * The photo view is wrapped in a ZoomImageHelper before any picture is shown, because
     * displayCurrentImage's load callback resets and updates that helper. A picture passed in the
     * arguments is shown directly; otherwise the picture at currentIndex is taken from imageList,
     * which may start a page load.
     */
    private void initViews(View rootView) {
        noMediaText = (TextView) rootView.findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);
        nextButton = (FrameLayout) rootView.findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navigationListener);
        previousButton = (FrameLayout) rootView.findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationListener);
        shareButton = (FrameLayout) rootView.findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionListener);
        downloadLabel = (TextView) rootView.findViewById(R.id.imgDownload);
        downloadButton = (FrameLayout) rootView.findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionListener);
        wallpaperButton = (FrameLayout) rootView.findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionListener);
        fullPhoto = (ImageView) rootView.findViewById(R.id.imgFullPhoto);
        zoomHelper = new ZoomImageHelper(fullPhoto);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (currentImage != null) {
            displayCurrentImage();
        } else {
            showCurrentImage();
        }
    }

    /**
     * Handles download, wallpaper and share. If the host is a DashboardActivity that is not
     * unlocked, only the buy dialog opens and no action runs; with any other host activity no gate
     * applies. Nothing happens while currentImage is null.
     */
    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isBuyDialogOpen = false;
            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (activity != null) {
                    isBuyDialogOpen = !activity.isUnlocked();
                    if (isBuyDialogOpen) {
                        activity.showBuyDialog(Constants.requestCodeUnlock);
                    }
                }
            }
            if (!isBuyDialogOpen) {
                if (currentImage != null) {
                    // The download button toggles: when the picture is already in storage the same
                    // click deletes the saved copy and relabels at once; a new download relabels
                    // later, in onImageSaved.
                    if (view == downloadButton) {
                        if (!AppUtils.isPhotoExistInSdCard(getActivity(), currentImage)) {
                            FirebaseAnalyticsHelper.trackEvent(getActivity(), "Google Play Store", "Image Details", "Download");
                            downloadImage();
                        } else {
                            FirebaseAnalyticsHelper.trackEvent(getActivity(), "Google Play Store", "Image Details", "Delete");
                            String fileName = AppUtils.findSavedPicture(getActivity(), currentImage);
                            // findSavedPicture may give null or an empty string; then nothing is
                            // deleted but the label is still refreshed.
                            if (fileName != null && fileName.length() > 0) {
                                File file = new File(fileName);
                                AppUtils.removeFromDownload(getActivity(), file);
                            }
                            updateDownloadButton();
                        }
                    } else if (view == wallpaperButton) {
                        FirebaseAnalyticsHelper.trackEvent(getActivity(), "Google Play Store", "Image Details", "Set As Wallpaper");
                        setAsWallpaper();
                    } else if (view == shareButton) {
                        FirebaseAnalyticsHelper.trackEvent(getActivity(), "Google Play Store", "Image Details", "Share");
                        shareImage();
                    }
                }
            }
        }
    };

    /**
     * Tells the two arrow buttons apart by comparing the clicked view with the stored button
     * fields.
     */
    View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == nextButton) {
                showNext();
            } else if (view == previousButton) {
                showPrevious();
            }
        }
    };

    /**
     * Moves forward only while the server total has another picture: with totalCount 10, index 8
     * becomes 9 and index 9 stays. The activity is told of the move even when the picture itself
     * arrives later through a page load.
     */
    private void showNext() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            showCurrentImage();
            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (activity != null) {
                    activity.onNavigate();
                }
            }
        }
    }

    /**
     * Moves back unless already at position 0, then shows the picture at the new index the same
     * way showNext does.
     */
    private void showPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            showCurrentImage();
            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (activity != null) {
                    activity.onNavigate();
                }
            }
        }
    }

    /**
     * Shows the picture at currentIndex if its page is loaded, otherwise asks for the next page;
     * an index equal to totalCount is ignored. Errors are logged, not rethrown.
     */
    private void showCurrentImage() {
        try {
            if (currentIndex != totalCount) {
                // Example: six pictures loaded at positions 0 to 5 and index 6 after showNext;
                // size 6 is not above 6, so a page is requested instead of a picture shown.
                if (imageList.size() > currentIndex) {
                    currentImage = imageList.get(currentIndex);
                    displayCurrentImage();
                    // onContentUpdated fires here only when a picture is handed to the view, and
                    // again from ImageListHandler.onFinish after each page request.
                    if (getActivity() instanceof DashboardActivity) {
                        DashboardActivity activity = (DashboardActivity) getActivity();
                        if (activity != null) {
                            activity.onContentUpdated();
                        }
                    }
                } else {
                    // the page containing the current index is not loaded yet; before any picture it is the first load
                    loadImages(currentImage == null ? -2 : 1);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Posts one page request to the first endpoint with offset imageList.size() and count
     * pageSize, both sent as strings: with 12 pictures loaded that is offset 12, count 6. pageFlag
     * is handed to ImageListHandler as its rollback rule. Without a network only the settings
     * dialog is shown and no request is sent.
     */
    private void loadImages(int pageFlag) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = AppInfo.buildCategoryParams(getActivity(), "" + String.valueOf(imageList.size()), "" + String.valueOf(pageSize));
                // Pending requests of the previous client are cancelled, with interruption
                // allowed, so an earlier page request does not keep running alongside this one.
                if (apiClient != null) {
                    apiClient.cancelRequests(getActivity(), true);
                }

                // A fresh client per request, with the app's request headers added before the
                // post.
                apiClient = new AsyncHttpClient();
                AppUtils.addRequestHeaders(getActivity(), apiClient, true);
                apiClient.post(getActivity(), AppInfo.getFirstEndpointUrl(getActivity()), params, new ImageListHandler(pageFlag));
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        } else {
            alertHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }

    }


    /**
     * Keeps the list and total in the application object, which lives as long as the process, so a
     * new fragment instance can start from them in onCreate.
     */
    public void saveImages(Context context, ArrayList<ImageData> serverImageList, int totalCount) {
        try {
            MyApplication appObj = (MyApplication) context.getApplicationContext();
            appObj.setImages(serverImageList);
            appObj.setTotalCount(totalCount);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Replaces imageList and totalCount with the application's copy; called from onCreate and
     * after each page is saved. An exception, such as a context whose application is not
     * MyApplication, is logged and leaves the fields unchanged or only partly replaced.
     */
    public void restoreImages(Context context) {
        try {
            MyApplication appObj = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(appObj.getImages());
            totalCount = appObj.getTotalCount();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Loads the thumbnail URL for currentImage at requiredHeight into the photo view; the listener
     * keeps the progress loader, the action buttons and the zoom in step with the load.
     */
    private void displayCurrentImage() {
        // Clearing first keeps the previous picture from showing while the new one loads.
        fullPhoto.setImageBitmap(null);
        ErrorLogger.logDebug(logTag, "required_height:" + requiredHeight);
        imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(), currentImage, requiredHeight), fullPhoto,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        try {
                            showProgress(false);
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }

                    // The zoom is reset and recomputed for the new bitmap, so zoom left from the
                    // previous picture does not carry over, before the actions are enabled and the
                    // download label refreshed.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            showProgress(false);
                            zoomHelper.resetZoom();
                            zoomHelper.update();
                            imageLoaded = true;
                            enableActions();
                            updateDownloadButton();
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }

                    // On failure only the progress loader is hidden and a toast shown; the actions
                    // turned off in onLoadingStarted stay off until a later load completes.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            ErrorLogger.logDebug(logTag, "failReason getCause:" + failReason.getCause());
                            ErrorLogger.logDebug(logTag, "failReason getType:" + failReason.getType());
                            showProgress(false);
                            alertHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }

                    // Each load begins by turning the actions off; onLoadingComplete turns them
                    // back on.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgress(true);
                        disableActions();
                    }
                });
    }

    /**
     * Starts from the Download label and icon, so a locked or non-DashboardActivity host always
     * shows Download; only an unlocked DashboardActivity shows Delete, and only when the picture
     * is already in storage.
     */
    private void updateDownloadButton() {
        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dash_download_pic, 0, 0);
        downloadLabel.setText(R.string.btn_download);
        if (getActivity() instanceof DashboardActivity) {
            DashboardActivity activity = (DashboardActivity) getActivity();
            if (activity != null) {
                boolean isBuyDialogOpen = !activity.isUnlocked();
                if (!isBuyDialogOpen) {
                    if (!AppUtils.isPhotoExistInSdCard(getActivity(), currentImage)) {
                        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dash_download_pic, 0, 0);
                        downloadLabel.setText(R.string.btn_download);
                    } else {
                        downloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dash_delete_pic, 0, 0);
                        downloadLabel.setText(R.string.btn_del);
                    }
                }
            }
        }
    }

    /**
     * The three action buttons are turned off while a picture or page loads and back on
     * afterwards; see displayCurrentImage and ImageListHandler.
     */
    private void enableActions() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableActions() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Shows or hides one lazily created ProgressLoader that is reused across loads, with its
     * colour set on every show; hiding before it exists does nothing.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                if (progressView == null) {
                    progressView = new ProgressLoader(getActivity());
                }
                progressView.setColorResource(R.color.progress_loader);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }


    /**
     * Needs a network even when the picture is already saved, since that check comes first. An
     * unsaved picture is queued for a share fetch, which starts only when a pictures directory
     * path comes back; a saved one is shared straight from its file.
     */
    public void shareImage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (!AppUtils.isPhotoExistInSdCard(getActivity(), currentImage)) {
                MyQueue queue = new MyQueue();
                queue.photo = currentImage;
                queue.setAsWallpaper = false;
                queue.isShare = true;
                boolean showSdScannerIfFailed = true;
                try {
                    String sdcardPath = AppUtils.getPicturesDirectoryPath(getActivity(), showSdScannerIfFailed);
                    if (sdcardPath != null && sdcardPath.length() != 0) {
                        fetchImage(queue);
                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
            } else {
                String fileName = AppUtils.findSavedPicture(getActivity(), currentImage);
                if (fileName != null && fileName.length() > 0) {
                    shareFile(getActivity(), fileName);
                }
            }
        } else {
            alertHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Same flow as shareImage with the wallpaper flag set instead; a saved picture goes straight
     * to setWallpaper.
     */
    private void setAsWallpaper() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (!AppUtils.isPhotoExistInSdCard(getActivity(), currentImage)) {
                MyQueue queue = new MyQueue();
                queue.photo = currentImage;
                queue.setAsWallpaper = true;
                queue.isShare = false;
                boolean showSdScannerIfFailed = true;
                try {
                    String sdcardPath = AppUtils.getPicturesDirectoryPath(getActivity(), showSdScannerIfFailed);
                    if (sdcardPath != null && sdcardPath.length() != 0) {
                        fetchImage(queue);
                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
            } else {
                String fileName = AppUtils.findSavedPicture(getActivity(), currentImage);
                if (fileName != null && fileName.length() > 0) {
                    setWallpaper(fileName);
                }
            }
        } else {
            alertHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Fetches without checking for a saved copy; its only caller, the download button, calls it
     * only when none exists. Both flags are false, so onImageSaved ends with the success toast.
     */
    private void downloadImage() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            MyQueue queue = new MyQueue();
            queue.photo = currentImage;
            queue.setAsWallpaper = false;
            queue.isShare = false;
            boolean showSdScannerIfFailed = true;
            try {
                // A null or empty directory path stops the download here without any message from
                // this method.
                String sdcardPath = AppUtils.getPicturesDirectoryPath(getActivity(), showSdScannerIfFailed);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    fetchImage(queue);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        } else {
            alertHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * One lazily built spinner dialog that back and outside touches cannot cancel; while it is
     * showing, another show call only swaps its message, and hiding when it is not showing does
     * nothing.
     */
    private void showProgressDialog(boolean isShow, String message) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.setMessage(message);
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            } else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Evicts the full image URL from the memory and disk caches so the loader downloads it again,
     * then loads it without a target view. The progress dialog opened on start stays up through
     * SaveWallpaperTask and closes in onFileSaved, or here on failure, a null bitmap or cancel.
     */
    public void fetchImage(final MyQueue queue) {
        String url = AppInfo.buildImageUrl(getActivity(), queue.photo);
        ErrorLogger.logDebug(logTag, "url_path:" + url);
        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());

        imageLoader.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Share gets its own message; download and wallpaper both show the download
                // message.
                String progressDialogMessage = "";
                if (queue.isShare) {
                    progressDialogMessage = getString(R.string.preparing_to_share);
                } else {
                    progressDialogMessage = getString(R.string.download_pic);
                }
                showProgressDialog(true, progressDialogMessage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false, "");
                alertHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    new SaveWallpaperTask(queue, loadedImage).execute();
                } else {
                    showProgressDialog(false, "");
                    alertHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false, "");
            }
        });
    }

    /**
     * Writes the fetched bitmap to storage on a background thread and hands the resulting path to
     * onFileSaved on the UI thread. It is executed with no parameters; the queue and bitmap come
     * in through the constructor.
     */
    private class SaveWallpaperTask extends AsyncTask<String, Void, String> {
        private MyQueue queue;
        private Bitmap bitmap;
        String fileName = "";

        public SaveWallpaperTask(MyQueue photoQueue, Bitmap loadedImage) {
            queue = photoQueue;
            bitmap = loadedImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String sdPath) {
            onFileSaved(sdPath);
        }

        /**
         * Builds the base file name from the picture id and name, for example id 42 and name rose
         * give Name on Pics_42_rose, then saves with imageQuality and imageFormat. Returns the
         * saved path, or null when the bitmap is null or saving throws; an error from
         * AppUtils.saveBitmap is reported, any other only logged.
         */
        protected String saveBitmap(String... params) {
            String sdcardPath = null;
            try {
                fileName = "Name on Pics_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        sdcardPath = AppUtils.saveBitmap(getActivity(), bitmap, fileName, imageQuality, imageFormat);
                    } catch (Exception ex) {
                        ErrorLogger.reportException(getActivity(), "SaveFilesTask", ex);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

            return sdcardPath;
        }

        /**
         * Closes the progress dialog, then takes one of three paths: a non-empty path to an
         * existing file goes on to onImageSaved; a path whose file is missing goes to
         * AppUtils.removeFromDownload and a no-images toast; a null or empty path shows the
         * save-failed toast.
         */
        protected void onFileSaved(String result) {
            super.onPostExecute(result);
            try {
                showProgressDialog(false, "");
                if (result != null && result.length() != 0) {
                    ErrorLogger.logDebug(logTag, "Wallpaper has been download successfully.");
                    File file = new File(result);
                    if (file.exists()) {
                        onImageSaved(queue);
                    } else {
                        AppUtils.removeFromDownload(getActivity(), file);
                        alertHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                ErrorLogger.logException(ex);
            }
        }

    }

    /**
     * Looks the saved file up again by picture rather than using the task's path, registers it
     * through AppUtils and refreshes the download label. The queue flags then pick the follow-up,
     * wallpaper first: set as wallpaper, share, or for a plain download a success toast and
     * startActivityWithAd with request code 108. If the lookup finds nothing, none of this
     * happens.
     */
    public void onImageSaved(MyQueue queue) {
        String filePath = AppUtils.findSavedPicture(getActivity(), queue.photo);
        if (filePath != null && filePath.length() > 0) {
            ErrorLogger.logDebug("sdcardPath", filePath);
            File file = new File(filePath);
            AppUtils.registerFile(getActivity(), file);
            updateDownloadButton();
            if (queue.setAsWallpaper) {
                setWallpaper(filePath);
            } else if (queue.isShare) {
                shareFile(getActivity(), filePath);
            } else {
                alertHelper.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
                if (getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    if (activity != null) {
                        activity.startActivityWithAd(getActivity(), null, 108);
                    }
                }
            }
        }

    }

    /**
     * Scans the file into the media store to get a content Uri, then offers it to apps handling
     * ACTION_ATTACH_DATA through a Set as chooser under Constants.requestCodeChooser. A path that
     * is not a regular file does nothing.
     */
    public void setWallpaper(String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                String[] paths = {file.toString()};
                MediaScannerConnection.scanFile(getActivity(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    // The scan result arrives in a callback and the chooser is started from a
                    // Runnable posted to the UI thread; if that posting throws, for example with
                    // no activity attached, the error is logged and a failure toast attempted.
                    @Override
                    public void onScanCompleted(final String path, final Uri picUri) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    ErrorLogger.logDebug(logTag, "picUri : " + picUri);
                                    try {
                                        // create new Intent
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(picUri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        // Both branches start the same chooser from the hosting
                                        // activity, so the result comes back under
                                        // requestCodeChooser either way.
                                        if (getActivity() instanceof DashboardActivity) {
                                            DashboardActivity activity = (DashboardActivity) getActivity();
                                            if (activity != null) {
                                                activity.startActivityForResult(Intent.createChooser(intent, "Set as:"), Constants.requestCodeChooser);
                                            } else {
                                                getActivity().startActivityForResult(Intent.createChooser(intent, "Set as:"), Constants.requestCodeChooser);
                                            }
                                        } else {
                                            getActivity().startActivityForResult(Intent.createChooser(intent, "Set as:"), Constants.requestCodeChooser);
                                        }
                                    } catch (Exception ex) {
                                        ErrorLogger.logException(ex);
                                        // The view fallback uses request code 108; if it fails as
                                        // well, the error is only logged.
                                        try {
                                            // Fallback on "View" action
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(picUri, "image/*");
                                            getActivity().startActivityForResult(intent, 108);
                                        } catch (Exception exx) {
                                            ErrorLogger.logException(exx);
                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                            showProgress(false);
                            alertHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
            showProgress(false);
            alertHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    public void shareFile(Activity activity, String fileName) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            Uri screenshotUri = Uri.parse("file://" + fileName);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppHelper.buildShareText(activity, "" + activity.getString(R.string.default_share_text)));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            sharingIntent.setType("image/*");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(sharingIntent, "Share image by..."), Constants.requestCodeChooser);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Handles one page response. requestType is the rollback rule applied whenever the page brings
     * no pictures: 1 moves the index back one, undoing showNext, -1 moves it forward one, 0 sets
     * it to 0, and any other value, such as -2 on the first load, leaves it as it is.
     */
    private class ImageListHandler extends AsyncHttpResponseHandler {
        int requestType = 1;

        ImageListHandler(int flag) {
            requestType = flag;
        }

        /**
         * Before the request goes out: actions off, progress on, and the photo cleared to
         * transparent so no stale picture shows.
         */
        @Override
        public void onStart() {
            super.onStart();
            try {
                disableActions();
                showProgress(true);
                fullPhoto.setImageResource(android.R.color.transparent);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        /**
         * Decodes the body as UTF-8 and parses it with Gson into a Category. statuscode 0 shows
         * the no-service text and rolls the index back; statuscode 1 with pictures appends them;
         * anything else, or an empty body, rolls back and shows a toast. Exceptions are logged
         * only.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody, "UTF-8");
                if (result.length() > 0) {
                    ErrorLogger.logDebug(logTag, "response:" + result);
                    Gson parser = new Gson();
                    Category objCate = parser.fromJson(result, Category.class);
                    if (objCate != null && objCate.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // Example: showNext moved the index from 5 to 6 and asked for the page at
                        // offset 6; a status 0 reply sets it back to 5, the picture still on
                        // screen.
                        if (requestType == 1) {
                            currentIndex--;
                        } else if (requestType == -1) {
                            currentIndex++;
                        } else if (requestType == 0) {
                            currentIndex = 0;
                        }
                    } else {
                        if (objCate != null && objCate.statuscode == 1 && objCate.imageData != null && !objCate.imageData.isEmpty()) {
                            if (noMediaText.getVisibility() == View.VISIBLE) {
                                noMediaText.setVisibility(View.GONE);
                            }
                            // The server total replaces the local one. Pictures are appended in
                            // order, saved to and reloaded from the application, and
                            // showCurrentImage runs again: with 6 loaded and index 6, six more
                            // make the size 12 and position 6 is shown; if the index is still past
                            // the list, the next page is requested.
                            totalCount = Integer.valueOf(objCate.total_count);
                            for (int i = 0; i < objCate.imageData.size(); i++) {
                                imageList.add(objCate.imageData.get(i));
                            }
                            saveImages(getActivity(), imageList, totalCount);
                            restoreImages(getActivity());
                            showCurrentImage();
                        } else {
                            if (requestType == 1) {
                                currentIndex--;
                            } else if (requestType == -1) {
                                currentIndex++;
                            } else if (requestType == 0) {
                                currentIndex = 0;
                            }
                            if (noMediaText.getVisibility() == View.VISIBLE) {
                                noMediaText.setVisibility(View.GONE);
                            }
                            alertHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                        }
                    }
                } else {
                    if (requestType == 1) {
                        currentIndex--;
                    } else if (requestType == -1) {
                        currentIndex++;
                    } else if (requestType == 0) {
                        currentIndex = 0;
                    }
                    alertHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        /**
         * The library calls this after success or failure alike, so the progress loader is hidden,
         * the actions turned back on and the activity notified whatever the response was.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            try {
                showProgress(false);
                enableActions();
                if (getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    if (activity != null)
                        activity.onContentUpdated();
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        /**
         * A failed request applies the same rollback as a page with no pictures, logs the error
         * message and hides the progress loader; onFinish still follows.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                if (requestType == 1) {
                    currentIndex--;
                } else if (requestType == -1) {
                    currentIndex++;
                } else if (requestType == 0) {
                    currentIndex = 0;
                }
                ErrorLogger.logDebug(logTag, "error:" + error.getMessage());
                showProgress(false);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

    }

}
