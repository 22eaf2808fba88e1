/*
 * Shows a paged grid of four image thumbnails, fed from a list built from the local database,
 * app-wide state held by the application object and a paged server endpoint. onCreate fills
 * imageList and totalCount from the database, a saved preference and the application object, and
 * onCreateView binds the views and loads the current page. loadPage moves currentPage, clears the
 * four slots and then either draws the page from imageList or posts a request. That request's
 * ImagesCallback appends the returned items and draws them, or undoes the page move when nothing
 * usable comes back. Page buttons and image taps go through the two listeners, and the host
 * DashboardActivity is told when a page is requested, when it is loaded and when an image is
 * picked.
 */
package com.valratro.gaudesigns.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.fivexdesigns.DashboardActivity;
import com.valratro.fivexdesigns.MyApplication;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.api.AppInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.database.PixelWallDatabase;
import com.valratro.gaudesigns.dialog.DialogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The fields currentPage, pageSize and totalCount, declared further down, drive all paging.
 * imageList holds every item fetched so far in server order, so page p covers indices p*4 to
 * p*4+3.
 */
public class DashboardFragment extends Fragment {
    /**
     * Created lazily by toggleProgress and reused for every later request.
     */
    ProgressLoader progressView;
    ImageLoader imageLoader;
    private String logTag = getClass().getSimpleName();
    private ImageView imageView1, imageView2, imageView3,imageView4;
    private TextView noMediaText, pageText;
    private DialogHelper dialogHelper = new DialogHelper();
    private ProgressBar progressBar1, progressBar2, progressBar3,progressBar4;
    private FrameLayout nextButton, previousButton;
    /**
     * Placeholder width only: onCreate replaces it with the screen tier value, which is passed to
     * AppInfo.buildThumbnailUrl for each thumbnail.
     */
    private int imageWidth = 720;
    /**
     * All items known so far, in the order they were appended. loadPage sends its size as the skip
     * count, so it must only grow by appending fetched pages in order.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * Client of the latest page fetch. loadPage cancels its requests before creating a new client,
     * so an earlier unfinished fetch does not run alongside the next one.
     */
    private AsyncHttpClient currentRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalyticsHelper.trackScreen(getActivity(), "Dashboard");
        // Screen-dependent width used when building every thumbnail URL.
        imageWidth = AppHelper.getScreenTier(getActivity());
        initImageLoader();
        PixelWallDatabase database = new PixelWallDatabase(getActivity());
        // Read before the list is filled so that saveImages below stores the pair together.
        // restoreImages then reads both back from the application object into imageList and
        // totalCount.
        totalCount = AppUtils.getIntPreference(getActivity(), "TOTAL_COUNT", 0);
        imageList.clear();
        // Items saved to the database after a thumbnail was shown (see showImages) seed the list,
        // so pages held in it can be drawn without a network call.
        imageList.addAll(database.getAllImageData());
        saveImages(getActivity(), imageList, totalCount);
        restoreImages(getActivity());
    }

    private void initImageLoader() {
        try {
            // Universal Image Loader singleton used for all four slots. A failure is only logged
            // and leaves imageLoader null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        try {
            // Binding failures are logged, and the inflated layout is still returned.
            bindViews(rootView);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return rootView;
    }


    private void bindViews(View rootView) {
        pageText = (TextView) rootView.findViewById(R.id.txt_page);
        // The page number stays hidden here, although showImages keeps updating its text.
        pageText.setVisibility(View.INVISIBLE);
        noMediaText = (TextView) rootView.findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_launcher);
        noMediaText.setText(R.string.no_service_available);
        // Hidden until the server answers with statuscode 0.
        noMediaText.setVisibility(View.GONE);
        nextButton = (FrameLayout) rootView.findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);
        previousButton = (FrameLayout) rootView.findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);
        imageView1 = (ImageView) rootView.findViewById(R.id.image01);
        imageView1.setOnClickListener(imageClickListener);
        imageView2 = (ImageView) rootView.findViewById(R.id.image02);
        imageView2.setOnClickListener(imageClickListener);
        imageView3 = (ImageView) rootView.findViewById(R.id.image03);
        imageView3.setOnClickListener(imageClickListener);
        imageView4 = (ImageView) rootView.findViewById(R.id.image04);
        imageView4.setOnClickListener(imageClickListener);
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar01);
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = (ProgressBar) rootView.findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = (ProgressBar) rootView.findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);
        // -2 matches none of the page steps in loadPage, so currentPage is kept as it is: 0 on
        // first creation, or the last page shown if the view is rebuilt for the same fragment
        // instance.
        loadPage(-2);
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageData imgData = (ImageData) v.getTag();
            // A null tag means the slot was cleared by clearImages or lies past the end of the
            // list, so the tap is only logged.
            if (imgData != null) {
                // Global index of the tapped item is the page start plus the slot offset. Example:
                // on page 2, imageView3 gives 2*4+2 = 10.
                int correctIndex = currentPage * pageSize;
                if (v == imageView1) {
                    correctIndex = correctIndex + 0;
                } else if (v == imageView2) {
                    correctIndex = correctIndex + 1;
                } else if (v == imageView3) {
                    correctIndex = correctIndex + 2;
                } else if(v == imageView4){
                    correctIndex = correctIndex + 3;
                }
                onPhotoClicked(imgData, correctIndex);
            } else {
                ErrorLogger.logDebug(logTag, "No photo");
            }
        }
    };

    private void onPhotoClicked(ImageData imageData, int index) {
        try {
            Gson parser = new Gson();
            // The item is handed to the activity as JSON, together with its index and totalCount
            // as strings. A host other than DashboardActivity receives nothing.
            String json = parser.toJson(imageData);
            ErrorLogger.logDebug(logTag, "Category::" + json);
            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (activity != null) {
                    activity.showImageDetails(index + "", totalCount + "", json);
                }
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    public void loadPage(int index) {
        try {
            // Slots are cleared first, so on every path below that does not call showImages the
            // grid stays empty.
            clearImages();
            // index 1 for Next Page
            // index -1 for Previous Page
            // index 0 is initial loading
            if (index == 1) {
                currentPage = currentPage + 1;
            } else if (index == -1) {
                currentPage = currentPage - 1;
            } else if (index == 0) {
                currentPage = 0;
            }
            // Number of items needed to fill the target page. Example: currentPage 2 needs 2*4+4 =
            // 12, so if imageList holds 12 or more the page is drawn from memory.
            int cacheCount = (currentPage * pageSize) + pageSize;
            if (imageList.size() >= cacheCount) {
                showImages();
                if (getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    if (activity != null) {
                        activity.onPageLoaded();
                    }
                }
            } else if(totalCount!=0 && totalCount==imageList.size()){
                showImages();
                if (getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    if (activity != null) {
                        activity.onPageLoaded();
                    }
                }
            }else {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // The request skips the items already held and asks for pageSize more, so new
                    // results extend imageList in server order.
                    int skipCount = imageList.size();
                    RequestParams pictureParams = AppInfo.buildCategoryParams(getActivity(), skipCount + "", pageSize + "");
                    if (currentRequest != null) {
                        currentRequest.cancelRequests(getActivity(), true);
                    }
                    currentRequest = new AsyncHttpClient();
                    AppUtils.addRequestHeaders(getActivity(), currentRequest, true);
                    // ImagesCallback keeps the step value so that it can undo the currentPage
                    // change if the fetch yields nothing.
                    currentRequest.post(getActivity(), AppInfo.getFirstEndpointUrl(getActivity()), pictureParams, new ImagesCallback(index));
                } else {
                    // Offline: a Next or Previous step is undone and the previous page redrawn.
                    // For 0 or -2 nothing is redrawn, so the slots stay cleared while the dialog
                    // shows.
                    if (index == 1) {
                        currentPage = currentPage - 1;
                        showImages();
                    } else if (index == -1) {
                        currentPage = currentPage + 1;
                        showImages();
                    }
                    dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string
                            .msg_connection_not_available), false);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Handles one page fetch. Every outcome other than a non-empty item list sets currentPage back
     * to the page before the step, without redrawing it.
     */
    private class ImagesCallback extends AsyncHttpResponseHandler {
        private int pageIndex;

        ImagesCallback(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A single shared loader covers the request, and both onFinish and onFailure hide it.
            toggleProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    ErrorLogger.logDebug(logTag, "getImages response:" + response);
                    Type categoryType = new TypeToken<Category>() {
                    }.getType();
                    Gson parser = new Gson();
                    Category category = parser.fromJson(response, categoryType);
                    // statuscode 0 shows the no-service text and undoes the step without calling
                    // showImages, so the slots cleared by loadPage stay empty.
                    if (category != null && category.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // Undo the page change made by loadPage
                        if (pageIndex==1) {
                            currentPage = currentPage-1;
                        }else if(pageIndex==-1){
                            currentPage = currentPage + 1;
                        }else if(pageIndex==0){
                            currentPage = 0;
                        }
                    } else if (category != null && category.statuscode == 1 && category.imageData != null && !category.imageData
                            .isEmpty()) {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        // total_count arrives as a string. A non-numeric value throws, is caught
                        // below, and no items are appended.
                        totalCount = Integer.valueOf(category.total_count);
                        // Persisted so that the next onCreate can pair it with the items stored in
                        // the database.
                        AppUtils.saveIntPreference(DashboardFragment.this.getActivity(), "TOTAL_COUNT", totalCount);
                        for (int i = 0; i < category.imageData.size(); i++) {
                            // New items go after those already held, which matches the skip count
                            // sent by loadPage.
                            imageList.add(category.imageData.get(i));
                        }
                        // The list goes to the application object and is read back, so imageList
                        // and totalCount end up as the application holds them before the page is
                        // drawn.
                        saveImages(DashboardFragment.this.getActivity(), imageList, totalCount);
                        restoreImages(DashboardFragment.this.getActivity());
                        showImages();
                    } else {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        if (pageIndex==1) {
                            currentPage = currentPage-1;
                        }else if(pageIndex==-1){
                            currentPage = currentPage + 1;
                        }else if(pageIndex==0){
                            currentPage = 0;
                        }
                        dialogHelper.showToast(DashboardFragment.this.getActivity(),
                                DashboardFragment.this.getString(R.string.msg_no_images_found));
                    }
                } else {
                    // Empty body gets the same undo and message. A step of -2 needs no undo
                    // because loadPage left currentPage unchanged for it.
                    if (pageIndex==1) {
                        currentPage = currentPage-1;
                    }else if(pageIndex==-1){
                        currentPage = currentPage + 1;
                    }else if(pageIndex==0){
                        currentPage = 0;
                    }
                    dialogHelper.showToast(DashboardFragment.this.getActivity(),
                            DashboardFragment.this.getString(R.string.msg_no_images_found));
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            toggleProgress(false);
            // Runs once the request ends, after onSuccess or onFailure, so the activity is told
            // the page finished loading whether or not items arrived.
            if (DashboardFragment.this.getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) DashboardFragment.this.getActivity();
                if (activity != null) {
                    activity.onPageLoaded();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // Network or HTTP failure: the step is undone without redrawing and the loader
                // hidden. No message is shown to the user here.
                if (pageIndex==1) {
                    currentPage = currentPage-1;
                }else if(pageIndex==-1){
                    currentPage = currentPage + 1;
                }else if(pageIndex==0){
                    currentPage = 0;
                }
                ErrorLogger.logDebug(logTag, "error:" + error.getMessage());
                toggleProgress(false);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

        }
    }

    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until a count is known, either from the server or from saved state, any page button
            // simply starts again from page 0.
            if (totalCount != 0) {
                ErrorLogger.logDebug(logTag, "page number:" + totalCount / pageSize);
                if (v == nextButton) {
                    // Next
                    if (currentPage != ((totalCount - 1) / pageSize)) {
                        loadPage(1);
                        if (getActivity() instanceof DashboardActivity) {
                            DashboardActivity activity = (DashboardActivity) getActivity();
                            if (activity != null) {
                                // Called after loadPage returns. For a network fetch this fires
                                // before the request completes, whereas a cached page has already
                                // reported onPageLoaded by now.
                                activity.onPageRequested();
                            }
                        }
                    }


                } else if (v == previousButton) {
                    // Page 0 is the first page, so Previous does nothing there.
                    if (currentPage != 0) {
                        loadPage(-1);
                        if (getActivity() instanceof DashboardActivity) {
                            DashboardActivity activity = (DashboardActivity) getActivity();
                            if (activity != null) {
                                activity.onPageRequested();
                            }
                        }
                    }
                }
            } else {
                ErrorLogger.logDebug(logTag, "total page is " + totalCount);
                loadPage(0);
            }
        }
    };

    /**
     * Must equal the number of image slots, because the paging arithmetic and the four fixed slots
     * in showImages both assume 4.
     */
    private int pageSize = 4;
    private int currentPage = 0;
    /**
     * Total items reported by the server. 0 means unknown, which makes the page buttons restart at
     * page 0.
     */
    private int totalCount = 0;


    public void saveImages(Context context, ArrayList<ImageData> images, int totalCount) {
        try {
            // Needs the application class to be MyApplication; if it is not, the cast fails and
            // only the exception is logged.
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.setImages(images);
            myApplication.setTotalCount(totalCount);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void restoreImages(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            // imageList is cleared first, then refilled from what the application object returns,
            // and totalCount is overwritten from it as well.
            imageList.clear();
            imageList.addAll(myApplication.getImages());
            totalCount = myApplication.getTotalCount();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    private void toggleProgress(boolean show) {
        try {
            if (show) {
                try {
                    // Created once and reused, while the color is applied again on every show.
                    if (progressView == null) {
                        progressView = new ProgressLoader(getActivity());
                    }
                    progressView.setColorResource(R.color.progress_loader);
                    progressView.run();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            } else {
                try {
                    // Hiding before any show has happened does nothing.
                    if (progressView != null) {
                        progressView.dismiss();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    private void showImages() {

        // With an empty list only a toast appears, and the slots stay as clearImages left them.
        if (imageList.size() > 0) {
            // Pages are 0-based internally but shown 1-based, so page 0 displays 1.
            pageText.setText((currentPage + 1) + "");
            // Each slot is filled only if the list reaches its index. Example: 10 items on page 2
            // give firstIndex 8, so slots 1 and 2 show items 8 and 9 while slots 3 and 4 keep null
            // tags.
            int firstIndex = currentPage * pageSize;
            if (imageList.size() > firstIndex) {
                // The tag is what click handling and the database save below read back.
                imageView1.setTag(imageList.get(firstIndex));
                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(), imageList.get(firstIndex), imageWidth),
                        imageView1, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar1Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar1Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar1Visible(false);
                                // Retries once without a listener, so a second failure ends
                                // quietly with the progress bar already hidden.
                                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(), imageList.get(firstIndex),
                                        imageWidth), imageView1);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar1Visible(false);
                                try {
                                    // Reads the view's current tag rather than the item captured
                                    // here. If the slot was cleared in the meantime, the tag is
                                    // null and nothing is saved.
                                    ImageData imageData = (ImageData) imageView1.getTag();
                                    if (imageData != null) {
                                        PixelWallDatabase database = new PixelWallDatabase(getActivity());
                                        // Each thumbnail shown successfully is stored in the
                                        // database, and that database seeds imageList on the next
                                        // onCreate.
                                        database.saveImageData(getActivity(), imageData);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                }

                            }
                        });
            }
            // Slot 2 repeats the slot 1 logic with offset 1, imageView2 and progressBar2.
            if (imageList.size() > firstIndex + 1) {
                imageView2.setTag(imageList.get(firstIndex + 1));
                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(), imageList.get(firstIndex + 1), imageWidth),
                        imageView2, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar2Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar2Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar2Visible(false);
                                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(),
                                        imageList.get(firstIndex + 1), imageWidth), imageView2);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar2Visible(false);
                                try {
                                    ImageData imageData = (ImageData) imageView2.getTag();
                                    if (imageData != null) {
                                        PixelWallDatabase database = new PixelWallDatabase(getActivity());
                                        database.saveImageData(getActivity(), imageData);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                }
                            }
                        });
            }
            // Slot 3 uses offset 2, imageView3 and progressBar3.
            if (imageList.size() > firstIndex + 2) {
                imageView3.setTag(imageList.get(firstIndex + 2));
                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(), imageList.get(firstIndex + 2), imageWidth),
                        imageView3, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar3Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar3Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar3Visible(false);
                                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(),
                                        imageList.get(firstIndex + 2), imageWidth), imageView3);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar3Visible(false);
                                try {
                                    ImageData imageData = (ImageData) imageView3.getTag();
                                    if (imageData != null) {
                                        PixelWallDatabase database = new PixelWallDatabase(getActivity());
                                        database.saveImageData(getActivity(), imageData);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                }
                            }
                        });
            }
            // Slot 4 uses offset 3, imageView4 and progressBar4.
            if (imageList.size() > firstIndex + 3) {
                imageView4.setTag(imageList.get(firstIndex + 3));
                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(), imageList.get(firstIndex + 3), imageWidth),
                        imageView4, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar4Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar4Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar4Visible(false);
                                imageLoader.displayImage(AppInfo.buildThumbnailUrl(getActivity(),
                                        imageList.get(firstIndex + 3), imageWidth), imageView4);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar4Visible(false);
                                try {
                                    ImageData imageData = (ImageData) imageView4.getTag();
                                    if (imageData != null) {
                                        PixelWallDatabase database = new PixelWallDatabase(getActivity());
                                        database.saveImageData(getActivity(), imageData);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                }
                            }
                        });
            }
        } else {
            dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
        }
    }

    /**
     * Resets all four slots before every page change.
     */
    private void clearImages() {
        try {
            imageView1.invalidate();
            // The transparent drawable blanks the slot while the next page loads.
            imageView1.setImageResource(R.drawable.transperent_full);
            // A null tag makes a tap on the slot only log, instead of opening the image details.
            imageView1.setTag(null);
            // Cancelling the pending load keeps an image from the previous page from landing in
            // the slot after the switch.
            imageLoader.cancelDisplayTask(imageView1);
            imageView2.invalidate();
            imageView2.setImageResource(R.drawable.transperent_full);
            imageView2.setTag(null);
            imageLoader.cancelDisplayTask(imageView2);
            imageView3.invalidate();
            imageView3.setImageResource(R.drawable.transperent_full);
            imageView3.setTag(null);
            imageLoader.cancelDisplayTask(imageView3);
            imageView4.invalidate();
            imageView4.setImageResource(R.drawable.transperent_full);
            imageView4.setTag(null);
            imageLoader.cancelDisplayTask(imageView4);
            // Hides any progress bars left visible by loads that were just cancelled.
            setProgressBar1Visible(false);
            setProgressBar2Visible(false);
            setProgressBar3Visible(false);
            setProgressBar4Visible(false);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * true shows the bar and false removes it from the layout (GONE). The other three setters do
     * the same for their own slots.
     */
    public void setProgressBar1Visible(boolean State) {
        if (State) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgressBar2Visible(boolean State) {
        if (State) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(boolean State) {
        if (State) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgressBar4Visible(boolean State) {
        if (State) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

}
