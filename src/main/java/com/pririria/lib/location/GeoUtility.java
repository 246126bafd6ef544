/*
 * Wraps a Geocoder and keeps the latest lookup result. The set methods and the two-argument
 * getters run a forward or reverse lookup and replace the stored result. The other getters read
 * fields of the first Address, returning "" or 0 when there is no result. A lookup must happen
 * before the getters mean anything, and each new lookup replaces the old result.
 */
package com.pririria.lib.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoUtility {
	
	private Context mContext = null;
	private 	Geocoder mGeoCoder = null;	
	private List<Address> mGeoList = null;	
	
	public GeoUtility(Context context) {
		mContext = context;
		mGeoCoder = new Geocoder(mContext);
	}
	
	public GeoUtility(Context context, Locale locale) {
		mContext = context;
		mGeoCoder = new Geocoder(mContext, locale);
	}
	
	/**
	 * Affects only later lookups; the stored result keeps the language it was fetched in.
	 */
	public void setLocale(Locale locale) {
		mGeoCoder = new Geocoder(mContext, locale);
	}

	/**
	 * A max_results of 0 is raised to 1 so the lookup can still return an address.
	 */
	public List<Address> setFromLocationName(String Addr, int max_results) {
		if(max_results == 0)
			max_results = 1;		
	  try {
			mGeoList = mGeoCoder.getFromLocationName(Addr, max_results);
		} catch (IOException e) {
			// On IOException the list is cleared, so no earlier result is returned.
			mGeoList = null;
			e.printStackTrace();
		}		
	  return mGeoList;
	}
	
	public void setFromLocation(double lat, double lon) {
		setFromLocation(lat, lon, 1);
	}

	/**
	 * The result is stored but not returned; read it back with the getters.
	 */
	public void setFromLocation(double lat, double lon, int max_results) {
	  try {
			mGeoList = mGeoCoder.getFromLocation(lat, lon, max_results);
		} catch (IOException e) {
			mGeoList = null;
			e.printStackTrace();
		}		
	}
	
	public String getCountryCode() {
		String countryCode = "";
		// The "" default covers only a missing or empty result; the Address field itself may still
		// be null.
		if(mGeoList != null && mGeoList.size() != 0) {
			countryCode = mGeoList.get(0).getCountryCode();
		}
		return countryCode;
	}

	public String getCountryName() {
		String countryName = "";
		if(mGeoList != null && mGeoList.size() != 0) {
			countryName = mGeoList.get(0).getCountryName();
		}
		return countryName;
	}

	/**
	 * Runs a single-result reverse lookup and replaces the stored result before reading it.
	 */
	public String getCountryName(double lat, double lon) {		
		setFromLocation(lat, lon);
		return getCountryName();
	}
	
	public String getAdminArea() {
		String adminArea = "";
		if(mGeoList != null && mGeoList.size() != 0) {
			adminArea = mGeoList.get(0).getAdminArea();
		}
		return adminArea;
	}

	public String getAdminArea(double lat, double lon) {		
		setFromLocation(lat, lon);
		return getAdminArea();
	}
	
	public String getAddress() {
		String address = "";
		if(mGeoList != null && mGeoList.size() != 0) {
			// Returns only the first address line of the first result.
			address = mGeoList.get(0).getAddressLine(0);
		}
		return address;
	}
	
	public String getLocality() {
		String locality = "";
		if(mGeoList != null && mGeoList.size() != 0) {
			locality = mGeoList.get(0).getLocality();
		}
		return locality;
	}	
	
	public String getSubLocality() {
		String subLocality = "";
		if(mGeoList != null && mGeoList.size() != 0) {
			subLocality = mGeoList.get(0).getSubLocality();
		}
		return subLocality;
	}	
	
	public String getThoroughfare() {
		String roadName = "";
		if(mGeoList != null && mGeoList.size() != 0) {
			roadName = mGeoList.get(0).getThoroughfare();
		}
		return roadName;
	}

	public String getFeatureName() {
		String featureName = "";
		if(mGeoList != null && mGeoList.size() != 0) {
			featureName = mGeoList.get(0).getFeatureName();
		}
		return featureName;
	}
	
	/**
	 * Returns 0 when there is no result, which is the same value as the real coordinate 0.
	 */
	public double getLatitude() {
		double lat = 0;
		if(mGeoList != null && mGeoList.size() != 0) {
			lat = mGeoList.get(0).getLatitude();
		}
		return lat;
	}
	
	public double getLongitude() {
		double lon = 0;
		if(mGeoList != null && mGeoList.size() != 0) {
			lon = mGeoList.get(0).getLongitude();
		}
		return lon;
	}
}
