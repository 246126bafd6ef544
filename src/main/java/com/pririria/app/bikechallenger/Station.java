package com.pririria.app.bikechallenger;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one station record. It is Serializable, so every field type must stay serializable.
 */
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
	
	Station(String id,String name , String address, String nameen ,String addressen, int tot  , int sus , float lat , float lng ,String mDay, int distance , int duration, int arrayId ){
		
		this.id = id;
		this.name = name ;
		this.address = address ;
		this.nameen = nameen ;
		this.addressen = addressen ;
		this.tot = tot ;
		this.sus = sus ;
		// park is always derived, never stored: tot 30 and sus 12 give park 18. It is not clamped,
		// so sus above tot gives a negative value.
		this.park = tot-sus;
		this.lat = lat;
		this.lng = lng;
		this.mDay = mDay;
		this.distance = distance;
		this.duration = duration;
		this.arrayId = arrayId;
	}
	
	
	/**
	 * Every key is required, and a missing one throws JSONException. The "park" key is ignored
	 * here and recomputed.
	 */
	Station (JSONObject o1) throws JSONException {
		id = o1.getString("id");
		name = o1.getString("name");
		address = o1.getString("address");
		nameen = o1.getString("nameen");
		addressen = o1.getString("addressen");
		tot = o1.getInt("tot");
		sus = o1.getInt("sus");
		park = tot - sus ; 
		// lat and lng are narrowed from double to float, which keeps only about seven significant
		// digits.
		lat = (float)o1.getDouble("lat");
		lng = (float)o1.getDouble("lng");
		mDay = o1.getString("mDay");
		distance = o1.getInt("distance");
		duration = o1.getInt("duration");
		arrayId = o1.getInt("arrayId");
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
	 * Numbers are written as strings. JSONObject.getInt and getDouble convert numeric strings, so
	 * the output can be read back by the JSONObject constructor.
	 */
	public JSONObject getJsonObject() {
		
		HashMap<String, String> o1 = new HashMap<String, String>();
		
		o1.put("id", this.id);
		o1.put("name", this.name);
		o1.put("address", this.address);
		o1.put("nameen", this.nameen);
		o1.put("addressen", this.addressen);
		o1.put("lat", Float.toString(this.lat));
		o1.put("lng", Float.toString(this.lng));
		o1.put("tot",  Integer.toString(this.tot));
		o1.put("sus", Integer.toString(this.sus));
		o1.put("park", Integer.toString(this.park));
		o1.put("mDay", this.mDay);
		o1.put("distance", Integer.toString(this.distance));
		o1.put("duration", Integer.toString(this.duration));
		o1.put("arrayId", Integer.toString(this.arrayId));
		
		return new JSONObject(o1);
	}
	
}
