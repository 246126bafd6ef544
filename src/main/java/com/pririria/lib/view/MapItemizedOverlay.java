/*
 * Map overlay holding a list of items drawn with one shared marker. Every change to the list calls
 * populate so the base class re-reads size and createItem, and onTap accepts every tap without
 * further action.
 */
package com.pririria.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapItemizedOverlay extends ItemizedOverlay
{
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext = null;

	public MapItemizedOverlay( Drawable defaultMarker, Context context )
	{
		// boundCenter sets the marker's bounds so that its centre sits on each item's point.
		super(boundCenter(defaultMarker));
		this.mContext = context;
	}

	public void addOverlay( OverlayItem overlay )
	{
		mOverlays.add(overlay);
		populate();
		// Clears the focused index after repopulating so no stale index stays focused.
		setLastFocusedIndex(-1);
	}

	public void removeAllOverlay( )
	{
		mOverlays.clear();
		populate();
	}
	
	public void removeOverlay( OverlayItem overay )
	{
		mOverlays.remove(overay);
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
  		return true;
	}
}
