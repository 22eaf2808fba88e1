/*
 * Lists the shayaris in one sub-category and returns the tapped one to the caller. onCreate needs
 * the "category_id" extra and posts it to the fifth endpoint through loadShayaris.
 * ListResponseHandler fills the adapter when the response parses with status 1. A tap puts the
 * item's title under "shayari_path", together with the category, into a RESULT_OK result and
 * finishes; this is the data ShayariCategoryActivity checks for on request code 888.
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.adapter.ShayariAdapter;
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

public class ShayariListActivity extends BaseAdActivity {
	private String logTag = getClass().getSimpleName();
	private ShayariAdapter adapter;
	/**
	 * Read from "shayari_category" when present, and sent back unchanged with the selected item.
	 */
	private String category;
	/**
	 * Required: without "category_id" the activity finishes before building any view.
	 */
	private String categoryId;
	ProgressLoader progressDialog;
	/**
	 * Only the client for the most recent request is kept; loadShayaris cancels it and replaces
	 * it.
	 */
	private AsyncHttpClient httpClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			ErrorLogger.reportException(getActivityContext(), "ShayariListActivity Init", e);
		}
		setContentView(R.layout.activity_shayari_list);
		if(getActionBar()!=null){
			getActionBar().hide();
		}
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("shayari_category")){
			category= getIntent().getExtras().getString("shayari_category");
		}
		if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("category_id")){
			categoryId= getIntent().getExtras().getString("category_id");
		}else{
			finish();
			// The return stops onCreate after finish(), so nothing below runs without an id.
			return;
		}
		FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "Shayari List");
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.list_shayari);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false));
		adapter = new ShayariAdapter(getActivityContext(), category);
		mRecyclerView.setAdapter(adapter);
		adapter.setListener(new com.valratro.gaudesigns.adapter.ShayariAdapter.ShayariClickListener() {
			
			@Override
			public void onItemClick(int pos, View v) {
				ShayariData data = (ShayariData) v.getTag();
				if (data != null) {
					try {
						Intent intent = new Intent();
						intent.putExtra("shayari_category", category);
						// The item's title is what goes back as the path, and the caller forwards
						// it as it is.
						intent.putExtra("shayari_path", data.title);
						setResult(RESULT_OK,intent);
						finish();
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				}
			}
		});
		
		if(AppUtils.isNetworkAvailable(getActivityContext())){
			loadBannerAd();
			processAdFlow();
		}		
		// Both known categories send the same request with categoryId; any other category value
		// loads nothing.
		if(category.equalsIgnoreCase("ShayariHindi")){
			loadShayaris(categoryId);
		}else if(category.equalsIgnoreCase("ShayariEng")){
			loadShayaris(categoryId);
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
	 * Shown on start and hidden in onFinish, which runs after both success and failure.
	 */
	private class ListResponseHandler extends AsyncHttpResponseHandler {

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
					Type type = new TypeToken<ShayariDataList>(){}.getType();
					ShayariDataList dataList = new Gson().fromJson(response, type);
					// Only a parsed response with statuscode 1 and a non-empty list replaces the
					// items; anything else leaves the list as it was.
					if (dataList != null&&dataList.statuscode == 1 && dataList.shayariDatas != null && !dataList.shayariDatas.isEmpty()) {
						adapter.setItems(dataList.shayariDatas);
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
	
	@Override
	public void onDestroy() {
		// Cancelling here stops late responses from updating the adapter after the activity is
		// destroyed.
		if(httpClient!=null){
			httpClient.cancelRequests(getActivityContext(), true);
		}
		super.onDestroy();
	}
	
	private void loadShayaris(String catId) {
		if (!AppUtils.isNetworkAvailable(getActivityContext())) {
			permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}
		try {
			RequestParams rq = AppInfo.buildParamsWithSource(getActivityContext(), catId);
			// Pending requests on the previous client are cancelled, so an older response cannot
			// overwrite newer items.
			if(httpClient!=null){
				httpClient.cancelRequests(getActivityContext(), true);
			}
			httpClient = new AsyncHttpClient(); 
			AppUtils.addRequestHeaders(getActivityContext(), httpClient, true);
			httpClient.post(getActivityContext(), AppInfo.getFifthEndpointUrl(getActivityContext()), rq, new ListResponseHandler());
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
}
