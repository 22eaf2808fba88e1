/*
 * Lists the sub-categories of one shayari category and passes the user's final pick back up.
 * onCreate requires the "shayari_category" extra, builds the list, and posts a request whose id
 * comes from that category. CategoryResponseHandler fills the adapter when the response parses
 * with status 1. Tapping an item opens ShayariListActivity with request code 888; when it returns
 * RESULT_OK with a category and a path, this activity copies both into its own result and
 * finishes. The single httpClient field is cancelled before each new request and again in
 * onDestroy.
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.adapter.ShayariCategoryAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.valratro.gaudesigns.api.AppInfo;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;

import java.lang.reflect.Type;

public class ShayariCategoryActivity extends BaseAdActivity {
	private String logTag = getClass().getSimpleName();
	private ShayariCategoryAdapter adapter;
	private String category;
	/**
	 * Created on the first show and reused for later calls.
	 */
	ProgressLoader progressDialog;
	/**
	 * Holds the client for the latest request only; each loadCategories call replaces it.
	 */
	private AsyncHttpClient httpClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {			
			ErrorLogger.reportException(getActivityContext(), "ShayariCategoryActivity Init", e);
		}
		setContentView(R.layout.activity_shayari_category);
		if(getActionBar()!=null){
			getActionBar().hide();
		}
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("shayari_category")){
			category= getIntent().getExtras().getString("shayari_category");
		}else{
			// The return is needed because finish() does not stop onCreate; without it, the code
			// below would run with a null category.
			finish();
			return;
		}
		
		FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "Shayari Category");
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.list_category);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
		adapter = new ShayariCategoryAdapter(getActivityContext(), category);
		mRecyclerView.setAdapter(adapter);
		adapter.setListener(new com.valratro.gaudesigns.adapter.ShayariCategoryAdapter.ShayariCategoryClickListener() {
			
			@Override
			public void onItemClick(int pos, View v) {
				// Each item carries its data in the view tag; a tap on a view without a tag is
				// ignored.
				ShayariCategoryData data = (ShayariCategoryData) v.getTag();
				if (data != null) {
					if (!AppUtils.isNetworkAvailable(getActivityContext())) {
						permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection),
								getString(R.string.msg_connection_not_available), false);
					} else {
						try {
							Intent intent = new Intent(getActivityContext(), ShayariListActivity.class);
							intent.putExtra("shayari_category", category);
							intent.putExtra("category_id", data.id);
							// Request code 888 is the code onActivityResult checks before
							// forwarding the chosen shayari.
							startActivityWithAd(getActivityContext(), intent, 888);
						} catch (Exception e) {
							ErrorLogger.logException(e);
						}
					}
				}
			}
		});
		
		if(AppUtils.isNetworkAvailable(getActivityContext())){
			loadBannerAd();
			processAdFlow();
		}		
		// The category string picks the request id: "ShayariHindi" (in any case) sends "18" and
		// "ShayariEng" sends "17". Any other value loads nothing, and the list stays empty.
		if(category.equalsIgnoreCase("ShayariHindi")){
			loadCategories("18");
		}else if(category.equalsIgnoreCase("ShayariEng")){
			loadCategories("17");
		}
	}

	// Shows or hides the progress loader.
	private void showProgressLoader(boolean show){
		try{
			if(show){
				if(progressDialog==null)progressDialog = new ProgressLoader(getActivityContext());
				progressDialog.setColorResource(R.color.progress_loader);	
				progressDialog.run();
			}else{
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
			
		}catch (Exception e) {
			try{
				ErrorLogger.logException(e);
			}catch (Exception e1) {
				ErrorLogger.logException(e1);
			}
		}
	}
	
	/**
	 * Callbacks for loadCategories. onStart shows the loader, and onFinish, which the library
	 * calls after either success or failure, hides it.
	 */
	private class CategoryResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			showProgressLoader(true);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String response = new String(responseBody, "UTF-8");
				if (response.length() > 0) {
					ErrorLogger.logDebug(logTag,"ShayariResponceHandler response:" + response);
					Type type = new TypeToken<ShayariCategoryDataList>(){}.getType();
					ShayariCategoryDataList dataList = new Gson().fromJson(response, type);
					// A response is used only when it parses, has statuscode 1 and contains a
					// non-empty list; otherwise the adapter keeps its current items. Parse errors
					// and encoding errors end in the catch block.
					if (dataList != null&&dataList.statuscode == 1 && dataList.shayariCategoryDatas != null && !dataList.shayariCategoryDatas.isEmpty()) {
						adapter.setItems(dataList.shayariCategoryDatas);
					} 
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}

		}		
		@Override
		public void onFinish() {
			super.onFinish();
			showProgressLoader(false);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try {
				ErrorLogger.logDebug(logTag,"error:" + error.getMessage());
				showProgressLoader(false);
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}

		}
	}
	
	private void loadCategories(String catId) {
		if (!AppUtils.isNetworkAvailable(getActivityContext())) {
			permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}
		try {
			RequestParams rq = AppInfo.buildParamsWithIdentity(getActivityContext(), catId);
			// Cancelling the previous client's requests first means only the newest response
			// reaches the adapter.
			if(httpClient!=null){
				httpClient.cancelRequests(getActivityContext(), true);
			}
			httpClient = new AsyncHttpClient(); 			
			AppUtils.addRequestHeaders(getActivityContext(), httpClient, true);
			httpClient.post(getActivityContext(), AppInfo.getFourthEndpointUrl(getActivityContext()), rq, new CategoryResponseHandler());
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels pending requests so that no handler touches views after the activity is gone.
		if(httpClient!=null){
			httpClient.cancelRequests(getActivityContext(), true);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			showProgressLoader(false);
			permissionHelper.dismissDialog();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		if (requestCode == 888) {
			if(resultCode ==  RESULT_OK){
				// Both extras must be present and non-empty; otherwise the result is dropped and
				// this screen stays open.
				if(data!=null&&data.getExtras()!=null&&data.getExtras().containsKey("shayari_path")&&data.getExtras().containsKey("shayari_category")){
					String intent_category = data.getStringExtra("shayari_category");
					String intent_path = data.getStringExtra("shayari_path");
					if(intent_category!=null&&intent_category.length()!=0&&intent_path!=null&&intent_path.length()!=0){
						try {							
							Intent intent = new Intent();
							intent.putExtra("shayari_category", intent_category);
							intent.putExtra("shayari_path", intent_path);
							setResult(RESULT_OK,intent);
							finish();
						} catch (Exception e) {
							ErrorLogger.logSilently(e);
						}
					}
					
				}
			}
		} else  if (requestCode == 108) {
			// Request code 108 only runs processAd(); any other code does nothing beyond hiding
			// the loader and dialog above.
			processAd();
		}
	}
}
