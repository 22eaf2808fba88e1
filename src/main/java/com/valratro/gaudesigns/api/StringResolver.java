/*
 * Turns stored encoded text into the plain URL pieces, request parameter names and header names
 * used by AppInfo. Each getter wraps a field of EncodedStrings, or AppHelper.keyBytes, in a new
 * String and runs it through decodeString. Nothing is cached, so every call decodes again. The
 * header-name getters reuse the spare-text getters, and getKeyHeaderName joins two decoded pieces
 * with a hyphen.
 */
package com.valratro.gaudesigns.api;

import android.content.Context;

import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.ErrorLogger;

public class StringResolver
{
	// Shifts every character back by 4
	private String decodeString(String data)
	{
		// The result stays empty if the loop throws, for example on null data, so callers get an
		// empty string and never null.
		String decoded = "";
		try
		{
			char[] charData = new char[data.length()];
			for (int i = 0; i < data.length(); i ++)
			{
				// char is unsigned, so codes below 4 wrap around. For example, code 105 becomes
				// 101, while code 2 becomes 65534.
				charData[i] = (char)(data.charAt(i) - 4);
			}
			decoded = String.valueOf(charData);
		}
		catch(Exception ex)
		{
			ErrorLogger.logException(ex);
		}
		return decoded;
	}

	/**
	 * AppInfo uses this one image prefix for both thumbnail and full-image base URLs.
	 */
	public String getImageUrlStart()
	{
		return decodeString(new String(EncodedStrings.imageUrlStart));
	}

	public String getServiceUrlStart()
	{
		// AppInfo joins this service prefix with each of the five endpoint paths.
		return decodeString(new String(EncodedStrings.serviceUrlStart));
	}

	public String getFirstEndpointPath()
	{
		return decodeString(new String(EncodedStrings.firstEndpointPath));
	}

	public String getSecondEndpointPath()
	{
		return decodeString(new String(EncodedStrings.secondEndpointPath));
	}

	public String getImageUrlPath()
	{
		return decodeString(new String(EncodedStrings.imageUrlPath));
	}

	public String getThirdEndpointPath()
	{
		return decodeString(new String(EncodedStrings.thirdEndpointPath));
	}

	public String getFourthEndpointPath()
	{
		return decodeString(new String(EncodedStrings.fourthEndpointPath));
	}

	public String getFifthEndpointPath()
	{
		return decodeString(new String(EncodedStrings.fifthEndpointPath));
	}

	public String getFirstSpareText()
	{
		return decodeString(new String(EncodedStrings.firstSpareText));
	}

	public String getSecondSpareText()
	{
		return decodeString(new String(EncodedStrings.secondSpareText));
	}

	public String getThirdSpareText()
	{
		return decodeString(new String(EncodedStrings.thirdSpareText));
	}

	public String getFourthSpareText()
	{
		return decodeString(new String(EncodedStrings.fourthSpareText));
	}

	public String decodeKeyBytes()
	{
		// This decodes AppHelper.keyBytes rather than a field of EncodedStrings; getKeyHeaderValue
		// returns its result.
		return decodeString(new String(AppHelper.keyBytes));
	}

	public String getFifthSpareText()
	{
		return decodeString(new String(EncodedStrings.fifthSpareText));
	}

	public String getPackageKey(Context context)
	{
		// No decoding happens here: the call goes straight to AppHelper.getCategoryId and its
		// result passes through unchanged.
		return AppHelper.getCategoryId(context);
	}

	public String getPackageParamName()
	{
		return decodeString(new String(EncodedStrings.packageParamName));
	}

	public String getFixedParamName()
	{
		return decodeString(new String(EncodedStrings.fixedParamName));
	}

	public String getTypeParamName()
	{
		return decodeString(new String(EncodedStrings.typeParamName));
	}

	public String getCategoryParamName()
	{
		return decodeString(new String(EncodedStrings.categoryParamName));
	}

	public String getOriginParamName()
	{
		return decodeString(new String(EncodedStrings.originParamName));
	}

	public String getLoadedImagesParamName()
	{
		return decodeString(new String(EncodedStrings.loadedImagesParamName));
	}

	public String getFixedParamValue()
	{
		return decodeString(new String(EncodedStrings.fixedParamValue));
	}

	public String getOriginParamValue()
	{
		return decodeString(new String(EncodedStrings.originParamValue));
	}

	public String getIdentityParamName()
	{
		return decodeString(new String(EncodedStrings.identityParamName));
	}

	public String getAppNumberParamName()
	{
		return decodeString(new String(EncodedStrings.appNumberParamName));
	}

	public String getAppNameParamName()
	{
		return decodeString(new String(EncodedStrings.appNameParamName));
	}

	public String getSixthSpareText()
	{
		return decodeString(new String(EncodedStrings.sixthSpareText));
	}

	public String getSeventhSpareText()
	{
		return decodeString(new String(EncodedStrings.seventhSpareText));
	}

	public String getEighthSpareText()
	{
		return decodeString(new String(EncodedStrings.eighthSpareText));
	}

	public String getAppVersionParamName()
	{
		return decodeString(new String(EncodedStrings.appVersionParamName));
	}

	public String getNinthSpareText()
	{
		return decodeString(new String(EncodedStrings.ninthSpareText));
	}

	public String getTenthSpareText()
	{
		return decodeString(new String(EncodedStrings.tenthSpareText));
	}

	public String getStoreParamName()
	{
		return decodeString(new String(EncodedStrings.storeParamName));
	}

	public String getDeviceIdParamName()
	{
		return decodeString(new String(EncodedStrings.deviceIdParamName));
	}

	public String getOsVersionParamName()
	{
		return decodeString(new String(EncodedStrings.osVersionParamName));
	}

	public String getDeviceDetailsParamName()
	{
		return decodeString(new String(EncodedStrings.deviceDetailsParamName));
	}

	public String getNotificationCountParamName()
	{
		return decodeString(new String(EncodedStrings.notificationCountParamName));
	}

	public String getNotificationOpenParamName()
	{
		return decodeString(new String(EncodedStrings.notificationOpenParamName));
	}

	public String getTokenParamName()
	{
		return decodeString(new String(EncodedStrings.tokenParamName));
	}

	/**
	 * The header-name getters reuse the spare texts: the token header is the fourth, the package
	 * header the first, the device id header the fifth and the flag header the third.
	 */
	public String getTokenHeaderName()
	{
		return getFourthSpareText();
	}

	public String getKeyHeaderName()
	{
		// Joins the decoded second spare text and the decoded extraText with a hyphen, so pieces A
		// and B give A-B.
		return getSecondSpareText() + "-" + decodeString(new String(EncodedStrings.extraText));
	}

	public String getKeyHeaderValue()
	{
		return decodeKeyBytes();
	}

	public String getPackageHeaderName()
	{
		return getFirstSpareText();
	}

	public String getDeviceIdHeaderName()
	{
		return getFifthSpareText();
	}

	public String getFlagHeaderName()
	{
		return getThirdSpareText();
	}
}
