/*
 * One route parsed by RouteUtility.ResolveRoute: Distance and Duration are the first leg's text,
 * Legs is the raw legs JSON, and TravelGeoList is the decoded TravelPolyline.
 */
package com.pririria.lib.location.route;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class MapRoute implements Serializable {
	
	private static final long serialVersionUID = -2188625520162893261L;
	public String Distance = null;
	public String Duration = null;
	public String TravelPolyline = null;
	public ArrayList<GeoPoint> TravelGeoList = null;
	public String Copyrights = null;
	public String Legs = null;
	public String Summary = null;
}
