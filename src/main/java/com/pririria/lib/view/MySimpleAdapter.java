/*
 * List adapter that binds each row from a map of view ids to ViewSetting objects, each holding
 * per-view properties keyed by the Mapping enum. getView and getDropDownView inflate or reuse a
 * row layout through createViewFromResource, then bindView walks the row's map, finds each view by
 * id and applies its stored properties. Tag, animation, visibility, background and listener
 * properties apply to any view; text applies only to TextViews and images only to ImageViews. Rows
 * and drop-downs share one layout resource until either is changed.
 */
package com.pririria.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MySimpleAdapter extends BaseAdapter {
	public enum Mapping {
		TEXT, BACKGROUND_DRAWABLE, BACKGROUND_RESOURCE, BACKGROUND_COLOR,
		IMAGE_DRAWABLE, IMAGE_RESOURCE, IMAGE_BITMAP, VISABLE, ANIMATION,
		ON_CLICK_LISTENER, ON_LONGCLICK_LISTENER, ON_TOUCH_LISTENER, TAG
	}

	/**
	 * Collects property values for one view, holding at most one value per Mapping key; a later
	 * call for the same key overwrites the earlier value.
	 */
	public static class ViewSetting {
		private HashMap<Mapping, Object> mSetting = new HashMap<Mapping, Object>();

		public void setTag(Object obj) {
			mSetting.put(Mapping.TAG, obj);
		}
		
		public Object getTag() {
			return mSetting.get(Mapping.TAG);
		}
		
		/**
		 * Returns the map itself, so changes made through it affect every later bind.
		 */
		public HashMap<Mapping, Object> getSettings() {
			return mSetting;
		}

		public void setText(CharSequence text) {
			mSetting.put(Mapping.TEXT, text);
		}

		public void setVisable(int visable) {
			mSetting.put(Mapping.VISABLE, visable);
		}

		public void setAnimation(Animation anim) {
			mSetting.put(Mapping.ANIMATION, anim);
		}

		/**
		 * Resource, bitmap and drawable images exclude one another so a bound ImageView gets a
		 * single source; any stored bitmap is recycled before being dropped.
		 */
		public void setImageResource(int resid) {
			recycleImageBitamp();
			mSetting.remove(Mapping.IMAGE_BITMAP);
			mSetting.remove(Mapping.IMAGE_DRAWABLE);
			mSetting.put(Mapping.IMAGE_RESOURCE, resid);
		}

		public void setImageBitmap(Bitmap image) {
			mSetting.remove(Mapping.IMAGE_RESOURCE);
			mSetting.remove(Mapping.IMAGE_DRAWABLE);
			mSetting.put(Mapping.IMAGE_BITMAP, image);
		}

		public void setImageDrawable(Drawable drawable) {
			recycleImageBitamp();
			mSetting.remove(Mapping.IMAGE_RESOURCE);
			mSetting.remove(Mapping.IMAGE_BITMAP);
			mSetting.put(Mapping.IMAGE_DRAWABLE, drawable);
		}

		public void setBackgroundResource(int resid) {
			mSetting.put(Mapping.BACKGROUND_RESOURCE, resid);
		}

		public void setBackgroundColor(int color) {
			mSetting.put(Mapping.BACKGROUND_COLOR, color);
		}

		public void setBackgroundDrawable(Drawable drawable) {
			mSetting.put(Mapping.BACKGROUND_DRAWABLE, drawable);
		}

		/**
		 * Recycles the stored bitmap but leaves it in the map; the image setters that call this
		 * remove the entry right after.
		 */
		public void recycleImageBitamp() {
			Bitmap b = (Bitmap) mSetting.get(Mapping.IMAGE_BITMAP);
			if (b != null)
				b.recycle();
		}

		public void setOnClickListener(OnClickListener onClickListener) {
			mSetting.put(Mapping.ON_CLICK_LISTENER, onClickListener);
		}

		public void setOnLongClickListener(
				OnLongClickListener onLongClickListener) {
			mSetting.put(Mapping.ON_LONGCLICK_LISTENER, onLongClickListener);
		}

		public void setOnTouchListener(OnTouchListener onTouchListener) {
			mSetting.put(Mapping.ON_TOUCH_LISTENER, onTouchListener);
		}
	}

	private int mResource;
	private int mDropDownResource;
	private LayoutInflater mInflater;
	/**
	 * One map per row; each key is a view id in the row layout and each value holds the settings
	 * applied to that view.
	 */
	private List<? extends Map<Integer, ViewSetting>> mData;
    public int lastSelectedPosition;
	public MySimpleAdapter(Context context,
			List<? extends Map<Integer, ViewSetting>> data, int resource) {
		mData = data;
		mDropDownResource = resource;
		mResource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Rows inflated for the old layout carry no tag under the new id, so createViewFromResource
	 * inflates fresh ones after this change.
	 */
	public void setResource(int resource) {
		mResource = resource;
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		// The layout id doubles as a tag key marking which layout a recycled view came from;
		// Android accepts only resource ids as tag keys, and a layout id is one.
		if (convertView == null || convertView.getTag(resource) == null) {
			v = mInflater.inflate(resource, parent, false);
			v.setTag(resource, new Object());
		} else {
			v = convertView;
		}

		bindView(position, v);
		return v;
	}

	public void setDropDownViewResource(int resource) {
		this.mDropDownResource = resource;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				mDropDownResource);
	}

	/**
	 * Example: a row map {title id -> TEXT "A", VISABLE 0} finds the title view, sets its text to
	 * "A" and makes it visible. Positions at or past the data size are ignored, leaving the view
	 * as it was inflated or recycled.
	 */
	private void bindView(int position, View view) {
		if ( position < mData.size() ) {
		    Map<Integer, ViewSetting> dataSet = mData.get(position);
		    Set<Map.Entry<Integer, ViewSetting>> allEntry = dataSet.entrySet();
		    Map.Entry<Integer, ViewSetting> entry;
		    int key;
		    Map.Entry<Mapping, Object> entryData;
		    Iterator<Map.Entry<Integer, ViewSetting>> iter = allEntry.iterator();
		    while (iter.hasNext()) {
		    	entry = iter.next();
		    	key = entry.getKey().intValue();
		    	// Negative keys are skipped, and ids not found in this row are ignored.
		    	if ( key >= 0 ) {
		    		ViewSetting setting = entry.getValue();
		    		View v = view.findViewById(key);
		    		if ( v != null ) {
		    			Mapping mKey;
		    			Object value;
		    		    Set<Map.Entry<Mapping, Object>> allData = setting.getSettings().entrySet();
		    			Iterator<Map.Entry<Mapping, Object>> iterData = allData.iterator();
		    			// HashMap iteration order is unspecified, so the order in which one view's
		    			// properties are applied is not fixed.
		    			while ( iterData.hasNext() ) {
		    				entryData = iterData.next();
		    				mKey = entryData.getKey();
		    				value = entryData.getValue();
		    				// Each general case continues to the next entry; TEXT and the image
		    				// keys reach default, where they apply only if the view's class fits,
		    				// and are otherwise dropped.
		    				switch ( mKey ) {
		    					case TAG: v.setTag(value);continue;
		    					case ANIMATION: v.startAnimation((Animation)value);continue;
		    					case VISABLE: v.setVisibility((Integer)value);continue;
		    					case BACKGROUND_RESOURCE: v.setBackgroundResource((Integer)value);continue;
		    					case BACKGROUND_DRAWABLE: v.setBackgroundDrawable((Drawable)value);continue;
		    					case BACKGROUND_COLOR: v.setBackgroundColor((Integer)value);continue;
		    					case ON_CLICK_LISTENER: v.setOnClickListener((OnClickListener)value);continue;
		    					case ON_LONGCLICK_LISTENER: v.setOnLongClickListener((OnLongClickListener)value);continue;
		    					case ON_TOUCH_LISTENER: v.setOnTouchListener((OnTouchListener)value);continue;
		    					default:
		    						if ( v instanceof TextView ) {
		    							// A TextView, which includes its subclasses, takes only
		    							// TEXT from the keys reaching this point.
		    							if ( mKey.equals(Mapping.TEXT) ) 
		    								((TextView)v).setText((CharSequence) value);
		    						}
		    						else if ( v instanceof ImageView ) {
		    							ImageView iv = (ImageView)v;
		    							switch ( mKey ) {
		    								case IMAGE_BITMAP: iv.setImageBitmap((Bitmap)value);break;
		    								case IMAGE_DRAWABLE: iv.setImageDrawable((Drawable)value);break;
		    								case IMAGE_RESOURCE: iv.setImageResource((Integer)value);break;
		    								default: break;
		    							}
		    						} 
		    						break;
		    				}
		    			}
		    		}
		    	}
		    }
		}
	}
}
