/*
 * Builds the server URLs and loopj RequestParams that the app sends, taking every parameter name
 * and URL piece from StringResolver, which decodes them fresh on each call. Each endpoint URL
 * joins one service prefix with a path for that endpoint, and each image URL joins the image
 * prefix and path with a size, a name and a hash. The parameter builders gather values from the
 * package manager, Build, preferences and the application object. When a step fails, it is logged
 * through ErrorLogger and leaves an empty or default value instead of stopping the build. All four
 * parameter builders end by adding a Base64 SHA digest of each signing certificate under key_hash.
 */
package com.valratro.gaudesigns.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.objects.ImageData;
import com.fivex.name.on.photo.R;
import com.valratro.fivexdesigns.MyApplication;
import com.loopj.android.http.RequestParams;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.ErrorLogger;

import java.security.MessageDigest;
import java.util.ArrayList;

public class AppInfo
{
	public static String getFirstEndpointUrl(Context context)
	{
		StringResolver stringResolver = new StringResolver();
		// StringResolver holds no state, so a new one per call is cheap and decodes the prefix and
		// path again each time. All five endpoint getters share the same service prefix and differ
		// only in their path.
		return stringResolver.getServiceUrlStart() + stringResolver.getFirstEndpointPath();
	}
	
	public static String getThumbnailBaseUrl(Context context)
	{
		StringResolver stringResolver = new StringResolver();
		// getThumbnailBaseUrl and getImageBaseUrl build the same string from the same two pieces.
		// Only the size segment that the build methods append later differs between thumbnail and
		// full-image URLs.
		return stringResolver.getImageUrlStart() + stringResolver.getImageUrlPath();
	}

	public static String getImageBaseUrl(Context context)
	{
		StringResolver stringResolver = new StringResolver();
		return stringResolver.getImageUrlStart() + stringResolver.getImageUrlPath();
	}

	public static String getSecondEndpointUrl(Context context)
	{
		StringResolver stringResolver = new StringResolver();
		return stringResolver.getServiceUrlStart() + stringResolver.getSecondEndpointPath();
	}

	public static String getThirdEndpointUrl(Context context)
	{
		StringResolver stringResolver = new StringResolver();
		return stringResolver.getServiceUrlStart() + stringResolver.getThirdEndpointPath();
	}

	public static String getFourthEndpointUrl(Context context)
	{
		StringResolver stringResolver = new StringResolver();
		return stringResolver.getServiceUrlStart() + stringResolver.getFourthEndpointPath();
	}

	public static String getFifthEndpointUrl(Context context)
	{
		StringResolver stringResolver = new StringResolver();
		return stringResolver.getServiceUrlStart() + stringResolver.getFifthEndpointPath();
	}
	/*
	App Params 
	*/
	public static RequestParams buildDeviceParams(Context context)
    {
		StringResolver stringResolver = new StringResolver();
		
		String appVersion = "";
		try
		{
			// If the package lookup throws, appVersion stays empty rather than null, and the
			// version parameter is sent as an empty string.
			appVersion = appVersion + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} 
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		String appName = "";
		String deviceId = "";
		String platformVersion = "";
		try
		{
			// These three values share one try block. A failure part-way keeps the values already
			// set and leaves the rest empty. The app name is the label followed by the package
			// name in parentheses, for example Name(com.example.app).
			appName = appName + context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
			deviceId = deviceId + AppUtils.getDeviceId(context);
			platformVersion = platformVersion + Build.VERSION.RELEASE;
		} 
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}

		String deviceDetails = "";
		try
		{
			// The stored screen information is appended straight after the model with no
			// separator, giving MAKER:MODEL followed by the preference text. If this throws, the
			// catch block sends only MAKER: MODEL, with a space after the colon and no screen
			// text.
			deviceDetails = "" + Build.MANUFACTURER + ":" + Build.MODEL + AppUtils.getStringPreference(context, "screen_information", "");
		}
		catch (Exception ex)
		{
			deviceDetails = "" + Build.MANUFACTURER + ": " + Build.MODEL;
			ErrorLogger.logException(ex);
		}
		
        RequestParams rp = new RequestParams();
		// The app number and the store name are fixed values here; they are not read from the
		// device or from preferences.
		rp.put(stringResolver.getAppNumberParamName(), "169");
		rp.put(stringResolver.getAppNameParamName(), appName);
		rp.put(stringResolver.getAppVersionParamName(), "" + appVersion);
		rp.put(stringResolver.getStoreParamName(), "Google Play Store");
		rp.put(stringResolver.getDeviceIdParamName(), deviceId);
		rp.put(stringResolver.getOsVersionParamName(), "" + platformVersion);
		rp.put(stringResolver.getDeviceDetailsParamName(), "" + deviceDetails);
		// The notification counters and the FCM token come from preferences. They default to 0, 0
		// and empty when they were never stored.
		rp.put(stringResolver.getNotificationCountParamName(), "" + AppUtils.getIntPreference(context, "notification_generate_count", 0));
		rp.put(stringResolver.getNotificationOpenParamName(), "" + AppUtils.getIntPreference(context, "notification_open", 0));
		rp.put(stringResolver.getTokenParamName(), "" + AppUtils.getStringPreference(context, Constants.fcmTokenKey, ""));

		try
		{
			// Each signing certificate is hashed and put under the same key_hash name, so with
			// several signatures the last one put is the final write. Each hash is also written to
			// the error log.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("MY KEY HASH:", "" + keyHash);
				rp.put("key_hash", "" + keyHash);

			}
		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		
        return rp;
    }
	
	public static RequestParams buildCategoryParams(Context context, String categoryId, String categoryDataDateStarted)
    {
		StringResolver stringResolver = new StringResolver();
		
		String loadedImages = "";
		try
		{
			ArrayList<ImageData> imageDataList = new ArrayList<>();
			MyApplication myApplication = (MyApplication)context.getApplicationContext();
			imageDataList.clear();
			imageDataList.addAll(myApplication.getImages());
			// The application's image list is copied into a fresh list and joined by
			// AppUtils.joinImageIds. If the application object is not a MyApplication, the cast
			// throws. If the list cannot be read, the copy throws. In both cases loadedImages
			// stays empty.
			loadedImages = loadedImages + AppUtils.joinImageIds(imageDataList);
		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		
        RequestParams rp = new RequestParams();
        
		// The package parameter carries AppHelper's value through getPackageKey, not the Android
		// package name. The type is fixed at 6, and the origin and fixed parameters are decoded
		// constants.
		rp.put(stringResolver.getPackageParamName(), stringResolver.getPackageKey(context));
		rp.put(stringResolver.getFixedParamName(), stringResolver.getFixedParamValue());
		rp.put(stringResolver.getTypeParamName(), "" + String.valueOf(6));
		rp.put(stringResolver.getCategoryParamName(), "" + categoryId);
		rp.put(stringResolver.getOriginParamName(), stringResolver.getOriginParamValue());
		rp.put(stringResolver.getLoadedImagesParamName(), "" + loadedImages);
		
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("MY KEY HASH:", "" + keyHash);
				rp.put("key_hash", "" + keyHash);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		
        return rp;
    }
	
	
	/*
	Build Path Params
	*/
		
	public static String buildThumbnailUrl(Context context, ImageData imageData, int thumbnailSize)
	{
		String url = AppInfo.getThumbnailBaseUrl(context);
		// With thumbnailSize 300, name "my pic" and hash ab12, this yields
		// base/300x300/my%20pic/ab12.jpg. Only spaces are escaped; other reserved characters pass
		// through unchanged.
		url=url+"/" + thumbnailSize + "" + "x" + "" + thumbnailSize + "/" + imageData.name + "/" + imageData.hash + ".jpg";
		url = url.replace(" ", "%20");
		return url;
	}
	
	public static String buildImageUrl(Context context, ImageData imageData)
	{
		String url = AppInfo.getImageBaseUrl(context);
		// The full-size URL uses the stored width and height strings, so width 1080 and height
		// 1920 give base/1080x1920/name/hash.jpg, with the same space escaping as thumbnails.
		url=url+"/" + imageData.width + "" + "x" + "" + imageData.height + "/" + imageData.name + "/" + imageData.hash + ".jpg";
		url = url.replace(" ", "%20");
		return url;
	}
	
	public static RequestParams buildParamsWithIdentity(Context context, String identity)
    {
		StringResolver stringResolver = new StringResolver();
		RequestParams rp = new RequestParams();
		
		// The caller's identity is sent with type and category both set to -1, plus the decoded
		// origin value.
		rp.put(stringResolver.getIdentityParamName(), identity);
		rp.put(stringResolver.getTypeParamName(), "-1");
		rp.put(stringResolver.getCategoryParamName(), "-1");
		rp.put(stringResolver.getOriginParamName(), stringResolver.getOriginParamValue());
		
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("MY KEY HASH:", "" + keyHash);
				rp.put("key_hash", "" + keyHash);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		
        return rp;
    }


    /*
	App Params 
	*/
    public static RequestParams buildParamsWithSource(Context context, String sourceIdentity)
    {
        StringResolver stringResolver = new StringResolver();
        RequestParams rp = new RequestParams();

        // Unlike buildCategoryParams, the package parameter here holds the caller's sourceIdentity
        // instead of the value from AppHelper.
        rp.put(stringResolver.getPackageParamName(), sourceIdentity);
        rp.put(stringResolver.getTypeParamName(), "-1");
        rp.put(stringResolver.getCategoryParamName(), "-1");
        rp.put(stringResolver.getOriginParamName(), stringResolver.getOriginParamValue());

        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", "" + keyHash);
                rp.put("key_hash", "" + keyHash);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logException(ex);
        }

        return rp;
    }
}
