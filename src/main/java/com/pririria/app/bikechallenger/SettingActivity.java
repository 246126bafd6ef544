/*
 * Shows and edits four stored preferences (voice notify, shake voice notify, auto share and
 * distance unit) and offers backup and restore of records. init binds the views and routes their
 * clicks to onClick. onResume calls loadPreference, which queues one screen refresh per
 * preference. A click first saves the new value through PreferencesManager and then queues the
 * same refresh, so each toggle and label is redrawn from the stored value rather than from the
 * widget. Refreshes and toasts all go through handleMessage, which posts them to mHandler. Backup
 * and restore ask for confirmation first and then call RecordManager.
 */
package com.pririria.app.bikechallenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.adlocus.AdLocusLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pririria.app.bikechallenger.database.PreferencesManager;
import com.pririria.app.bikechallenger.database.RecordManager;
import com.pririria.lib.view.HxInitialize;

/** 
 * This file is SettingActivity.java
 * The activity is for setting.
 */
@SuppressLint("ShowToast")
public class SettingActivity extends Activity implements View.OnClickListener, HxInitialize {

	/** Message to show toast of success */
	protected static final int MESSAGE_TOAST_SUCCESS			= 0;
	/** Message to show toast of failure */
	protected static final int MESSAGE_TOAST_FAILURE			= 1;
	/** Message to switch voice notify */
	protected static final int MESSAGE_SWITCH_VOICE_NOTIFY		= 16;
	/** Message to switch shake voice notify */
	protected static final int MESSAGE_SWITCH_SHAKE_VOICE_NOTIFY= 17;
	/** Message to switch auto share */
	protected static final int MESSAGE_SWITCH_AUTOSHARE			= 18;
	/** Message to switch units selection, KM and mile. */
	protected static final int MESSAGE_SWITCH_UNIT				= 19;
	/** Definition of backup */
	private static final int NOTIFY_BACKUP = 0;
	/** Definition of restore */
	private static final int NOTIFY_RESTORE = 1;

	/** Popup menu of setting */
	private MainPopupMenu mPopupMenu	= null;
	/** Menu */
	private View mMenu					= null;
	/** Button of voice notify */
	private ToggleButton mBtnVoiceSwitch= null;
	/** Button of shake voice notify */
	private ToggleButton mBtnShakeVoiceSwitch 	= null;
	/** Button of auto share */
	private ToggleButton mBtnShareSwitch 		= null;
	/** Button of unit switch, KM and mile */
	private Button 		 mBtnUnitSwitch			= null;
	/** Button of backup, to backup all records */
	private Button 		 mBtnBackup 			= null;
	/** Button of restore, to restore all records */
	private Button 		 mBtnRestore 			= null;
	/** Text of voice off */
	private TextView	 mTextVoiceOff			= null;
	/** Text of voice on */
	private TextView	 mTextVoiceOn 			= null;
	/** Text of shake voice off */
	private TextView	 mTextShakeVoiceOff 	= null;
	/** Text of shake voice on */
	private TextView	 mTextShakeVoiceOn 		= null;
	/** Text of auto share off */
	private TextView	 mTextAutoShareOff 		= null;
	/** Text of auto share on */
	private TextView	 mTextAutoShareOn 		= null;
	/** Toast */
	private Toast mToast       				= null;

	/** Handler */
	private Handler mHandler = new Handler();

	/** Confirm of backup or restore */
	private void confirmNotification(final int type) {
		// typeChar is reused as the dialog title argument, the positive button text and the prefix
		// of the result toast; any type other than NOTIFY_BACKUP is labelled as restore here.
		String typeChar;
		if (type == NOTIFY_BACKUP)
			typeChar = getString(R.string.setting_backup);
		else
			typeChar = getString(R.string.setting_restore);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// A cancelable dialog can be closed with the back key, and neither action runs.
		dialog.setCancelable(true);
		// title of dialog
		dialog.setTitle(getString(R.string.setting_br_notify, typeChar));

		// option of ok
		dialog.setPositiveButton(typeChar,
				new DialogInterface.OnClickListener() {
			// Export or Import runs directly inside the button callback, and its boolean result
			// picks the success or failure toast, with the operation label as prefix.
			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				case NOTIFY_BACKUP:
					if (RecordManager.Export(SettingActivity.this))
						SettingActivity.this.handleMessage(MESSAGE_TOAST_SUCCESS, 
								getString(R.string.setting_backup)); 
					else 
						SettingActivity.this.handleMessage(MESSAGE_TOAST_FAILURE,
								getString(R.string.setting_backup)); 
					break;
				case NOTIFY_RESTORE:
					if (RecordManager.Import(SettingActivity.this))
						SettingActivity.this.handleMessage(MESSAGE_TOAST_SUCCESS,
								getString(R.string.setting_restore));
					else 
						SettingActivity.this.handleMessage(MESSAGE_TOAST_FAILURE,
								getString(R.string.setting_restore));
					break;
				}
			}
		});
		// option of cancel
		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog; no records are touched.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/** Handle message */
	private void handleMessage (final int msgId, final String... msg) {
		// Work is posted to mHandler, which was created with the activity, so it runs on that
		// thread after the current callback returns. Calls made during onResume therefore touch
		// the views only after resume finishes. Only the toast cases read msg, and they use just
		// its first element as a prefix.
		mHandler.post(new Runnable() {
			@Override
			public void run () {
				switch (msgId) {
				case MESSAGE_SWITCH_VOICE_NOTIFY:
					// The enabled side's label gets light_blue and the other gets medial_gray.
					// Each color resource is read as text and then parsed by Color.parseColor.
					if (PreferencesManager.getVoiceNotify(SettingActivity.this) == true) {
						// The toggle is set from the stored preference, not from what the user
						// tapped, which keeps the widget and the saved value in step.
						mBtnVoiceSwitch.setChecked(true);
						mTextVoiceOff.setTextColor(Color.parseColor(
								getString(R.color.medial_gray)));
						mTextVoiceOn.setTextColor(Color.parseColor(
								getString(R.color.light_blue)));	
					}
					else {
						mBtnVoiceSwitch.setChecked(false);
						mTextVoiceOn.setTextColor(Color.parseColor(
								getString(R.color.medial_gray)));
						mTextVoiceOff.setTextColor(Color.parseColor(
								getString(R.color.light_blue)));
					}
					break;
				case MESSAGE_SWITCH_SHAKE_VOICE_NOTIFY:
					if (PreferencesManager.getShakeNotify(SettingActivity.this) == true) {
						mBtnShakeVoiceSwitch.setChecked(true);
						mTextShakeVoiceOff.setTextColor(Color.parseColor(
								getString(R.color.medial_gray)));
						mTextShakeVoiceOn.setTextColor(Color.parseColor(
								getString(R.color.light_blue)));	
					}
					else {
						mBtnShakeVoiceSwitch.setChecked(false);
						mTextShakeVoiceOn.setTextColor(Color.parseColor(
								getString(R.color.medial_gray)));
						mTextShakeVoiceOff.setTextColor(Color.parseColor(
								getString(R.color.light_blue)));
					}
					break;
				case MESSAGE_SWITCH_AUTOSHARE:
					if (PreferencesManager.getAutoShare(SettingActivity.this) == true) {
						mBtnShareSwitch.setChecked(true);
						mTextAutoShareOff.setTextColor(Color.parseColor(
								getString(R.color.medial_gray)));
						mTextAutoShareOn.setTextColor(Color.parseColor(
								getString(R.color.light_blue)));	
					}
					else {
						mBtnShareSwitch.setChecked(false);
						mTextAutoShareOn.setTextColor(Color.parseColor(
								getString(R.color.medial_gray)));
						mTextAutoShareOff.setTextColor(Color.parseColor(
								getString(R.color.light_blue)));
					}
					break;
				case MESSAGE_SWITCH_UNIT:
					// Only UNIT_KILLOMETER selects kilometres; any other stored value shows miles.
					if (PreferencesManager.getUnitSelection(SettingActivity.this) == PreferencesManager.UNIT_KILLOMETER) {
						changeTitleUnit(true);
						mBtnUnitSwitch.setText(getString(R.string.unit_km));
					}
					else {
						changeTitleUnit(false);
						mBtnUnitSwitch.setText(getString(R.string.unit_mile));
					}
					break;
				case MESSAGE_TOAST_SUCCESS:
					// The label and the result string are joined with no separator added here,
					// e.g. the backup label followed directly by the success text.
					if (msg != null && msg.length > 0) {
						mToast.setText(msg[0] + getString(R.string.success));
					} else {
						// With no prefix, the toast shows the bare resource string.
						mToast.setText(R.string.success);
					}
					// One shared Toast is reused, so a quick second message replaces the text
					// instead of stacking another toast.
					mToast.show();
					break;
				case MESSAGE_TOAST_FAILURE:
					if (msg != null && msg.length > 0) {
						mToast.setText(msg[0] + getString(R.string.failure));
					} else {
						mToast.setText(R.string.failure);
					}
					mToast.show();
					break;
				default:
					break;	
				}
			}
		});
	}

	/** Change title unit */
	private void changeTitleUnit(boolean isUnit) {
		// The label is rebuilt from the resource on each call and the other unit's abbreviation is
		// swapped in, so repeated switches never stack replacements. If the resource contains
		// neither abbreviation, the text stays unchanged.
		String km		= getString(R.string.unit_km_abbr);
		String mile 	= getString(R.string.unit_mile_abbr);
		if (isUnit) {
			((TextView) findViewById(R.id.text_voice_distance))
			.setText(getString(R.string.setting_voice_notify_distance).replace(
					mile, km));
		}
		else {
			((TextView) findViewById(R.id.text_voice_distance))
			.setText(getString(R.string.setting_voice_notify_distance).replace(
					km, mile));
		}
	}

	/** Load preference */
	private void loadPreference () {
		// The four refreshes are queued and run in this order on the handler.
		handleMessage(MESSAGE_SWITCH_VOICE_NOTIFY);
		handleMessage(MESSAGE_SWITCH_SHAKE_VOICE_NOTIFY);
		handleMessage(MESSAGE_SWITCH_AUTOSHARE);
		handleMessage(MESSAGE_SWITCH_UNIT);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume redraws the screen from the stored values each time the
		// activity comes back to the foreground.
		loadPreference();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// init must run before any refresh, because the posted runnables use the view fields that
		// it assigns.
		init();
		// AdMob
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// The request is built with default options and loaded into the adView declared in the
		// layout.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad
		mAdView.loadAd(adRequest);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the popup menu, and then the default
		// handling runs.
		mPopupMenu.dismissMenu();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu:
			// The popup is anchored to the menu button and is told that the settings screen is
			// current.
			mPopupMenu.popupMenu(mMenu, MainPopupMenu.Current.SETTING);
			break;
		case R.id.button_voice_notify_distance:
			// A ToggleButton flips its own checked state before its click listener runs, so
			// isChecked here is the new value to save.
			PreferencesManager.saveVoiceNotify(this,
					mBtnVoiceSwitch.isChecked());
			handleMessage(MESSAGE_SWITCH_VOICE_NOTIFY);
			break;
		case R.id.button_voice_notify_shake:
			PreferencesManager.saveShakeNotify(this, 
					mBtnShakeVoiceSwitch.isChecked());
			handleMessage(MESSAGE_SWITCH_SHAKE_VOICE_NOTIFY);
			break;
		case R.id.button_autoshare:
			PreferencesManager.saveAutoShare(this,
					mBtnShareSwitch.isChecked());
			handleMessage(MESSAGE_SWITCH_AUTOSHARE);
			break;
		case R.id.button_unit_switch:
			// unit selection
			String[] unit = { 
					getString(R.string.unit_km),
					getString(R.string.unit_mile)
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The stored selection is used directly as the checked index into unit (0 km, 1 mile),
			// and the tapped index is saved as the new selection.
			builder.setSingleChoiceItems(unit, 
					PreferencesManager.getUnitSelection(this), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					PreferencesManager.saveUnitSelection(SettingActivity.this, item);
					dialog.dismiss();
					// The refresh is queued after the save, so it reads the just-saved unit.
					handleMessage(MESSAGE_SWITCH_UNIT);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.button_backup:
			confirmNotification(NOTIFY_BACKUP);
			break;
		case R.id.button_restore:
			confirmNotification(NOTIFY_RESTORE);
			break;
		}
	}

	@Override
	public void init() {
		// Each interactive view sends its clicks to this activity's onClick; the on/off labels are
		// only recolored.
		mMenu				= findViewById(R.id.button_menu);
		mMenu.setOnClickListener(this);
		mBtnVoiceSwitch		= (ToggleButton) findViewById(
				R.id.button_voice_notify_distance);
		mBtnVoiceSwitch.setOnClickListener(this);
		mBtnShakeVoiceSwitch= (ToggleButton) findViewById(
				R.id.button_voice_notify_shake);
		mBtnShakeVoiceSwitch.setOnClickListener(this);
		mBtnShareSwitch		= (ToggleButton) findViewById(R.id.button_autoshare);
		mBtnShareSwitch.setOnClickListener(this);
		mBtnUnitSwitch 		= (Button) findViewById(R.id.button_unit_switch);
		mBtnUnitSwitch.setOnClickListener(this);
		mBtnBackup			= (Button) findViewById(R.id.button_backup);
		mBtnBackup.setOnClickListener(this);
		mBtnRestore			= (Button) findViewById(R.id.button_restore);
		mBtnRestore.setOnClickListener(this);
		mTextVoiceOff		= (TextView) findViewById(R.id.text_voice_off);
		mTextVoiceOn		= (TextView) findViewById(R.id.text_voice_on);
		mTextShakeVoiceOff  = (TextView) findViewById(R.id.text_shake_voice_off);
		mTextShakeVoiceOn   = (TextView) findViewById(R.id.text_shake_voice_on);
		mTextAutoShareOff   = (TextView) findViewById(R.id.text_autoshare_off);
		mTextAutoShareOn    = (TextView) findViewById(R.id.text_autoshare_on);
		
		mPopupMenu			= new MainPopupMenu(this);
		
		// The toast is created once with no text; handleMessage sets its text before each show.
		mToast				= Toast.makeText(this, null, Toast.LENGTH_SHORT);
	}

	@Override
	public void startAdLocus() {
		// AdLocus banner
        AdLocusLayout adlocusLayout = new AdLocusLayout(this, 		//Context
                                            0,
                                            "YOUR_ADLOCUS_APP_KEY",
                                            15);
        // The banner is added to layout_main, centered with wrap-content size, and the layout is
        // then invalidated so it redraws.
        adlocusLayout.setTransitionAnimation(8);
        LinearLayout.LayoutParams adlocusLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adlocusLayoutParams.gravity = Gravity.CENTER;
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);
        layout.addView(adlocusLayout, adlocusLayoutParams);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.invalidate();
	}

	@Override
	public void startAdMob() {
	}
}
