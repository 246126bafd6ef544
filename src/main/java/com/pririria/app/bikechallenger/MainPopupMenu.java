package com.pririria.app.bikechallenger;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * The menu under a screen's menu button: the home screen and the settings.
 */
public class MainPopupMenu implements View.OnClickListener {

	public enum Current {
		MAIN, SETTING
	}

	private final Activity mActivity;
	private PopupWindow mPopup = null;

	public MainPopupMenu(Activity activity) {
		mActivity = activity;
	}

	/** The item of the screen that shows the menu leads nowhere; the other opens its screen. */
	public void popupMenu(View anchor, Current current) {
		View layout = LayoutInflater.from(mActivity).inflate(R.layout.layout_popup_menu, null);
		layout.findViewById(R.id.button_home).setOnClickListener(this);
		layout.findViewById(R.id.button_setting).setOnClickListener(this);
		mPopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopup.showAsDropDown(anchor);
	}

	public void dismissMenu() {
		if (mPopup != null && mPopup.isShowing())
			mPopup.dismiss();
	}

	@Override
	public void onClick(View v) {
		Class<?> target = v.getId() == R.id.button_home ? MainActivity.class : SettingActivity.class;
		if (target.isInstance(mActivity))
			return;
		mActivity.startActivity(new Intent(mActivity, target));
		dismissMenu();
	}
}
