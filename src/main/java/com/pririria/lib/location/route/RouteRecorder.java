/*
 * Records a route from GPS fixes. start registers this object for GPS location and status events.
 * Each fix replaces mNowPoint, and it joins mGPointList only if it passes the speed filter and,
 * after the first recorded fix, the accuracy and distance limits; addPoint appends without any
 * filtering. Every update notifies the MyLocationListeners, and GPS events notify the
 * GpsStatusListeners. With writing on, points from mFileIndex onward are appended to a timestamped
 * file in batches and on stop, and the static converters map point lists to JSON text and back.
 */
package com.pririria.lib.location.route;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteRecorder implements LocationListener, GpsStatus.Listener {

	/**
	 * -1 turns the speed filter off; otherwise a fix needs a km/h speed strictly above the limit.
	 */
	public static final int NO_SPEED_LIMIT = -1;
	public static final int NO_MINI_DISTANCE = 0;
	/**
	 * After the first recorded fix, a fix is kept only if it lies more than this many meters from
	 * the last kept one and its accuracy is below LIMIT_ACCURACY.
	 */
	public static final int LIMIT_DISTANCE = 50;
	public static final int LIMIT_ACCURACY = 80;

	private static String StoragePath = Environment
			.getExternalStorageDirectory().toString()
			+ "/Android/data/route/";
	private Context mContext = null;
	private LocationManager mLm = null;
	/**
	 * Points in arrival order; the first mFileIndex of them are already in the file.
	 */
	private List<GpsPoint> mGPointList = new ArrayList<GpsPoint>();
	private File mFile = null;

	/**
	 * Last fix kept by onLocationChanged, used as the reference for the distance check; reset
	 * leaves it in place.
	 */
	private Location mLastRecordLocation;

	private List<MyLocationListener> mLocationListenerList = new ArrayList<MyLocationListener>();
	private List<GpsStatusListener> mStatusListenerList = new ArrayList<GpsStatusListener>();

	private GpsPoint mNowPoint = null;
	private int mUpdateTime = 1 * 1000;
	private int mWriteLineLimit = 2500;
	private boolean isWrite = false;
	private boolean isStarted = false;

	// 檔名前綴
	private String mFileName = "Path";
	// 已寫入檔案的點數，下次從這裡接著寫
	private int mFileIndex = 0;

	// 最低的偵測 速度
	private int mMiniSpeedLimit = NO_SPEED_LIMIT;
	// 最低的Gps 差距 單位 :公尺 預設沒有差距，來一個紀錄一個
	private int mMiniDistance = NO_MINI_DISTANCE;

	public RouteRecorder(Context context) {
		this.mContext = context;
		mLm = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 最小的只看 Mini 以上的距離就 OK，預設值 0 1 的話 要 1公尺 以上，才會加入
	 * 
	 * 如果定位更新太頻繁，卻位置沒有改變 這時候就不需要在更新一次
	 * 
	 * @param distance
	 *            : 預設 0
	 * @return
	 */

	public RouteRecorder setMiniDistanceFilter(int distance) {
		// Used as the minDistance of requestLocationUpdates, so it only takes effect if set before
		// start.
		this.mMiniDistance = distance;
		return this;
	}

	/**
	 * 最小的速度設定，如果 為 -1 就是不管速度為何，一律全收進來，適用於一開始沒有速度的，都不算
	 * 
	 * @param speed
	 *            : 預設 Default = NO_SPEED_LIMIT = -1
	 * @return
	 */
	public RouteRecorder setMiniSpeedFilter(int speed) {
		// With a limit of 5, a fix at exactly 5.0 km/h is not recorded.
		this.mMiniSpeedLimit = speed;
		return this;
	}

	public GpsPoint getNowLocation() {
		return mNowPoint;
	}

	/**
	 * 將目前的路徑點複製成新的 ArrayList，沒有點時回傳 null
	 * 
	 * @return
	 */
	public ArrayList<GpsPoint> convertRouteList() {
		// The list is new, but the GpsPoint objects in it are the recorder's own.
		ArrayList<GpsPoint> mGpsPoint = null;
		if (!this.mGPointList.isEmpty()) {
			mGpsPoint = new ArrayList<GpsPoint>();
			for (GpsPoint gpsPoint : mGPointList) {
				mGpsPoint.add(gpsPoint);
			}
		}
		return mGpsPoint;
	}

	/**
	 * Keeps only lat and lon, and stores each point as a JSON string element, so the text reads
	 * like ["{\"lat\":25.03}"]; null input gives an empty array.
	 */
	public static JSONArray convertGeoList(ArrayList<GpsPoint> mGpsPoint) {
		JSONArray jsnArray = new JSONArray();
		if (mGpsPoint != null) {
			try {

				for (GpsPoint point : mGpsPoint) {
					JSONObject jsnObj = new JSONObject();
					jsnObj.put("lat", point.getLatitudeE6() / 1E6);
					jsnObj.put("lon", point.getLongitudeE6() / 1E6);
					jsnArray.put(jsnObj.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsnArray;

	}

	/**
	 * 將 json 字串轉回 GpsPoint 清單
	 * 
	 * @param strArray
	 * @return
	 */
	public static ArrayList<GpsPoint> convertGeoList(String strArray) {
		ArrayList<GpsPoint> mPoint = null;

		// Null, empty or unparsable input gives null.
		if (strArray == null || strArray.equals("")) {
			return mPoint;
		}
		try {
			mPoint = new ArrayList<GpsPoint>();
			// Dropping every backslash and the quotes around braces turns string elements back
			// into objects: the element "{\"lat\":25.03}" becomes {"lat":25.03}.
			JSONArray jsnArray = new JSONArray(strArray.replace("\\", "")
					.replace("\"{", "{").replace("}\"", "}"));

			for (int i = 0; i < jsnArray.length(); i++) {
				JSONObject jsnObj = jsnArray.getJSONObject(i);
				mPoint.add(new GpsPoint(jsnObj.optDouble("lat"), jsnObj
						.optDouble("lon")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mPoint = null;
		}
		return mPoint;
	}

	/**
	 * 將 List<GpsPoint> 的轉成 JSONArray
	 * 
	 * @param aNowList
	 * @return
	 */
	public static JSONArray convertList(List<GpsPoint> aNowList) {
		// Unlike convertGeoList, null input gives null here, and all seven fields are written.
		JSONArray jsnArray = null;

		if (aNowList != null) {
			jsnArray = new JSONArray();
			try {

				for (GpsPoint point : aNowList) {
					JSONObject jsnObj = new JSONObject();
					jsnObj.put("alt", point.altitude);
					jsnObj.put("lat", point.getLatitude());
					jsnObj.put("lon", point.getLongitude());
					jsnObj.put("speed", point.speed);
					jsnObj.put("time", point.time);
					jsnObj.put("accuracy", point.accuracy);
					jsnObj.put("bearing", point.bearing);
					jsnArray.put(jsnObj.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsnArray;

	}

	/**
	 * 將JSonArray 的字串，轉回 List 的 List<GpsPoint> NowInfo 資料
	 * 
	 * @param strArray
	 * @return
	 */
	public static List<GpsPoint> convertList(String strArray) {
		List<GpsPoint> mPoint = null;

		if (strArray == null || strArray.equals("")) {
			return mPoint;
		}

		// writeInfo strips brackets from the file text, so text such as {..},{..} is wrapped back
		// into a valid array here.
		if (strArray.charAt(0) != '[') {
			strArray = "[" + strArray;
		}

		if (strArray.charAt(strArray.length() - 1) != ']') {
			strArray = strArray + "]";
		}

		try {
			mPoint = new ArrayList<GpsPoint>();
			JSONArray jsnArray = new JSONArray(strArray
					.replace("\\", "").replace("\"{", "{").replace("}\"", "}"));

			for (int i = 0; i < jsnArray.length(); i++) {
				JSONObject jsnObj = jsnArray.getJSONObject(i);
				GpsPoint tempPoint = new GpsPoint(jsnObj.optDouble("lat"),
						jsnObj.optDouble("lon"));
				tempPoint.altitude = jsnObj.optDouble("alt");
				tempPoint.speed = jsnObj.optDouble("speed");
				tempPoint.time = jsnObj.optLong("time");
				tempPoint.accuracy = (float) jsnObj.optDouble("accuracy");
				tempPoint.bearing = (float) jsnObj.optDouble("bearing");
				mPoint.add(tempPoint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mPoint = null;
		}

		return mPoint;
	}

	public List<GpsPoint> getRouteList() {
		// Returns the live internal list rather than a copy, or null when it is empty.
		return !mGPointList.isEmpty() ? mGPointList : null;
	}

	public void addPoint(GpsPoint point) {
		if (mGPointList == null)
			mGPointList = new ArrayList<GpsPoint>();
		// The caller's object itself is stored, so later changes to it alter the route.
		mGPointList.add(point);
		mNowPoint = point;

		notifyLocationChanged();
	}
	
	public void addPoint(GeoPoint point) {
		addPoint (point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}
	
	public void addPoint (GeoPoint point, double aAltitude, float aAccuracy, long aTime) {
		addPoint (point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, aAltitude, aAccuracy, aTime);
	}
	

	public void addPoint(double latitude, double longitude) {
		addPoint(latitude, longitude, 0, 0.0f, 0.0f, 0);
	}

	public void addPoint(double latitude, double longitude, double aAltitude,
			float aAccuracy, long aTime) {
		addPoint(latitude, longitude, aAltitude, aAccuracy, 0.0f, aTime);
	}

	/**
	 * Manual points skip every filter and leave mLastRecordLocation alone, but they are written
	 * out with the next batch.
	 */
	public void addPoint(double latitude, double longitude, double aAltitude,
			float aAccuracy, float aBearing, long aTime) {
		GpsPoint gPoint = new GpsPoint(latitude, longitude);
		gPoint.altitude = aAltitude;
		gPoint.accuracy = aAccuracy;
		gPoint.bearing = aBearing;
		gPoint.time = aTime;
		mGPointList.add(gPoint);
		mNowPoint = gPoint;
		notifyLocationChanged();
	}

	public RouteRecorder(Context context, GpsPoint point) {
		this(context);
		addPoint(point);
	}

	public RouteRecorder(Context context, GeoPoint point) {
		this(context);
		addPoint(point);
	}

	public RouteRecorder(Context context, double latitude, double longitude) {
		this(context);
		addPoint(latitude, longitude);
	}

	/**
	 * mFile is kept, so later writes append to the same file until start names a new one; zeroing
	 * mFileIndex keeps subList within the emptied list.
	 */
	public RouteRecorder reset() {
		if (!mGPointList.isEmpty())
			mGPointList.clear();
		// 重來都重來了，當然要載入的列數歸零啦
		mFileIndex = 0;
		// 目前位置也要重設
		mNowPoint = null;
		return this;
	}

	public void setStatusListener(GpsStatusListener listener) {
		if (mStatusListenerList.indexOf(listener) == -1)
			mStatusListenerList.add(listener);
	}

	public void removeStatusListener(GpsStatusListener listener) {
		if (mStatusListenerList.indexOf(listener) != -1)
			mStatusListenerList.remove(listener);
	}

	public void setLocationListener(MyLocationListener listener) {
		if (mLocationListenerList.indexOf(listener) == -1)
			mLocationListenerList.add(listener);
	}

	public void removeLocationListener(MyLocationListener listener) {
		if (mLocationListenerList.indexOf(listener) != -1)
			mLocationListenerList.remove(listener);
	}

	protected void notifyLocationChanged() {
		if (!mLocationListenerList.isEmpty()) {
			for (MyLocationListener listener : mLocationListenerList) {
				listener.onLocationChanged(mNowPoint);
				listener.onLocationChanged(mNowPoint.getLatitude(), mNowPoint.getLongitude());
				// Runs once per listener, so each listener gets its own copy, which is null while
				// no points are recorded.
				listener.onRouteUpdate(convertRouteList());
			}
		}
	}

	protected void notifyStatusChanged(boolean status) {
		if (!mStatusListenerList.isEmpty()) {
			for (GpsStatusListener listener : mStatusListenerList) {
				listener.onGpsStatusChanged(status);
			}
		}
	}

	/**
	 * Gps 更新時間
	 * 
	 * @param time
	 *            : Default : 1 sec.
	 * @return
	 */
	public RouteRecorder setTime(int time) {
		// Milliseconds; read only when start registers for updates.
		this.mUpdateTime = time;
		return this;
	}

	/**
	 * 是否要寫入檔案，內容為 JSON 格式的路徑點
	 * 
	 * @param isWrite
	 *            : 預設 False
	 * @param FileName
	 *            : 檔名前綴 --> 前綴_yyyy-MM-dd_HH-mm-ss.xml
	 * @return
	 */
	public RouteRecorder setWrite2File(boolean isWrite, String FileName) {
		this.isWrite = isWrite;
		// A null or empty name keeps the current prefix, which defaults to Path; the file itself
		// is named at start.
		if (FileName != null && !FileName.equals(""))
			this.mFileName = FileName;
		return this;
	}

	/**
	 * 要多少筆記錄後，才寫入檔案
	 * 
	 * @param limit
	 *            : 預設 2500
	 * @return
	 */
	public RouteRecorder setWriteLimit(int limit) {
		// The check is strict: with 2500, the 2501st unwritten point triggers a batch.
		this.mWriteLineLimit = limit;
		return this;
	}

	private File getFile() {
		File file = new File(StoragePath);
		if (!file.exists())
			file.mkdirs();
		SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		StringBuffer FileName = new StringBuffer(mFileName);
		FileName.append("_").append(mSdf.format(Calendar.getInstance().getTime()))
				.append(".xml");
		file = new File(StoragePath, FileName.toString());
		return file;
	}

	public RouteRecorder writeInfo(List<GpsPoint> mInfo) {
		FileWriter mWriter = null;
		try {
			if (mInfo == null || mInfo.size() == 0)
				return this;
			if (mFile == null) {
				mFile = getFile();
			}
			// Append mode, so each batch adds to what earlier batches wrote.
			mWriter = new FileWriter(mFile, true);
			// A chunk after another is separated from it by a comma.
			if (mFile.length() > 0)
				mWriter.write(",");
			// Brackets are removed so that batches join into one run of objects: [{a},{b}]
			// followed by [{c}] leaves {a},{b},{c}. IOExceptions are printed, not thrown.
			mWriter.write(convertList(mInfo).toString().replace("\\", "")
					.replace("\"{", "{").replace("}\"", "}").replace("[", "")
					.replace("]", ""));

			mWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (mWriter != null)
					mWriter.close();
			} catch (IOException e) {
			}
		}
		return this;
	}

	public boolean hasStarted() {
		return isStarted;
	}

	public void start() {
		if (!isStarted) {
			// stop nulls the LocationManager, so it is fetched again here; mUpdateTime and
			// mMiniDistance are read at this point.
			if (mLm == null)
				mLm = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
			mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					mUpdateTime, mMiniDistance, this);
			mLm.addGpsStatusListener(this);
			// Each start names a new file, but mFileIndex carries over, so that file gets only
			// points recorded after the last flush.
			isStarted = true;
			// 工作開始時，檔名也先建好
			mFile = getFile();
		}

	}

	public void stop() {
		isStarted = false;
		if (mLm != null) {
			mLm.removeUpdates(this);
			mLm.removeGpsStatusListener(this);
			mLm = null;
		}
		// Flushes the unwritten tail; a repeated stop finds nothing to write.
		if (isWrite) {
			writeInfo(mGPointList.subList(mFileIndex, mGPointList.size()));
			mFileIndex = mGPointList.size();
		}

	}

	@Override
	public void onLocationChanged(Location location) {

		// Replaced on every fix, even rejected ones; time is the device clock at delivery, not the
		// fix's own time.
		mNowPoint = new GpsPoint(location.getLatitude(), location.getLongitude());
		mNowPoint.altitude = location.getAltitude();
		mNowPoint.accuracy = location.getAccuracy();
		mNowPoint.bearing = location.getBearing();
		// Converts m/s to km/h: 10 m/s becomes 36.
		mNowPoint.speed = location.getSpeed() * 3.6;
		mNowPoint.time = System.currentTimeMillis();
		if (mGPointList == null) {
			mGPointList = new ArrayList<GpsPoint>();
		}

		// 如果速度沒有設定的話，就不用算了，一律上
		// 有設定，才進一步的看看速度是否有超過它的設定值
		if (mMiniSpeedLimit == NO_SPEED_LIMIT
				|| mNowPoint.speed > mMiniSpeedLimit) {
			// 一開始沒有紀錄，或是 Accuracy < LIMIT_ACCURACY 公尺 且
			// 有超過 LIMIT_DISTANCE 公尺以上
			if (mLastRecordLocation == null
					|| (location.getAccuracy() < LIMIT_ACCURACY && mLastRecordLocation
							.distanceTo(location) > LIMIT_DISTANCE)) {
				// Reached for the first fix at any accuracy, or for example a fix with 30 m
				// accuracy lying 60 m from the last kept fix; at 40 m away it would be skipped.
				mLastRecordLocation = location;

				mGPointList.add(mNowPoint);
				// Writes a batch once the points past mFileIndex outnumber mWriteLineLimit, then
				// marks them as written.
				if (isWrite
						&& (mGPointList.size() - mFileIndex) > mWriteLineLimit) {
					writeInfo(mGPointList.subList(mFileIndex, mGPointList
							.size()));
					mFileIndex = mGPointList.size();
				}

			}
		}
		// Runs for every fix, so listeners see mNowPoint move even when the route does not grow.
		notifyLocationChanged();

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onGpsStatusChanged(int event) {
		// The first three cases fall through to report true, and satellite updates repeat, so true
		// arrives many times; other events are ignored.
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			// 取得第一次定位。
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// 衛星狀態更新。
		case GpsStatus.GPS_EVENT_STARTED:
			// GPS啟動。
			notifyStatusChanged(true);
			break;

		case GpsStatus.GPS_EVENT_STOPPED:
			// GPS停止。
			notifyStatusChanged(false);
			break;
		}
	}
}
