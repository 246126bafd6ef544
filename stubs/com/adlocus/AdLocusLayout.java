/*
 * Stand-in for the AdLocus ad SDK, which no registry serves: a layout that shows nothing.
 */
package com.adlocus;

import android.content.Context;
import android.widget.LinearLayout;

public class AdLocusLayout extends LinearLayout {

	public AdLocusLayout(Context context, int type, String appKey, int refreshSeconds) {
		super(context);
	}

	public void setTransitionAnimation(int animation) {
	}
}
