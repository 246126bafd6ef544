/*
 * Builds the start screen of a cycling app and routes the user to its ride modes, each opened as a
 * separate activity. On creation it binds views, signs out of any Facebook session, loads a banner
 * ad, and runs the first-launch flow: agreement dialog, then illustration screen, then a two-step
 * tutorial popup. Each resume reads goal times and best records through RecordManager, reads the
 * distance unit from PreferencesManager, and posts the display work to the main-thread handler. A
 * 3 km success unlocks 5 km, a 5 km success unlocks 10 km, and a 10 km success unlocks 15 km. The
 * custom mode opens a dialog that turns a distance and time target into intent extras and saves
 * them as the last setting.
 */
package com.pririria.app.bikechallenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.adlocus.AdLocusLayout;
import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pririria.app.bikechallenger.database.PreferencesManager;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.app.bikechallenger.database.RecordManager;
import com.pririria.lib.format.Formater;
import com.pririria.lib.view.HxInitialize;

import java.util.Locale;

@SuppressLint("ShowToast")
public class MainActivity extends Activity implements OnClickListener, HxInitialize
{
	/**
	 * Request code for IllustrateActivity; onActivityResult matches it to start the tutorial.
	 */
	private static final int REQUEST_CODE_ILLUSTRATE = 0;
	/**
	 * The two tutorial steps: TEACH_MAIN points at the menu button and chains to TEACH_CUSTOM,
	 * which points at the custom mode row.
	 */
	private static final int TEACH_MAIN = 0;
	private static final int TEACH_CUSTOM = 1;
	/**
	 * Step, in the display unit, by which the custom dialog's minus and plus buttons change the
	 * distance.
	 */
	private final double COUNT = 0.1;
	private static final int MESSAGE_TOAST_BACK_AGAIN = 1;
	private static final int MESSAGE_LOAD_TARGET_RECORD = 2;
	private static final int MESSAGE_LOAD_RECORD = 3;
	private ScrollView mScrollView;
	private MainPopupMenu mPopupMenu = null;
	private LinearLayout mModeNormal = null;
	private LinearLayout mMode3km = null;
	private LinearLayout mMode5km = null;
	private LinearLayout mMode10km = null;
	private LinearLayout mMode15km = null;
	private LinearLayout mModeCustom = null;
	private LinearLayout mModeUBike = null;
	private LinearLayout mLayoutNormal = null;
	private LinearLayout mLayoutCustom = null;
	private LinearLayout mLayoutUBike1 = null;
	private LinearLayout mLayoutUBike2 = null;
	private View mMenu = null;
	private TextView mTextNormalFinal = null;
	private TextView mTextCustomBest = null;
	private TextView mText3kmTarget = null;
	private TextView mText3kmBest = null;
	private TextView mText5kmTarget = null;
	private TextView mText5kmBest = null;
	private TextView mText10kmTarget = null;
	private TextView mText10kmBest = null;
	private TextView mText15kmTarget = null;
	private TextView mText15kmBest = null;
	private TextView mTextUBikeBest = null;
	private TextView mTextUBikeFinal = null;
	/**
	 * Goal times for the fixed-distance modes, taken from the first element of
	 * RecordManager.queryGoalTime and shown by the MESSAGE_LOAD_TARGET_RECORD branch.
	 */
	private long mTarget3km = 0;
	private long mTarget5km = 0;
	private long mTarget10km = 0;
	private long mTarget15km = 0;
	private Toast mToast = null;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; the display
	 * runnables therefore run after the current lifecycle method returns.
	 */
	private Handler mHandler = new Handler();
	private RecordManager mRecordMgr = null;
	private RecordContent mRecordNormal = null;
	private RecordContent mRecordCustom = null;
	private RecordContent mBest3km = null;
	private RecordContent mBest5km = null;
	private RecordContent mBest10km = null;
	private RecordContent mBest15km = null;
	private RecordContent mBestUBike = null;
	private RecordContent mRecordUBike = null;
	/**
	 * Holds whichever tutorial popup is showing; each step replaces it, and the button listeners
	 * dismiss the instance current at click time.
	 */
	private PopupWindow mPopupTeach = null;
	/**
	 * These custom dialog views are looked up again every time the dialog opens, so they always
	 * refer to the newest dialog.
	 */
	private LinearLayout mLayoutMileage = null;
	private LinearLayout mLayoutTime = null;
	private TextView mTextMileageOff = null;
	private TextView mTextMileageOn = null;
	private TextView mTextTimeOff = null;
	private TextView mTextTimeOn = null;
	private TextView mTextMileageUnit = null;
	private TextView mTextMileage = null;
	private ToggleButton mBtnMileage = null;
	private ToggleButton mBtnTime = null;
	/**
	 * Unit abbreviation shown after distances; loadSetting sets it together with mBUnit, where
	 * true means kilometres and false means miles.
	 */
	private String mUnit = null;
	private boolean mBUnit = true;

	/**
	 * Shows one tutorial step as a focusable popup that does not close on outside touches, so the
	 * user has to leave through its own button.
	 */
	private void showTeach(int index)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout;

		switch (index) {
			case TEACH_MAIN:
			{
				layout = inflater.inflate(R.layout.layout_teach_menu, null);
				layout.findViewById(R.id.button_next).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mPopupTeach.dismiss();
						showTeach(TEACH_CUSTOM);
					}
				});

				mPopupTeach = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				mPopupTeach.setOutsideTouchable(false);
				// Showing is deferred with post so the popup appears only after the current pass,
				// once the anchor view is attached and laid out.
				mMenu.post(new Runnable() {
					@Override
					public void run()
					{
						mPopupTeach.showAsDropDown(mMenu);
					}
				});
				break;
			}
			case TEACH_CUSTOM:
			{
				// Scrolls the custom row into view so the popup anchored to it is on screen.
				mScrollView.scrollTo(0, mModeCustom.getBottom());
				layout = inflater.inflate(R.layout.layout_teach_custom, null);
				layout.findViewById(R.id.button_isee).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mPopupTeach.dismiss();
						// Saving the flag ends the tutorial; illustrate and onActivityResult check
						// it and skip showTeach from then on.
						PreferencesManager.saveMainTeach(MainActivity.this, true);
					}
				});

				mPopupTeach = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				mPopupTeach.setOutsideTouchable(false);
				View view = mPopupTeach.getContentView();
				// Measuring with two zero specs (UNSPECIFIED) gives the popup's natural height
				// before it is shown.
				view.measure(0, 0);
				// A negative y offset of anchor height plus popup height puts the popup above the
				// row instead of below it. For example, a 100 px row and a 300 px popup give -400.
				mPopupTeach.showAsDropDown(mModeCustom, 0, -mModeCustom.getHeight() - view.getMeasuredHeight());
				break;
			}
		}
	}

	/**
	 * Chooses the next first-launch step. If the illustration has not been marked as seen, it
	 * opens IllustrateActivity and leaves the tutorial to onActivityResult. Otherwise it shows the
	 * tutorial only if it has not been finished.
	 */
	private void illustrate()
	{
		if (!PreferencesManager.getIsIllustrate(this)) {
			Intent intent = new Intent();
			intent.setClass(this, IllustrateActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ILLUSTRATE);
		} else {
			if (!PreferencesManager.getMainTeach(this))
				showTeach(TEACH_MAIN);
		}
	}

	/**
	 * When the configured locale's display language is not the compared name, swaps the challenge
	 * buttons to the alternate background and shortens the goal and best labels. The " Time" and "
	 * Record" words are removed from the resource strings. Runs on every resume, after
	 * loadSetting.
	 */
	private void changeTextSize()
	{
		if ( getResources().getConfiguration().locale.getDisplayLanguage().equals("中文")) return;
		findViewById(R.id.text_challenge_3km).setBackgroundResource(R.drawable.button_challenge_en);
		findViewById(R.id.text_challenge_5km).setBackgroundResource(R.drawable.button_challenge_en);
		findViewById(R.id.text_challenge_10km).setBackgroundResource(R.drawable.button_challenge_en);
		findViewById(R.id.text_challenge_15km).setBackgroundResource(R.drawable.button_challenge_en);
		findViewById(R.id.text_custom).setBackgroundResource(R.drawable.button_challenge_en);

		((TextView)findViewById(R.id.text_goal_3km)).setText(getString(R.string.target_time).replace(" Time", ""));
		((TextView)findViewById(R.id.text_goal_5km)).setText(getString(R.string.target_time).replace(" Time", ""));
		((TextView)findViewById(R.id.text_goal_10km)).setText(getString(R.string.target_time).replace(" Time", ""));
		((TextView)findViewById(R.id.text_goal_15km)).setText(getString(R.string.target_time).replace(" Time", ""));
		((TextView)findViewById(R.id.text_best_3km)).setText(getString(R.string.record_best).replace(" Record", ""));
		((TextView)findViewById(R.id.text_best_5km)).setText(getString(R.string.record_best).replace(" Record", ""));
		((TextView)findViewById(R.id.text_best_10km)).setText(getString(R.string.record_best).replace(" Record", ""));
		((TextView)findViewById(R.id.text_best_15km)).setText(getString(R.string.record_best).replace(" Record", ""));
	}

	/**
	 * Blocks with a non-cancelable agreement dialog until the user answers. OK stores the checkbox
	 * state and continues to illustrate, so an unchecked box lets this launch proceed but shows
	 * the dialog again next time. Cancel closes the activity.
	 */
	private void checkAgreement()
	{
		if (!PreferencesManager.getIsAgree(this))
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.layout_agreement, (ViewGroup)findViewById(R.id.layout_root));
			final CheckBox cb = (CheckBox)layout.findViewById(R.id.CheckBox_Agree);
			Button btnOk = (Button)layout.findViewById(R.id.Button_Ok);
			Button btnCancel = (Button)layout.findViewById(R.id.Button_Cancel);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setCancelable(false);
			final AlertDialog alertDialog = builder.create();

			btnOk.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PreferencesManager.saveIsAgree(MainActivity.this, cb.isChecked());
					alertDialog.cancel();
					illustrate();
				}
			});

			btnCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertDialog.cancel();
					finish();
				}
			});

			alertDialog.show();
		} else {
			illustrate();
		}
	}

	/**
	 * Reads the goal time for each fixed-distance mode, then posts the display update. It needs
	 * mRecordMgr, so init must have run.
	 */
	private void loadTargetRecord()
	{
		mTarget3km = mRecordMgr.queryGoalTime("mode_3")[0];
		mTarget5km = mRecordMgr.queryGoalTime("mode_5")[0];
		mTarget10km = mRecordMgr.queryGoalTime("mode_10")[0];
		mTarget15km = mRecordMgr.queryGoalTime("mode_15")[0];

		handleMessage(MESSAGE_LOAD_TARGET_RECORD);
	}

	/**
	 * Loads the best record per mode key and posts the display update. A null result is handled by
	 * the display code as "no record".
	 */
	private void loadRecord()
	{
		mRecordNormal = mRecordMgr.queryBestRecord("normal");
		mRecordCustom = mRecordMgr.queryBestRecord("custom");
		mBest3km = mRecordMgr.queryBestRecord("mode_3");
		mBest5km = mRecordMgr.queryBestRecord("mode_5");
		mBest10km = mRecordMgr.queryBestRecord("mode_10");
		mBest15km = mRecordMgr.queryBestRecord("mode_15");
		mBestUBike = mRecordMgr.queryBestRecord("ubike");
		mRecordUBike = mRecordMgr.queryBestRecord("ubike");

		handleMessage(MESSAGE_LOAD_RECORD);
	}

	/**
	 * Runs UI work for the given message id on the main-thread handler. The runnable reads the
	 * fields when it runs, not when it is posted.
	 */
	private void handleMessage(final int msgId, final String... msg)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				switch (msgId) {
					case MESSAGE_TOAST_BACK_AGAIN:
						mToast.setText(R.string.touch_again_to_close);
						mToast.show();
						break;
					case MESSAGE_LOAD_TARGET_RECORD:
						mText3kmTarget.setText(Formater.getTime(mTarget3km));
						mText5kmTarget.setText(Formater.getTime(mTarget5km));
						mText10kmTarget.setText(Formater.getTime(mTarget10km));
						mText15kmTarget.setText(Formater.getTime(mTarget15km));
						break;
					case MESSAGE_LOAD_RECORD:
						String dateTime;
						// The last-ride row appears only when a record with a date exists.
						// Otherwise it is made INVISIBLE, so it keeps its space in the layout.
						if (mRecordUBike != null && (dateTime = mRecordUBike.getDateTime()) != null) {
							mLayoutUBike2.setVisibility(LinearLayout.VISIBLE);
							mTextUBikeFinal.setText(dateTime);
						} else {
							mLayoutUBike2.setVisibility(LinearLayout.INVISIBLE);
							mTextUBikeFinal.setText(null);
						}

						if (mRecordNormal != null && (dateTime = mRecordNormal.getDateTime()) != null) {
							mLayoutNormal.setVisibility(LinearLayout.VISIBLE);
							mTextNormalFinal.setText(dateTime);
						} else {
							mLayoutNormal.setVisibility(LinearLayout.INVISIBLE);
							mTextNormalFinal.setText(null);
						}

						if (mRecordCustom == null)
						{
							mLayoutCustom.setVisibility(LinearLayout.INVISIBLE);
							mTextCustomBest.setText(null);
						} else {
							mLayoutCustom.setVisibility(LinearLayout.VISIBLE);

							// The custom best shows time and distance. Stored mileage is in
							// metres, and miles use the factor 0.621. For example, 12500 m shows
							// as "12.5 km", or as 12.5 × 0.621 = 7.76, printed as "7.8 mile".
							if (mBUnit)
								mTextCustomBest.setText(
										Formater.getTime(mRecordCustom.getTotalRideTime()) + " | " + String.format("%.1f ", mRecordCustom.mileage / 1000.0) + mUnit);
							else
								mTextCustomBest.setText(
										Formater.getTime(mRecordCustom.getTotalRideTime()) + " | " + String.format("%.1f ", (mRecordCustom.mileage / 1000.0) * 0.621) + mUnit);
						}

						if (mBestUBike != null && mBestUBike.isSuccess())
						{
							mTextUBikeBest.setText(mBestUBike.getUbikeBestRecord());
							Log.i("BestHave", mBestUBike.getGoalTimeString());
						} else {
							// A missing or failed record shows the zero time from Formater.getTime
							// instead of an empty field.
							mTextUBikeBest.setText(Formater.getTime(0l));
						}

						// Each fixed-distance success unlocks the next longer mode. Otherwise that
						// mode is disabled, its background and separator are dimmed to alpha 75 of
						// 255, and its challenge label is hidden.
						if (mBest3km != null && mBest3km.isSuccess())
						{
							// 成功給 Best 讓 5km 可用
							mText3kmBest.setText(mBest3km.getGoalTimeString());
							mMode5km.setEnabled(true);
							mMode5km.getBackground().setAlpha(255);
							findViewById(R.id.text_challenge_5km).setVisibility(View.VISIBLE);
							findViewById(R.id.image_Separator_5km).getBackground().setAlpha(255);
						} else {
							mText3kmBest.setText(Formater.getTime(0l));
							mMode5km.setEnabled(false);
							mMode5km.getBackground().setAlpha(75);
							findViewById(R.id.text_challenge_5km).setVisibility(View.INVISIBLE);
							findViewById(R.id.image_Separator_5km).getBackground().setAlpha(75);
						}
						if (mBest5km != null && mBest5km.isSuccess())
						{
							// 成功給 Best 讓 10km 可用
							mText5kmBest.setText(mBest5km.getGoalTimeString());
							mMode10km.setEnabled(true);
							mMode10km.getBackground().setAlpha(255);
							findViewById(R.id.text_challenge_10km).setVisibility(View.VISIBLE);
							findViewById(R.id.image_Separator_10km).getBackground().setAlpha(255);
						} else {
							mText5kmBest.setText(Formater.getTime(0l));
							mMode10km.setEnabled(false);
							mMode10km.getBackground().setAlpha(75);
							findViewById(R.id.text_challenge_10km).setVisibility(View.INVISIBLE);
							findViewById(R.id.image_Separator_10km).getBackground().setAlpha(75);
						}
						if (mBest10km != null && mBest10km.isSuccess())
						{
							// 成功給 Best 讓 15km 可用
							mText10kmBest.setText(mBest10km.getGoalTimeString());
							mMode15km.setEnabled(true);
							mMode15km.getBackground().setAlpha(255);
							findViewById(R.id.text_challenge_15km).setVisibility(View.VISIBLE);
							findViewById(R.id.image_Separator_15km).getBackground().setAlpha(255);
						} else {
							mText10kmBest.setText(Formater.getTime(0l));
							mMode15km.setEnabled(false);
							mMode15km.getBackground().setAlpha(75);
							findViewById(R.id.text_challenge_15km).setVisibility(View.INVISIBLE);
							findViewById(R.id.image_Separator_15km).getBackground().setAlpha(75);
						}
						// 15 km is the last step, so its result only sets the text and unlocks
						// nothing.
						if (mBest15km != null && mBest15km.isSuccess())
							mText15kmBest.setText(mBest15km.getGoalTimeString());
						else mText15kmBest.setText(Formater.getTime(0l));
						break;
				}
			}
		});
	}

	/**
	 * init runs before checkAgreement because the agreement and tutorial flow uses fields it
	 * binds, such as mMenu and mScrollView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		init();

	    // Loads a banner into the AdView declared in the layout, independent of startAdMob.
	    AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

	    checkAgreement();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any result from IllustrateActivity, whatever its resultCode, continues the first-launch
		// flow into the tutorial unless it was finished before.
		switch (requestCode) {
		case REQUEST_CODE_ILLUSTRATE:
			// Start Teach
			if (!PreferencesManager.getMainTeach(this))
				showTeach(TEACH_MAIN);
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes goals, records and unit on every return from a ride screen. loadSetting runs
	 * before the posted display runnables, so the custom best is formatted with the current unit.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		loadTargetRecord();
		loadRecord();

		loadSetting();

		changeTextSize();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Dispatches every registered view. Plain modes start MainRecorderActivity with a "mode"
	 * extra: 0 for general, 2 to 5 for 3, 5, 10 and 15 km. The custom dialog's set button sends
	 * mode 1.
	 */
	@Override
	public void onClick(View v)
	{
		// The set button's listener captures this intent and fills it later, so only the custom
		// branch uses it after onClick returns.
		final Intent intent = new Intent();

		switch (v.getId())
		{
		case R.id.button_menu:
			mPopupMenu.popupMenu(mMenu, MainPopupMenu.Current.MAIN);
			break;
		case R.id.mode_ubike:
			intent.setClass(this, UBikeMap.class);
			startActivity(intent);
			break;
		case R.id.mode_general:
			intent.putExtra("mode", 0);
			intent.setClass(this, MainRecorderActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_3km:
			intent.putExtra("mode", 2);
			intent.setClass(this, MainRecorderActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_5km:
			intent.putExtra("mode", 3);
			intent.setClass(this, MainRecorderActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_10km:
			intent.putExtra("mode", 4);
			intent.setClass(this, MainRecorderActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_15km:
			intent.putExtra("mode", 5);
			intent.setClass(this, MainRecorderActivity.class);
			startActivity(intent);
			break;
		case R.id.mode_custom:
			final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_custom);

			mLayoutMileage = (LinearLayout) dialog.findViewById(R.id.layout_mileage);
			mLayoutTime = (LinearLayout) dialog.findViewById(R.id.layout_time);
			mTextMileageOff = (TextView) dialog.findViewById(R.id.text_mileage_off);
			mTextMileageOn = (TextView) dialog.findViewById(R.id.text_mileage_on);
			mTextTimeOff = (TextView) dialog.findViewById(R.id.text_time_off);
			mTextTimeOn = (TextView) dialog.findViewById(R.id.text_time_on);
			mTextMileage = (TextView) dialog.findViewById(R.id.text_mileage);
			mTextMileageUnit = (TextView) dialog.findViewById(R.id.text_mileage_unit);
			mTextMileageUnit.setText(mUnit);
			final TextView hour = (TextView) dialog.findViewById(R.id.text_hour);
			final TextView min = (TextView) dialog.findViewById(R.id.text_min);

			dialog.findViewById(R.id.button_mileage_sub).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// An empty field starts at 1. Otherwise any minus sign is stripped and COUNT
					// is subtracted. A result of exactly zero is put back to COUNT, so "0.1"
					// becomes 0.0 and shows "0.1" again.
					double mileage;
					if (mTextMileage.getText().toString().equals(""))
						mileage = 1;
					else {
						mileage = Double.parseDouble(mTextMileage.getText().toString().replace("-", "")) - COUNT;
						if (mileage == 0) mileage = COUNT;
					}
					// Locale.US keeps the dot as the decimal separator, so Double.parseDouble can
					// read the text back on the next click.
					mTextMileage.setText(String.format(Locale.US, "%.1f", mileage));
				}
			});

			dialog.findViewById(R.id.button_mileage_add).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					double mileage;
					if (mTextMileage.getText().toString().equals(""))
						mileage = 1;
					else
						mileage = Double.parseDouble(mTextMileage.getText().toString().replace("-", "")) + COUNT;
					mTextMileage.setText(String.format(Locale.US, "%.1f", mileage));
				}
			});

			// The toggle listeners show or hide the input row and swap the off and on label
			// colours. performClick elsewhere drives the same listeners to keep that state in
			// step.
			mBtnMileage = (ToggleButton) dialog.findViewById(R.id.button_setting_mileage);
			mBtnMileage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (((ToggleButton)v).isChecked())
					{
						mLayoutMileage.setVisibility(LinearLayout.VISIBLE);
						mTextMileageOff.setTextColor(Color.parseColor(getString(R.color.tiny_gray)));
						mTextMileageOn.setTextColor(Color.parseColor(getString(R.color.light_blue)));
					} else {
						mLayoutMileage.setVisibility(LinearLayout.GONE);
						mTextMileageOff.setTextColor(Color.parseColor(getString(R.color.light_blue)));
						mTextMileageOn.setTextColor(Color.parseColor(getString(R.color.tiny_gray)));
					}
				}

			});

			mBtnTime = (ToggleButton) dialog.findViewById(R.id.button_setting_time);
			mBtnTime.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if ( ((ToggleButton)v).isChecked())
					{
						mLayoutTime.setVisibility(LinearLayout.VISIBLE);
						mTextTimeOff.setTextColor(Color.parseColor(getString(R.color.tiny_gray)));
						mTextTimeOn.setTextColor(Color.parseColor(getString(R.color.light_blue)));
					} else {
						mLayoutTime.setVisibility(LinearLayout.GONE);
						mTextTimeOff.setTextColor(Color.parseColor(getString(R.color.light_blue)));
						mTextTimeOn.setTextColor(Color.parseColor(getString(R.color.tiny_gray)));
					}
				}
			});

			dialog.findViewById(R.id.button_back).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.button_set).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Empty hour or minute fields are filled with "0" so the parse below does not
					// fail on empty text.
					if (hour.getText().toString().equals(""))
						hour.setText("0");
					if (min.getText().toString().equals(""))
						min.setText("0");

					String mileage = mTextMileage.getText() + " " + mTextMileageUnit.getText();
					long target_dist = 0;
					// The target time is in seconds. For example, 1 hour and 30 minutes give 3600
					// + 1800 = 5400.
					long target_time = Long.parseLong(hour.getText().toString()) * 3600 + Long.parseLong(min.getText().toString()) * 60;
					// The toast appears when both toggles are off, or when the mileage toggle is
					// on and the mileage text is empty or zero.
					if ((!mBtnMileage.isChecked()  && !mBtnTime.isChecked())
							|| ((mTextMileage.getText().toString().equals("") || Double.valueOf(mTextMileage.getText().toString()) == 0) && mBtnMileage.isChecked()) )
					{
						if (mToast != null) {
							mToast.setText(R.string.setting_notify);
							mToast.show();
						} else {
							mToast = Toast.makeText(MainActivity.this, R.string.setting_notify, Toast.LENGTH_SHORT);
							mToast.show();
						}
					} else {
						intent.putExtra("mode", 1);
						if (mBtnMileage.isChecked())
						{
							// The display string is the text plus unit, e.g. "12.5 km".
							// long_target_mileage is in metres: 12.5 km becomes 12500.
							intent.putExtra("target_mileage", mileage);

							if (mTextMileage.getText().toString().equals(""))
								return;
							// Converts the shown distance to metres with 1000 per km or 1609.344
							// per mile, truncating. For example, 2.0 miles gives 3218.688, stored
							// as 3218.
							target_dist = (long) (Double.parseDouble(mTextMileage.getText().toString().replace("-", "")) * (mBUnit ? 1000 : 1609.344));
							intent.putExtra("long_target_mileage", target_dist);
						} else {
							// With no distance target, the recorder gets a "--" placeholder string
							// and -1, and target_dist stays 0 for the saved setting.
							intent.putExtra("target_mileage", "--" + mTextMileageUnit.getText());
							intent.putExtra("long_target_mileage", -1);
						}

						if (mBtnTime.isChecked())
						{
							// A time target of zero clicks the toggle off, which also hides the
							// time row. It returns without starting, so the next press of set goes
							// on without a time target.
							if (target_time == 0) {
								mBtnTime.performClick();
								return;
							} else intent.putExtra("target_time", target_time);
						} else {
							// Cleared so the saved last setting records no time when the time
							// toggle is off.
							target_time = 0;
							intent.putExtra("target_time", -1);
						}

						PreferencesManager.saveLastSetting(MainActivity.this, target_dist, target_time);
						intent.setClass(MainActivity.this, MainRecorderActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}
			});

			long distance = PreferencesManager.getLastDistance(this);
			long time = PreferencesManager.getLastTime(this);

			// Saved distance is in metres and is shown in the unit, e.g. 12500 gives "12.5 " km. If only a
			// time was saved, the mileage toggle is clicked so its layout and colours follow the
			// flipped state.
			if (distance != 0)
				mTextMileage.setText(String.format(Locale.US, "%.1f ", (distance / (mBUnit ? 1000.0 : 1609.344))));
			else if (distance == 0 && time == 0)
				;
			else
				mBtnMileage.performClick();

			if (time != 0)
			{
				// Only the first two colon-separated parts of the formatted time are used, as hour
				// and minute. The time toggle is then clicked so its row and colours follow the
				// flipped state.
				String[] timeArray = Formater.getTime(time).split(":");
				hour.setText(timeArray[0]);
				min.setText(timeArray[1]);
				mBtnTime.performClick();
			}

			dialog.show();

			LayoutParams lp = new LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			// The width is 320 dp converted to pixels; for example, a density of 2.0 gives 640 px.
			// It is applied after show, and the height wraps the content.
			lp.width = (int)(320 * getResources().getDisplayMetrics().density);
			lp.height = LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setAttributes(lp);
			break;
		}
	}

	/**
	 * Reads the unit choice and sets mUnit, mBUnit and the fixed-distance labels. Any value other
	 * than UNIT_KILLOMETER falls through to miles.
	 */
	private void loadSetting()
	{
		int unit = PreferencesManager.getUnitSelection(this);

		if (unit == PreferencesManager.UNIT_KILLOMETER) {
			mUnit = getString(R.string.unit_km_abbr);
			mBUnit = true;
			((TextView)findViewById(R.id.text_mileage_3km)).setText("3 km");
			((TextView)findViewById(R.id.text_mileage_5km)).setText("5 km");
			((TextView)findViewById(R.id.text_mileage_10km)).setText("10 km");
			((TextView)findViewById(R.id.text_mileage_15km)).setText("15 km");
		} else 	{
			mUnit = getString(R.string.unit_mile_abbr);
			mBUnit = false;
			((TextView)findViewById(R.id.text_mileage_3km)).setText("1.86 mile");
			((TextView)findViewById(R.id.text_mileage_5km)).setText("3.1 mile");
			((TextView)findViewById(R.id.text_mileage_10km)).setText("6.2 mile");
			((TextView)findViewById(R.id.text_mileage_15km)).setText("9.3 mile");
		}
	}

	/**
	 * Binds the views and registers this activity as the click handler for the menu and every mode
	 * row. It also creates the single reusable toast and the RecordManager that the load methods
	 * query. Finally it signs out of Facebook.
	 */
	@Override
	public void init()
	{
		mScrollView = (ScrollView) findViewById(R.id.ScrollView_main);
		mMenu = findViewById(R.id.button_menu);
		mMenu.setOnClickListener(this);
		mModeNormal = (LinearLayout) findViewById(R.id.mode_general);
		mModeNormal.setOnClickListener(this);
		mMode3km = (LinearLayout) findViewById(R.id.mode_3km);
		mMode3km.setOnClickListener(this);
		mMode5km = (LinearLayout) findViewById(R.id.mode_5km);
		mMode5km.setOnClickListener(this);
		mMode10km = (LinearLayout) findViewById(R.id.mode_10km);
		mMode10km.setOnClickListener(this);
		mMode15km = (LinearLayout) findViewById(R.id.mode_15km);
		mMode15km.setOnClickListener(this);
		mModeCustom = (LinearLayout) findViewById(R.id.mode_custom);
		mModeCustom.setOnClickListener(this);
		mModeUBike = (LinearLayout) findViewById(R.id.mode_ubike);
		mModeUBike.setOnClickListener(this);
		mLayoutNormal = (LinearLayout) findViewById(R.id.layout_normal);
		mLayoutCustom = (LinearLayout) findViewById(R.id.layout_custom);
		mLayoutUBike1 = (LinearLayout) findViewById(R.id.layout_ubike1);
		mLayoutUBike2 = (LinearLayout) findViewById(R.id.layout_ubike2);
		mPopupMenu = new MainPopupMenu(this);
		mTextNormalFinal = (TextView) findViewById(R.id.text_normal);
		mTextCustomBest = (TextView) findViewById(R.id.text_custom_best);
		mText3kmTarget = (TextView) findViewById(R.id.text_3km_target);
		mText3kmBest = (TextView) findViewById(R.id.text_3km_best);
		mText5kmTarget = (TextView) findViewById(R.id.text_5km_target);
		mText5kmBest = (TextView) findViewById(R.id.text_5km_best);
		mText10kmTarget = (TextView) findViewById(R.id.text_10km_target);
		mText10kmBest = (TextView) findViewById(R.id.text_10km_best);
		mText15kmTarget = (TextView) findViewById(R.id.text_15km_target);
		mText15kmBest = (TextView) findViewById(R.id.text_15km_best);
		mTextUBikeBest = (TextView) findViewById(R.id.text_ubike_best);
		mTextUBikeFinal = (TextView) findViewById(R.id.text_ubike_final);
		// One toast is reused through setText, so repeated messages replace each other instead of
		// queueing.
		mToast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
		mRecordMgr = new RecordManager(this);

		fb_logout();
	}

	/**
	 * Signs out on every creation. It closes the active session if there is one. Otherwise it
	 * reopens a cached session without login UI only to close it. Both paths clear the stored
	 * token and leave no active session.
	 */
	public void fb_logout()
	{
		Session session = Session.getActiveSession();

		if (session != null)
       	{
       		session.closeAndClearTokenInformation();
       	} else {
       		session = Session.openActiveSession(this, false, null);
       		if (session != null)
       			session.closeAndClearTokenInformation();
       	}
       	Session.setActiveSession(null);
	}

	/**
	 * Adds an AdLocus banner, centred, to the main layout.
	 */
	@Override
	public void startAdLocus()
	{
		AdLocusLayout adlocusLayout = new AdLocusLayout(this, 0,
				"YOUR_ADLOCUS_APP_KEY", 15);
		adlocusLayout.setTransitionAnimation(8);
		LinearLayout.LayoutParams adlocusLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adlocusLayoutParams.gravity = Gravity.CENTER;

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);
		layout.addView(adlocusLayout, adlocusLayoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.invalidate();
	}

	/**
	 * Builds a standard-size AdMob banner in code, appends it to the main layout and requests an
	 * ad.
	 */
	@Override
	public void startAdMob()
	{
		// Create an ad.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

		// Add the AdView to the view hierarchy.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);
		layout.addView(adView);

	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();

	    // Start loading the ad.
	    adView.loadAd(adRequest);
	}
}
