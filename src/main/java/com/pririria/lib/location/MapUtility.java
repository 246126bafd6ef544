/*
 * Computes the bounding box of a list of route points in their integer E6 coordinates, seeding
 * every bound from the first point and widening the bounds with each later one.
 */
package com.pririria.lib.location;

import com.pririria.lib.location.route.GpsPoint;

import java.util.List;

public class MapUtility {
	public static SpanDimension GetDimension(List<GpsPoint> itemList)
	{
		SpanDimension dim = new SpanDimension();
		boolean isFirst = true;
		for(GpsPoint item : itemList)
		{
			if(isFirst)
			{
				isFirst = false;
				dim.MaxLatitude = item.getLatitudeE6();
				dim.MinLatitude = item.getLatitudeE6();
				dim.MaxLongitude = item.getLongitudeE6();
				dim.MinLongitude = item.getLongitudeE6();
			}
			else
			{
				dim.MaxLatitude = Math.max(item.getLatitudeE6(), dim.MaxLatitude);
				dim.MinLatitude = Math.min(item.getLatitudeE6(), dim.MinLatitude);
				dim.MaxLongitude = Math.max(item.getLongitudeE6(), dim.MaxLongitude);
				dim.MinLongitude = Math.min(item.getLongitudeE6(), dim.MinLongitude);
			}
		}
		// An empty list returns the SpanDimension initial values unchanged.
		return dim;
	}
}
