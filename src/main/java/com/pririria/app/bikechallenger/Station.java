/*
 * Holds one bike station: its ids, names and addresses in two languages, total and used counts,
 * coordinates, a day string, distance, duration and an array index. It can be built from explicit
 * values or from a JSONObject with the same keys, and getJsonObject turns it back into JSON. Both
 * constructors derive park from tot and sus instead of taking it as input.
 */
package com.pririria.app.bikechallenger;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Station implements Serializable{

	private String id;
	private String name;
	private String address;
	private String nameen;
	private String addressen;
	private int tot;
	private int sus;
	private int park;
	private float lat;
	private float lng;
	private String mDay;
	private int distance;
	private int duration;
	private int arrayId;
	
	/**
	 * Package-private constructor; park is derived, e.g. tot 30 and sus 12 give park 18.
	 */
	Station(String id,String name , String address, String nameen ,String addressen, int tot  , int sus , float lat , float lng ,String mDay, int distance , int duration, int arrayId ){
		
		this.id = id;
		this.name = name ;
		this.address = address ;
		this.nameen = nameen ;
		this.addressen = addressen ;
		this.tot = tot ;
		this.sus = sus ;
		this.park = tot-sus;
		this.lat = lat;
		this.lng = lng;
		this.mDay = mDay;
		this.distance = distance;
		this.duration = duration;
		this.arrayId = arrayId;
	}
	
	
	/**
	 * Every listed key is required; a missing key or a value that can't be converted throws
	 * JSONException. Any "park" key is ignored and recomputed, and lat/lng are narrowed from
	 * double to float.
	 */
	Station (JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.getString("name");
		address = json.getString("address");
		nameen = json.getString("nameen");
		addressen = json.getString("addressen");
		tot = json.getInt("tot");
		sus = json.getInt("sus");
		park = tot - sus ; 
		lat = (float)json.getDouble("lat");
		lng = (float)json.getDouble("lng");
		mDay = json.getString("mDay");
		distance = json.getInt("distance");
		duration = json.getInt("duration");
		arrayId = json.getInt("arrayId");
	}
	
		
	public String getId(){
		return id ;
	}
	
	public String getName(){
		return name ;
	}
	
	public String getAddress(){
		return address ;
	}
	
	public int  getTot(){
		return tot ;
	}
	
	public int  getSus(){
		return sus ;
	}
	
	public int  getPark(){
		return park ;
	}
	
	public float getLat(){
		return lat;
	}
	
	public float getLng(){
		return lng;
	}
	
	public String getMday(){
		return mDay;
	}
	
	
	public int  getDistance(){
		return distance;
	}
	public int  getDuration(){
		return duration;
	}
	
	/**
	 * distance, duration and arrayId are the only fields that can change after construction.
	 */
	public void  setDistance(int distance){
		this.distance = distance ;
	}
	public void  setDuration(int duration){
		this.duration = duration ;
	}

	public int  getArrayId(){
		return arrayId;
	}
	public void  setArrayId(int arrayId){
		this.arrayId = arrayId ;
	}
	
	/**
	 * Every value, numbers included, is stored as a string. "park" is written out too, though
	 * reading the JSON back through the constructor recomputes it from tot and sus.
	 */
	public JSONObject getJsonObject() {
		
		HashMap<String, String> fields = new HashMap<String, String>();
		
		fields.put("id", this.id);
		fields.put("name", this.name);
		fields.put("address", this.address);
		fields.put("nameen", this.nameen);
		fields.put("addressen", this.addressen);
		fields.put("lat", Float.toString(this.lat));
		fields.put("lng", Float.toString(this.lng));
		fields.put("tot",  Integer.toString(this.tot));
		fields.put("sus", Integer.toString(this.sus));
		fields.put("park", Integer.toString(this.park));
		fields.put("mDay", this.mDay);
		fields.put("distance", Integer.toString(this.distance));
		fields.put("duration", Integer.toString(this.duration));
		fields.put("arrayId", Integer.toString(this.arrayId));
		
		return new JSONObject(fields);
	}
	
}
