/*
 * Lists bike stations passed in as a JSON array string in the "data" extra. getData parses each
 * element into a Station and a string map. A SimpleAdapter shows six of the map keys in each row.
 * Tapping a row returns that station's coordinates and arrayId as the activity result and closes
 * the list. The back and map buttons close it without setting a result, so the caller gets
 * RESULT_CANCELED. A banner ad is added unless the locale's country is Taiwan.
 */
package com.pririria.app.bikechallenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class UBikeList extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * The static fields outlive this activity and are shared by every instance of it.
	 */
	private static String data ;
	private ListView listView ;
	private ImageButton mbtn_map;
	private ImageButton mbtn_back;
	
	private JSONArray ja ;
	
	private SimpleAdapter simpleAdapter;
	
	/**
	 * station_hash backs the adapter, and station_array holds the parsed Station at the same
	 * index.
	 */
	private static ArrayList<HashMap<String, String>> station_hash =  new ArrayList<HashMap<String, String>>();
	private static ArrayList<Station> station_array =  new ArrayList<Station>();
	
	/**
	 * FROM[i] is shown in view TO[i]; lat, lng and arrayId stay in each row map but are not
	 * displayed.
	 */
	private static final String[] FROM = { "duration", "distance", "name", "address", "sus", "park" };
    private static final int[] TO = { R.id.text_duration, R.id.text_distance, R.id.text_name ,R.id.text_address, R.id.text_sus, R.id.text_park};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ubike_list);
        
        // getData fills the lists before initView builds the adapter over station_hash.
        getData();
	        
	    initView();
	    
	    String locale = getResources().getConfiguration().locale.getCountry();
	    // Compares the country code of the configured locale; for Taiwan no ad is added.
	    if(!Locale.TAIWAN.getCountry().equals(locale)){
	        startAdMob();
	    }
	}
	
	public void startAdMob(){
		// 1. Create an ad.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		
        // 2. Find the LinearLayout container.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);

	    // 3. Add the ad to the view hierarchy.
		layout.addView(adView);

	    // 4. Call loadAd() to send an ad request.
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	private void initView(){
		mbtn_map = (ImageButton) findViewById(R.id.button_map);
		mbtn_map.setOnClickListener(this);
		
		mbtn_back = (ImageButton) findViewById(R.id.button_back);
		mbtn_back.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.ListView);
		
        simpleAdapter = new SimpleAdapter(this, station_hash, R.layout.list_station, FROM, TO);
		
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(this);
	}
	
	
	private void getData(){
		data = getIntent().getStringExtra("data");
		// drop stations left over from an earlier opening of the list
		station_hash.clear();
		station_array.clear();
		try {
			// On a JSONException the loop stops; stations parsed before the error stay in the
			// lists, and the rest are dropped.
			ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
	             HashMap<String, String> hm = new HashMap<String, String>();
	        	 Station s = new Station (ja.getJSONObject(i));
			        hm.put("name" , s.getName());
			        hm.put("address" , s.getAddress());
			        // Numbers are stored as strings because the adapter binds them as text.
			        hm.put("sus" , String.valueOf(s.getSus()));
			        hm.put("park" , String.valueOf(s.getPark()));
			        hm.put("lat" , String.valueOf(s.getLat()));
			        hm.put("lng" , String.valueOf(s.getLng()));
			        hm.put("distance" , String.valueOf(s.getDistance()));
			        hm.put("duration" , String.valueOf(s.getDuration()));
			        hm.put("arrayId" , String.valueOf(s.getArrayId()));
			        
			        station_hash.add(hm) ;
			        station_array.add(s) ;
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
		// Both buttons just finish without setting a result.
		case R.id.button_map:
			finish();	
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Intent intent = new Intent();
		String sLatlon = "";
    	// Builds "lat,lng" from the stored float strings, e.g. 25.04 and 121.5 give "25.04,121.5".
    	sLatlon += station_hash.get(position).get("lat");
    	sLatlon += "," + station_hash.get(position).get("lng");
    	// The station's arrayId, not the row position, is returned in the "position" extra.
    	int index = Integer.valueOf(station_hash.get(position).get("arrayId"));
    	intent.putExtra("latlng", sLatlon);
    	intent.putExtra("position", index);
    	setResult(RESULT_OK, intent);
		finish();
	}

}
