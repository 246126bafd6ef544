/*
 * Reverse-geocodes a latitude and longitude through the Google geocoding web service and keeps the
 * country, country code, administrative area, locality and sublocality of the first result.
 * Constructors that take coordinates, and every setFromLocation overload, store the coordinates
 * and run the lookup at once through procResResolver, which clears the address fields before each
 * request. The locale picks the response language, and the getters return whatever the last lookup
 * stored.
 */
package com.pririria.lib.location;

import com.pririria.net.HxSyncHttpRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web Service Geocoding Library 
 *
 */
public class WebGeoResolver {
	// LANGUAGE TYPE
	// 1.zh-TW:traditional_Chinese
	// 2.zh-CN:Simple_Chinese
	// 3.en:English
	public static final String LANGUAGE_TYPE_TW = "zh-TW";
	public static final String LANGUAGE_TYPE_CN = "zh-CN";
	public static final String LANGUAGE_TYPE_EN = "en";
	
	// Variable
	private String mCountryCode = "";
	private String mCountry		= "";
	private String mAdminArea	= "";
	private String mLocality	= "";
	private String mSublocality = "";
	private double mLat			= 0;
	private double mLon			= 0;
	/**
	 * Sets the response language for setFromLocation(lat, lon) and for the constructor that takes
	 * a sensor flag without a locale.
	 */
	private Locale mLocale		= Locale.getDefault();

	public WebGeoResolver() { }
	
	public WebGeoResolver(Locale locale) {
		mLocale = locale;
	}

	public WebGeoResolver(double lat, double lon) {
		mLat = lat;
		mLon = lon;
		// This lookup asks for English, while mLocale keeps the default locale for later
		// setFromLocation calls.
		procResResolver(lat, lon, false, Locale.ENGLISH);
	}
	
	public WebGeoResolver(double lat, double lon, Locale locale) {
		mLat = lat;
		mLon = lon;
		mLocale = locale;
		procResResolver(lat, lon, false, locale);
	}
	
	public WebGeoResolver(double lat, double lon, boolean sensor) {
		mLat = lat;
		mLon = lon;
		procResResolver(lat, lon, sensor, mLocale);
	}

	public WebGeoResolver(double lat, double lon, boolean sensor, Locale locale) {
		mLat = lat;
		mLon = lon;
		mLocale = locale;
		procResResolver(lat, lon, sensor, locale);
	}
	
	public void setLocale(Locale locale) {
		mLocale = locale;
	}

	public void setFromLocation(double lat, double lon) {
		setFromLocation(lat, lon, false, mLocale);
	}
	
	public void setFromLocation(double lat, double lon, Locale locale) {
		mLocale = locale;
		setFromLocation(lat, lon, false, locale);
	}
	
	public void setFromLocation(double lat, double lon, boolean sensor, Locale locale) {
		mLat = lat;
		mLon = lon;
		mLocale = locale;
		procResResolver(lat, lon, sensor, locale);
	}

	/**
	 * Builds the geocode query, waits for the response and fills the address fields. The fields
	 * are cleared first, so they stay empty when the status is not OK, the JSON fails to parse or
	 * a component is absent.
	 */
	protected void procResResolver(double lat, double lon, boolean sensor, Locale locale) {
		mCountryCode = mCountry = mAdminArea = mLocality = mSublocality = "";
		// Locale.equals compares language and country, so zh_TW maps to zh-TW and zh_CN to zh-CN,
		// while a bare Chinese locale or any other locale falls back to English.
		String lang_type = LANGUAGE_TYPE_EN;
		if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
			lang_type = LANGUAGE_TYPE_TW;
		}
		else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			lang_type = LANGUAGE_TYPE_CN;
		}

		StringBuilder AddressLookupUrl = new StringBuilder(
				"http://maps.google.com/maps/api/geocode/json?latlng=");
		// StringBuilder appends each double in its default form, e.g. 25.0 and 121.5 give
		// latlng=25.0,121.5.
		AddressLookupUrl.append(lat).append(",").append(lon);
		AddressLookupUrl.append("&sensor=").append(sensor);
		AddressLookupUrl.append("&language=").append(lang_type);
		String response = HxSyncHttpRequest.httpGet(AddressLookupUrl.toString());
		// No answer leaves the fields empty.
		if (response == null)
			return;

		try {
			final JSONObject jObject = new JSONObject(response);
			
			// A status other than OK leaves all fields empty, and a JSONException part way through
			// keeps the fields assigned before it.
			if (jObject.getString("status").equals("OK")) {
				// Only the first result is read, and an empty results array throws JSONException.
				JSONObject jObjResult = jObject.getJSONArray("results").getJSONObject(0);
				JSONArray jArrayAddress = jObjResult.getJSONArray("address_components");

				for (int i = 0; i < jArrayAddress.length(); i++) {
					JSONObject jObjAddrItem = jArrayAddress.getJSONObject(i);
					// Each component is matched on its first type only.
					String type = jObjAddrItem.getJSONArray("types").getString(0);

					if (type.equals("locality")) {
						mLocality = jObjAddrItem.getString("long_name");
					}
					else if (type.equals("sublocality")) {
						mSublocality = jObjAddrItem.getString("long_name");
					}
					else if (type.equals("administrative_area_level_1")) {
						mAdminArea = jObjAddrItem.getString("long_name");
					}
					else if (type.equals("administrative_area_level_2")
							&& mAdminArea.equals("")) {
						// Levels 2 and 3 fill the admin area only when nothing was stored before,
						// and a later level 1 always overwrites it. Example: level 2 "A" then
						// level 1 "B" ends with "B", and level 1 "B" then level 2 "A" also keeps
						// "B".
						mAdminArea = jObjAddrItem.getString("long_name");
					}
					else if (type.equals("administrative_area_level_3")
							&& mAdminArea.equals("")) {
						mAdminArea = jObjAddrItem.getString("long_name");
					}
					else if (type.equals("country")) {
						mCountry = jObjAddrItem.getString("long_name");
						mCountryCode = jObjAddrItem.getString("short_name");
					}
				}
			}
		} catch (JSONException e) { }
	}

	public double getLatitude() {
		return mLat;
	}

	public double getLongitude() {
		return mLon;
	}
	
	public String getCountryCode() {
		return mCountryCode;
	}
	
	public String getCountryName() {
		return mCountry;
	}

	public String getAdminArea() {
		return mAdminArea;
	}

	public String getLocality() {
		return mLocality;
	}

	public String getSublocality() {
		return mSublocality;
	}
}
