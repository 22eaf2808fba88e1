/*
 * Shows a finished image file and lets the user share it or go back to the caller. onCreate reads
 * the path from the "image_uri" extra. It then loads the file into the preview through the shared
 * ImageLoader and attaches one click handler per share target. Each share button checks the
 * network, shows the progress loader and opens a chooser with Constants.shareRequestCode; when
 * that chooser returns, onActivityResult hides the loader, dismisses any dialog and runs
 * processAd(). The apply button ends the activity with RESULT_OK and no data, and the rate button
 * hands off to AppHelper.rateApp.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.dialog.DialogHelper;

import java.io.File;

public class ShareActivity extends BaseAdActivity {
	private String logTag = getClass().getSimpleName();
	/**
	 * Path taken from the "image_uri" extra; the preview and both share methods all treat it as a
	 * plain file path.
	 */
	private String imagePath;
	/**
	 * Created by the first showProgress(true) call and reused after that, so every show and hide
	 * works on the same loader.
	 */
	private ProgressLoader progressView;
	
	ImageLoader imageLoader;
	private ImageView applyImageView, shareImageView;
	
	private DialogHelper alertHelper = new DialogHelper();
	private boolean fromMain = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e1) {
			ErrorLogger.reportException(getActivityContext(), "ShareActivity Init", e1);
		}
		setContentView(R.layout.activity_share);
		if(getActionBar()!=null){
			getActionBar().hide();
		}
		// from_main is read only when the extra is present; otherwise it keeps its default of
		// false.
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("from_main")){
			fromMain = getIntent().getExtras().getBoolean("from_main", false);
		}
		// Without an "image_uri" extra there is nothing to show or share, so the activity finishes
		// at once and skips view setup.
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("image_uri")){
			imagePath = getIntent().getExtras().getString("image_uri");
			FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "Share");
			initImageLoader();
			initViews();
			// Ads are set up only if a network is available when the activity is created; going
			// online later does not start them here.
			if(AppUtils.isNetworkAvailable(getActivityContext())){
				processAdFlow();
				loadNativeAd();
			}
		}else{
			finish();
		}
	}

	// Obtains the shared image loader instance.
	private void initImageLoader(){
		try{
			imageLoader = ImageLoader.getInstance();
		}catch (Exception e1) {
			ErrorLogger.logSilently(e1);
		}
	}
	
	/**
	 * When offline, the rate button only shows a toast, while the share buttons open a settings
	 * dialog instead.
	 */
	View.OnClickListener rateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {				
				if(!AppUtils.isNetworkAvailable(getActivityContext())){					
					alertHelper.showToast(getActivityContext(), getString(R.string.msg_connection_not_available));					
				}else{					
					FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
					AppHelper.rateApp(getActivityContext());	
				}				
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}			
		}
	};
	
	/**
	 * Ends this screen with RESULT_OK and no result data, so the caller receives only the result
	 * code.
	 */
	View.OnClickListener applyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			setResult(RESULT_OK);
			finish();
		}
	};

	// Binds the share buttons and loads the preview image.
	private void initViews() {		
		shareImageView = (ImageView) findViewById(R.id.shareImageView);
		ImageView rateImageView = (ImageView) findViewById(R.id.img_rate);
		rateImageView.setOnClickListener(rateClickListener);
		applyImageView = (ImageView) findViewById(R.id.img_applay);
		applyImageView.setOnClickListener(applyClickListener);
		
		LinearLayout fbLayout = (LinearLayout) findViewById(R.id.lay_share_facebook);
		LinearLayout whatupLayout = (LinearLayout) findViewById(R.id.lay_share_whatup);
		LinearLayout instagramLayout = (LinearLayout) findViewById(R.id.lay_share_instagram);
		LinearLayout moreAppsLayout = (LinearLayout) findViewById(R.id.lay_share_other);
		// The first three share handlers run in the same order: network check, installed-package
		// check, tracking, progress, then a targeted chooser. A failed network check returns
		// early. If the check itself throws, the exception is logged and the share still goes
		// ahead.
		fbLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(!AppUtils.isNetworkAvailable(getActivityContext())){						
						alertHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),false);						
						return;
					}
				} catch (Exception e) {
					ErrorLogger.logSilently(e);
				}
				// If the target package is not installed, only a toast is shown and the progress
				// loader is never started.
				if(AppUtils.isPackageInstalled(getActivityContext(), "com.facebook.katana")){
					try{
							
						FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Share", "Facebook");
						showProgress(true);
						shareImageToApp(getActivityContext(), imagePath, "com.facebook.katana");
					}catch (Exception e) {
						ErrorLogger.logSilently(e);
					}
				}else{					
					alertHelper.showToast(getActivityContext(), getString(R.string.msg_install_application_first));					
				}
				
			}
		});
		whatupLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(!AppUtils.isNetworkAvailable(getActivityContext())){						
						alertHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),false);						
						return;
					}
				} catch (Exception e) {
					ErrorLogger.logSilently(e);
				}
				if(AppUtils.isPackageInstalled(getActivityContext(), "com.whatsapp")){
					try{						
						FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Share", "Whatsup");
						showProgress(true);
						shareImageToApp(getActivityContext(), imagePath, "com.whatsapp");
						
					}catch (Exception e) {
						ErrorLogger.logSilently(e);
					}

				}else{
					alertHelper.showToast(getActivityContext(), getString(R.string.msg_install_application_first));					
				}
				
			}
		});
		instagramLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(!AppUtils.isNetworkAvailable(getActivityContext())){						
						alertHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),false);						
						return;
					}
				} catch (Exception e) {
					ErrorLogger.logSilently(e);
				}
				if(AppUtils.isPackageInstalled(getActivityContext(), "com.instagram.android")){
					try{							
						FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Share", "Instagram");
						showProgress(true);
						shareImageToApp(getActivityContext(), imagePath, "com.instagram.android");
						
					}catch (Exception e) {
						ErrorLogger.logSilently(e);
					}

				}else{
					alertHelper.showToast(getActivityContext(), getString(R.string.msg_install_application_first));					
				}
				
			}
		});
		// This general share handler skips the installed-package check and opens an untargeted
		// chooser through shareImage.
		moreAppsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(!AppUtils.isNetworkAvailable(getActivityContext())){						
						alertHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),false);						
						return;
					}
				} catch (Exception e) {
					ErrorLogger.logSilently(e);
				}
				try{						
					FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Share", "All Share apps");
				}catch (Exception e) {
					ErrorLogger.logSilently(e);
				}
				showProgress(true);
				shareImage(getActivityContext(), imagePath);
			}
		});
		
		// The preview loads only when the file exists. A missing file leaves the image view empty,
		// but the share buttons stay active and still pass the same path.
		try{
			File file = new File(imagePath);
			if(file.exists()){
				loadImage("file:///" + file.getAbsolutePath());
			}			
		}catch (Exception e) {
			ErrorLogger.logSilently(e);
		}
	}
	
	// Shows or hides the progress loader.
	private void showProgress(boolean show){
		try{
			if(show){
				// run() is called on every show, including when an earlier call already created
				// the loader.
				if(progressView==null)progressView = new ProgressLoader(getActivityContext());
				progressView.setColorResource(R.color.progress_loader);	
				progressView.run();
			}else{
				if(progressView!=null){
					progressView.dismiss();
				}
			}
			
		}catch (Exception e) {
			try{
				ErrorLogger.logSilently(e);
			}catch (Exception e1) {
				ErrorLogger.logSilently(e1);
			}
		}
	}
	
	/**
	 * Removes any memory and disk cache entries for this URI first, so the loader decodes the file
	 * again instead of returning a bitmap cached earlier under the same path. Progress is shown
	 * when loading starts and hidden on failure, cancel or completion. Only completion passes a
	 * bitmap on to showBitmap.
	 */
	private void loadImage(String path) {
		ErrorLogger.logDebug(logTag,"file_path:"+path);		
		MemoryCacheUtils.removeFromCache(path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(path, imageLoader.getDiskCache());
		imageLoader.loadImage(path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ErrorLogger.logDebug(logTag,"onLoadingStarted");
				showProgress(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ErrorLogger.logDebug(logTag,"onLoadingFailed");
				showProgress(false);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ErrorLogger.logDebug(logTag,"Image Loaded");
				showProgress(false);
				showBitmap(loadedImage);				
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ErrorLogger.logDebug(logTag,"onLoadingCancelled");
				showProgress(false);
			}
		});
	}
	
	/**
	 * A null bitmap is ignored, which leaves whatever the image view already shows.
	 */
	private void showBitmap(Bitmap loadedImage) {
		if(loadedImage!=null){
			shareImageView.setImageBitmap(loadedImage);
		}		
	}
	
	/**
	 * Both chooser launches use Constants.shareRequestCode, so returning from any share hides the
	 * loader that the share button started. Request code 108 leads to the same processAd() call.
	 * The result code is not checked, so cancelling the chooser is handled the same way as a
	 * completed share.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			showProgress(false);
			alertHelper.dismissDialog();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}

		if (requestCode == 108) {
			processAd();
		}else if(requestCode == Constants.shareRequestCode){			
			processAd();
		}
	}
	
	/**
	 * Shares the image at filePath through a chooser.
	 */
	public void shareImage(Activity act, String filePath) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
			shareIntent.putExtra(Intent.EXTRA_TEXT, AppHelper.buildShareText(act,""+act.getString(R.string.default_share_text)));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
			shareIntent.setType("image/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String title = "Share image by...";
			Intent chooser = Intent.createChooser(shareIntent, title);
			
			// The progress loader started by the caller stays visible until onActivityResult runs.
			// If the launch throws, the catch block hides it instead.
			startActivityForResult(chooser, Constants.shareRequestCode);			
		} catch (Exception e) {
			ErrorLogger.logException(e);
			showProgress(false);
		}
	}
	
	/**
	 * Shares the image at filePath, preferring the app with the given package name.
	 */
	public void shareImageToApp(Activity act, String filePath, String packageName) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			shareIntent.putExtra(Intent.EXTRA_TEXT, AppHelper.buildShareText(act, act.getString(R.string.default_share_text)));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
			shareIntent.setType("image/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			String title = "Share image by...";
			// The package name is handed to AppUtils.setPreferredPackage before the chooser wraps
			// the intent, so any change that call makes to the intent is what the chooser offers.
			AppUtils.setPreferredPackage(act, shareIntent, packageName);
			Intent chooser = Intent.createChooser(shareIntent, title);
			startActivityForResult(chooser, Constants.shareRequestCode);	
		} catch (Exception e) {
			ErrorLogger.logSilently(e);
			// Hiding the loader here is needed because no activity result will arrive to hide it
			// when the launch throws.
			showProgress(false);
		}
	}
	
}
