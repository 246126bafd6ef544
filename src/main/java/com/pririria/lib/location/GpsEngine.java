/*
 * Tracks the device GPS receiver through LocationManager and keeps the latest fix and satellite
 * state in fields for polling. Open registers this object for location updates from the GPS
 * provider, using the interval and distance set beforehand, and for GPS status events; Close
 * removes both registrations. Location callbacks copy coordinates, speed, accuracy and time.
 * Satellite-status events count the satellites used in the fix and compare the current coordinates
 * with those seen at the previous event to decide the position index. The getters only return
 * stored values, so they give zeros or defaults until callbacks arrive.
 */
package com.pririria.lib.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsEngine implements LocationListener, GpsStatus.Listener {
	
	/** GPS Position Issue */
	public static int TYPE_NON					=	0;	/** No GPS position */
	public static int TYPE_GPS_Fix				=	1;	/** GPS has position */
	
	private Context context									=	null;
	private LocationManager lm   							=	null;
	private boolean isOpen									=	false;
	

	/** Former Lat/Lon */
	private double lastLat									=	0.0;
	private double lastLon									=	0.0;
	
	private double latitude									=	0.0;
	private double longitude								=	0.0;
	private double altitude									=	0.0;
	private double speed									= 	0.0;
	private float accuracy									= 	0.0f;
	private long time										=	0;
	private int numOfFixSat									= 	0;
	private int numOfSat									=	0;
	private int numOfMaxSat									=	0;
	/**
	 * Set to TYPE_GPS_Fix or TYPE_NON only during satellite-status events, never in
	 * onLocationChanged.
	 */
	private int gpsPositionIndex							=	0;
	private int gpsTimeToFirstFix							=	0;
	
	private int intervalTime								= 	1000;		/** Open GPS time (ms) */
	private int miniDistance								=	0;			/** Open GPS distance */
	private String gpsStatus								=	"Unknown";
	private List<GpsSatellite> satellites					=	new ArrayList<GpsSatellite>();
	/**
	 * Holds the last GPS status event code handled, and stays -1 until the first STARTED, STOPPED,
	 * FIRST_FIX or SATELLITE_STATUS event.
	 */
	private int eventStatus									=	-1;
	
	/** For Testing */
	private int tmpValue									=	-1;
	/**
	 * True once a satellite-status event has seen the coordinates move, and cleared only when
	 * fewer than four satellites are used, so the fix index can persist while standing still.
	 */
	private boolean isChanged								=	false;

	
	public GpsEngine(Context c)
	{ 
		context	=	c;
		lm		=  	(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Set Interval
	 * 
	 * @param interval
	 * 			Open GPS time (ms)
	 * @param distance
	 * 			Open GPS distance
	 */
	public void setInterval(int interval, int distance)
	{
		// Both values are read only by Open, so a change takes effect at the next Open.
		intervalTime	=	interval;
		miniDistance	=	distance;
	}
	
	/** Open GPS Engine */
	public void Open()
	{
		if(null == lm)
			lm  		=  	(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		lm.addGpsStatusListener(this);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,  intervalTime, miniDistance, this);

		isOpen = true;
	}
	
	/** Close GPS */
	public void Close()
	{
		if(null != lm)
		{
			lm.removeUpdates(this);
			lm.removeGpsStatusListener(this);
		}
		isOpen = false;
	}
	
	/** Check GPS is open or close */
	public boolean isGpsOpen()
	{
		return isOpen;
	}
	
	/** Check is GPS enable or disable */
	public boolean isGpsEnable()
	{
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public double getAltitude()
	{	
		return altitude;
	}
	
	public double getLatitude()
	{	
		return latitude;
	}
	
	public double getLongitude()
	{
		return longitude;
	}

	
	/** Speed Calculation(m/sec) */		
	public double getSpeed()
	{
		return speed;
	}
	
	/** Speed Calculation(km/hr) */		
	public double getVehicleSpeed()
	{
		// Converts metres per second to kilometres per hour, e.g. 10 m/s gives 36.
		return speed*3.6;
	}
	
	public float getAccuracy()
	{
		return accuracy;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public int getNumberOfFixSatellites()
	{
		return numOfFixSat;
	}
	
	public int getNumberOfSatellites()
	{
		return numOfSat;
	}
	
	public int getNumberOfMaxSatellites()
	{
		return numOfMaxSat;
	}
	
	/** Satellites Info (List) */
	public List<GpsSatellite> getSatellites()
	{
		// Returns the same list instance that each satellite-status event clears and refills, so
		// its contents change under the caller.
		return satellites;
	}

	public String getGpsStatus()
	{
		return gpsStatus;
	}

	/**
	 * Position Index
	 * @return TYPE_NON, TYPE_GPS_Fix
	 */
	public int getPositionIndex()
	{
		return gpsPositionIndex;
	}
	
	/** Get to GPS first Fix time(ms) */
	public int getTimeToFirstFix()
	{
		return gpsTimeToFirstFix;
	}
	
	public int getTestValue()
	{
		return tmpValue;
	}
	
	public int getEventStatus() {
		return eventStatus;
	}

	/** Status 1 = STARTED, 2 = STOPPED, 3 = FIRST_FIX, 4 = SATELLITE_STATUS */
	@Override
	public void onGpsStatusChanged(int event) {
		
		if(null == lm)
			return;	
		
		// Passing null asks for a new GpsStatus object holding the current receiver state.
		GpsStatus gs = lm.getGpsStatus(null);
		
		switch(event)
		{
			case GpsStatus.GPS_EVENT_FIRST_FIX:
			{
				eventStatus			= event;
				gpsTimeToFirstFix	= gs.getTimeToFirstFix();
			}
			break;
			
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			{
				eventStatus	= event;
				numOfMaxSat = gs.getMaxSatellites();

				Iterator<GpsSatellite> gpsSats = gs.getSatellites().iterator();
				
				int count = 0;
				
				// Only satellites used in the current fix are kept, so numOfSat equals the list
				// size after this loop.
				satellites.clear();
				
		        while (gpsSats.hasNext()) {
		        	
		            GpsSatellite satellite = gpsSats.next();
		            
		            if(satellite.usedInFix())
		            {
		            	satellites.add(satellite);
		            	count++;
		            }
		        }
		        
		        numOfSat = count;
		        
		        // Zero coordinates count as no position. Example: last (0,0) and a new fix (25.0,
		        // 121.5) take the else branch and set Fix. At the next event with the same
		        // coordinates, five used satellites keep Fix, while three set NON and clear
		        // isChanged. From then on the index stays NON until the coordinates move, even
		        // with four or more satellites.
		        if((lastLat == latitude &&  lastLon == longitude) || (0.0 == latitude) || (0.0 == longitude))	/** Position not changed */
		        {
		        	if(numOfSat >= 4 && isChanged)
		        	{
			        	gpsPositionIndex	= TYPE_GPS_Fix;
		        	}
		        	else if(numOfSat < 4)
		        	{
		        		gpsPositionIndex			= TYPE_NON;
		        		isChanged					= false;
		        	}
		        }
		        else
		        {
		        	lastLat = latitude;
		        	lastLon = longitude;	/** Update former position info */ 
		        	
		        	gpsPositionIndex			= TYPE_GPS_Fix;
		        	isChanged					= true;
		        }
			}
			break;
			
			case GpsStatus.GPS_EVENT_STARTED:
			{
				eventStatus	= event;
			}
			break;
			
			case GpsStatus.GPS_EVENT_STOPPED:
			{
				eventStatus	= event;
			}
			break;
		}
	}

	
	@Override
	public void onLocationChanged(Location location) 
	{
		latitude	=	location.getLatitude();
		longitude	=	location.getLongitude();
		altitude	= 	location.getAltitude();
		accuracy	= 	location.getAccuracy();
		speed		= 	location.getSpeed();
		time		=	location.getTime();
		
		Bundle bundle = location.getExtras();

		if(null != bundle)
		{
			// Bundle.getInt yields 0 when the key is absent, and the value is exposed only through
			// getTestValue.
			tmpValue = bundle.getInt("satellites");
		}
		
		return;
	}
	
	@Override
	public void onProviderDisabled(String provider) 
	{
		return;
	}

	@Override
	public void onProviderEnabled(String provider) 
	{		
		return;
	}

	@Override
	public void onStatusChanged(String provider, int status , Bundle extras) 
	{	
		/** GPS current status */
		
		if(provider.equals(LocationManager.GPS_PROVIDER))
		{
			// Other status codes leave gpsStatus as it was.
			switch(status)
			{
				case LocationProvider.OUT_OF_SERVICE:
					gpsStatus = "OUT_OF_SERVICE";
					Log.v("Status", "OUT_OF_SERVICE");
				break;
				
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					gpsStatus = "TEMPORARILY_UNAVAILABLE";
					Log.v("Status", "TEMPORARILY_UNAVAILABLE");
				break;
				
				case LocationProvider.AVAILABLE:
					gpsStatus = "AVAILABLE";
					Log.v("Status", "AVAILABLE");
				break;
			}
			
			// Read for any status code of the GPS provider, and gives 0 when the key is absent.
			numOfFixSat = extras.getInt("satellites");
		}
	}
}
