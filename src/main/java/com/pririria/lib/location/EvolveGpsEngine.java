/*
 * Wraps LocationManager for GPS. open registers this object both as a location listener and as a
 * GPS status listener, and close removes both. onLocationChanged caches the latest fix.
 * onGpsStatusChanged refreshes the satellite list, works out a position index and passes the fix
 * state and satellite count to every registered GpsStatusListener. onStatusChanged keeps a
 * provider status string and satellite count. The getters only return these cached fields, so they
 * hold 0 or their initial values until callbacks have arrived after open.
 */
package com.pririria.lib.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EvolveGpsEngine implements LocationListener, GpsStatus.Listener {
	
	/**
	 * These values match the Criteria power and accuracy constants, so they can be passed straight
	 * to open(int, boolean, boolean, int, boolean, boolean).
	 */
	public static final int POWER_LOW		      = 1;
	public static final int POWER_MEDIUM		  = 2;
	public static final int POWER_HIGH			  = 3;
	public static final int ACCURACY_FINE    		= 1;
	public static final int ACCURACY_COARSE		 	 = 2;
	public static final int ACCURACY_LOW		 	 = 1;
	public static final int ACCURACY_MEDIUM			 = 2;
	public static final int ACCURACY_HIGH				= 3;
	
	public static int TYPE_NON = 0;
	public static int TYPE_GPS_Fix = 1;
	
	private Context mContext = null;
	private LocationManager mLm = null;
	private boolean isOpen = false;
	
	private double mLastLat = 0;
	private double mLastLon = 0;
	
	private double mLatitude = 0;
	private double mLongitude = 0;
	private double mAltitude = 0;
	private double mSpeed = 0; 
	private float mAccuracy = 0;
	private long mTime = 0;	
	private int mNumOfFixSat    	= 0;			// Used by "provider status"
	private int mNumOfSat    	  = 0;			// Used by "GPS status"
	private int mNumOfMaxSat    = 0;		
	private int mGpsPosIndex         = 0;
	private int mGpsTimeToFirstFix    = 0;		// only work on "GPS status"
	/**
	 * Minimum time between updates in milliseconds, and minimum distance. They are read only when
	 * open is called, so setInterval must come first to take effect.
	 */
	private int mInterval = 1000;
	private int mMiniDistance = 0;
	private String mGpsStatus = "Unknown";
	private List<GpsSatellite> mSatellites = new ArrayList<GpsSatellite>();
	
	private List<GpsStatusListener> mGpsStatusListener = null;
	
	/**
	 * The last GpsStatus event code handled by onGpsStatusChanged; it is -1 before any event.
	 */
	private int eventStatus = -1;
	
	/**
	 * Satellite count taken from the last location's extras. It keeps its previous value when a
	 * location has no extras.
	 */
	private int tmpValue = -1;
	/**
	 * Records that the position moved while satellites were being tracked. It keeps the fix index
	 * while four or more satellites stay in view and the position does not change.
	 */
	private boolean isChanged = false;
	
	public EvolveGpsEngine(Context context) {
		mContext = context;		
		mLm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		mGpsStatusListener = new ArrayList<GpsStatusListener>();
	}
	
	public void setStatusListener(GpsStatusListener l) {
	    mGpsStatusListener.add(l);
	}

	public void removeStatusListener(GpsStatusListener l) {
	    mGpsStatusListener.remove(l);
	}

	
	/**
	 * Listeners are called synchronously on the thread that delivers GPS status events, in the
	 * order they were added.
	 */
	protected void notifyStatusChanged(boolean isFixed, int num) {
	    if (!mGpsStatusListener.isEmpty()) {  
	        Iterator<GpsStatusListener> iter = mGpsStatusListener.iterator();  
	        while(iter.hasNext()) {  
	        	GpsStatusListener l = iter.next();
	        	l.onSignalStatusChanged(isFixed, num);
	        }  
	    }  		
	}

	public void setInterval(int interval, int miniDistance) {
		mInterval = interval;
		mMiniDistance = miniDistance;
	}
	
	/**
	 * A null Criteria falls back to the plain GPS provider overload. A null Looper makes callbacks
	 * arrive on the calling thread's looper.
	 */
	public void open(Criteria crit) {
		if(crit != null) {
			mLm.addGpsStatusListener(this);	
			mLm.requestLocationUpdates(mInterval, mMiniDistance, crit, this, null);		  		  
			isOpen = true;
		} else {
		    open();
		}
	}
	
	public void open(int accuracy, boolean isAltitudeRequired, boolean isBearingRequired, int power, boolean isSpeedRequired, boolean isCostAllowed) {
		mLm.addGpsStatusListener(this);
		Criteria crit = new Criteria();
		crit.setAccuracy(accuracy);
		crit.setAltitudeRequired(isAltitudeRequired);
		crit.setBearingRequired(isBearingRequired);
		crit.setPowerRequirement(power);
		crit.setSpeedRequired(isSpeedRequired);
		crit.setCostAllowed(isCostAllowed);
	  mLm.requestLocationUpdates(mInterval, mMiniDistance, crit, this, null);		  		  
	  isOpen = true;
	}
	public void open() {
		mLm.addGpsStatusListener(this);
		mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER, mInterval, mMiniDistance, this);		  		  
		isOpen = true;
	}
	public void close() {
		if (mLm != null) {
			mLm.removeUpdates(this);
			mLm.removeGpsStatusListener(this);
		}
	    isOpen = false;
	}
	
	public boolean isGpsOpen() {
		return isOpen;
	}

	public boolean isGpsEnable() {		
	    return mLm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public double getAltitude() { return mAltitude; }
	public double getLatitude() { return mLatitude; }
	public double getLongitude() { return mLongitude; }
	public double getSpeed() { return mSpeed; }
	/**
	 * Converts m/s to km/h; 10 m/s gives 36.
	 */
	public double getVehicleSpeed() { return mSpeed*3.6; }
	public float getAccuracy() { return mAccuracy; }
	public long getTime() { return mTime; }
	
	public int getNumberOfFixSatellites() { return mNumOfFixSat; } 
	public int getNumberOfSatellites() { return mNumOfSat; } 
	public int getNumberOfMaxSatellites() { return mNumOfMaxSat; } 
	/**
	 * Returns the internal list itself, which is cleared and refilled on each satellite status
	 * event.
	 */
	public List<GpsSatellite> getSatellites() { return mSatellites; } 
	public String getGpsStatus() { return mGpsStatus; }
	public int getPositionIndex() { return mGpsPosIndex; }
	public int getTimeToFirstFix() { return mGpsTimeToFirstFix; }
	public int getTestValue() { return tmpValue; }
	public int getEventStatus() { return eventStatus; }
	
	@Override
	public void onGpsStatusChanged(int status) {
		if(null == mLm)	{
			return;
		}
		// Only SATELLITE_STATUS updates the satellite count, so the other events notify listeners
		// with the last known count.
		GpsStatus gs = null;
		int tmpSatnum = 0;
		boolean isFix = false;
		
		gs = mLm.getGpsStatus(null);
		switch(status){
			case GpsStatus.GPS_EVENT_STARTED: 
				isFix = true;
				eventStatus = status;
 			break;			
            case GpsStatus.GPS_EVENT_STOPPED: 
            	isFix = false;
            	eventStatus = status;
			break;			
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS: 
            	isFix = true;   
            	eventStatus = status;
            	mNumOfMaxSat = gs.getMaxSatellites();
            	mSatellites.clear();
				// tmpSatnum is incremented in the loop's update clause, once per satellite.
				for (Iterator<GpsSatellite> it = gs.getSatellites().iterator(); it.hasNext(); tmpSatnum++) {
					GpsSatellite sat = it.next();
					mSatellites.add(sat);
				}
				
				mNumOfSat = tmpSatnum;
				
				// A move to a new non-zero position counts as a fix. Otherwise, four or more
				// satellites keep an earlier fix, and fewer than four clear it. For example, five
				// satellites with no change keep TYPE_GPS_Fix only if isChanged is set, while
				// three give TYPE_NON. Four or more without isChanged leave the index unchanged.
				if ((mLastLat != mLatitude || mLastLon != mLongitude) && mLatitude != 0 && mLongitude != 0) {
					mLastLat = mLatitude;
					mLastLon = mLongitude;
					
					mGpsPosIndex = TYPE_GPS_Fix;
					isChanged = true;
				} else {					
					if (mNumOfSat >= 4 && isChanged) {
						mGpsPosIndex = TYPE_GPS_Fix;
					} else if (mNumOfSat < 4) {
						mGpsPosIndex = TYPE_NON;
						isChanged = false;
					}
				}
				break;
            case GpsStatus.GPS_EVENT_FIRST_FIX: 
            	isFix = true;
            	eventStatus = status;
            	mGpsTimeToFirstFix = gs.getTimeToFirstFix();
			break;
            default:
			break;
        }
		
		notifyStatusChanged(isFix, mNumOfSat);
	}
	
	@Override
	public void onLocationChanged(Location loc) {
			mLatitude = loc.getLatitude();
			mLongitude = loc.getLongitude();
			mAltitude = loc.getAltitude();
			mAccuracy = loc.getAccuracy();
			mSpeed = loc.getSpeed();
			mTime = loc.getTime();	
			Bundle bundle = loc.getExtras();
			if(bundle != null)
				tmpValue = bundle.getInt("satellites");
	}	
	
	@Override
	public void onProviderDisabled(String provider) {
	}	
	
	@Override
	public void onProviderEnabled(String provider) {
	}	
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if(provider.equals(LocationManager.GPS_PROVIDER)){
			switch(status){
				case android.location.LocationProvider.OUT_OF_SERVICE : 				
					mGpsStatus = "OUT_OF_SERVICE";
					Log.v("Status", "OUT_OF_SERVICE");
				break;
				case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE :
				    mGpsStatus = "TEMPORARILY_UNAVAILABLE";
					Log.v("Status", "TEMPORARILY_UNAVAILABLE");				
				break;
				case android.location.LocationProvider.AVAILABLE : 				
				    mGpsStatus = "AVAILABLE";
					Log.v("Status", "AVAILABLE");						 
				break;
			}
			// Reads the satellite count the GPS provider puts in the status extras; it is stored
			// separately from the GpsStatus count.
			mNumOfFixSat = extras.getInt("satellites");				
		}
	}
}
