/*
 * Runs the ride-recording screen: it shows the chosen mode and target, the live distance, time and
 * speed, and a GPS signal icon, and starts or stops a recording in BikeService when the toggle is
 * pressed. BikeService is started and bound here and pushes RecordContent snapshots through
 * onInfoUpdate, while EvolveGpsEngine reports satellite counts through onSignalStatusChanged.
 * Every screen change is routed through handleMessage, which posts the work to a main-thread
 * Handler so callbacks from any thread can request a refresh. onCreate must run init before
 * loadExtraState, and onResume reloads preferences and rebinds the service each time the screen
 * returns. A spoken summary is given after each full unit of distance and whenever a hard shake is
 * sensed, with a vibration on shake.
 */
package com.pririria.app.bikechallenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.adlocus.AdLocusLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pririria.app.bikechallenger.database.GoalContent;
import com.pririria.app.bikechallenger.database.PreferencesManager;
import com.pririria.app.bikechallenger.database.RecordContent;
import com.pririria.app.bikechallenger.lib.BikeListener;
import com.pririria.app.bikechallenger.lib.BikeService;
import com.pririria.app.bikechallenger.lib.HxConstants;
import com.pririria.engine.HxLocation;
import com.pririria.lib.censor.DeviceCensor;
import com.pririria.lib.location.EvolveGpsEngine;
import com.pririria.lib.location.GpsStatusListener;
import com.pririria.lib.view.HxInitialize;
import com.pririria.mobilelocus.HxLocationListener;

import java.util.Locale;

public class MainRecorderActivity extends Activity implements HxInitialize, View.OnClickListener, HxLocationListener, BikeListener, GpsStatusListener, TextToSpeech.OnInitListener, SensorEventListener {
	private static final String TAG = "BikeRecorder";
	/**
	 * Request codes that onActivityResult uses to tell the GPS settings screen apart from the TTS
	 * voice-data check.
	 */
	private static final int REQUEST_GPS_SETTING = 0;
	private static final int REQUEST_TTS_STATUS_CHECK = 1;
	/**
	 * Message ids for handleMessage; each selects one block of UI work in its switch.
	 */
	private static final int MESSAGE_SELECT_MODE_TYPE = 0;
	private static final int MESSAGE_UPDATE_PREFERENCE = 1;
	private static final int MESSAGE_RUNNING_EXIT = 2;
	private static final int MESSAGE_CONTENT_REFRESH = 16;
	/**
	 * GPS display states, ordered by signal strength; onClick relies on this order when it tests
	 * mGpsState < GPS_LOW_POWER to warn about weak signal.
	 */
	private static final int GPS_NO_OPEN = 0;
	private static final int GPS_SEARCHING = 1;
	private static final int GPS_LOW_POWER = 2;
	private static final int GPS_MEDIUM_POWER = 3;
	private static final int GPS_FULL_POWER = 4;

	private LinearLayout mLayoutMain = null;
	private LinearLayout mLayoutTarget = null;
	private View mMenu = null;
	private TextView mTextMode = null;
	private TextView mTextTargetMileage = null;
	private TextView mTextTargetTime = null;
	private TextView mTextMileage = null;
	private TextView mTextMileageUnit = null;
	private TextView mTextTime = null;
	private TextView mTextSpeed = null;
	private TextView mTextSpeedUnit = null;
	private Button mBtnReelect = null;
	private ToggleButton mBtnSwitch = null;
	private ImageButton mBtnMap = null;
	private ImageView mImgSignal = null;
	private ImageView mImgSeal = null;
	private MainPopupMenu mPopupMenu = null;
	private AnimationDrawable mAnimDraw = null;
	/**
	 * Threshold on the absolute x-axis acceleration, in m/s², above which onSensorChanged treats
	 * the motion as a shake.
	 */
	private static final int SENSOR_SENSITIVE_VALUE = 18;
	private boolean isUBike = false;
	private boolean isUBikeMap = false;
	private Vibrator mVibrator;
	/**
	 * Mode index read from the "mode" extra; handleMessage maps 0 to 6 to a label, background
	 * colour and target visibility.
	 */
	private int mModeType = 0;
	private long mBestTime = 0;
	/**
	 * Both targets stay -1 when the intent lacks the extra, and GoalContent receives them as
	 * given.
	 */
	private long mTargetTime = -1;
	private long mTargetMileageLong = -1;
	/**
	 * Replaced wholesale by each onInfoUpdate; the empty initial instance lets the first refreshes
	 * render before the service reports.
	 */
	private RecordContent mBikeInfo = new RecordContent();

	private String mUnitName = null;
	private String mUnitTts = null;
	private boolean mUnit = true;// true: metric, false: imperial
	/**
	 * Raw mileage at the last spoken update; -1 means nothing has been spoken yet.
	 */
	private double mLastTtsMileage = -1;

	private boolean isTts = true;
	private boolean isTtsShake = true;

	private String mMode = "normal";
	/**
	 * Written by init, onActivityResult, onClick and onSignalStatusChanged; read only inside the
	 * posted refresh and the start check in onClick.
	 */
	private int mGpsState = GPS_NO_OPEN;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private SensorManager mSensorMgr = null;
	private TextToSpeech mTts = null;
	/** The service. */
	private BikeService mStarter = null;
	/**
	 * Non-null while a binding is held; linkService binds only when this is null.
	 */
	private ServiceConnection mServConnect = null;

	private EvolveGpsEngine mGpsEngine = null;
	/**
	 * Displayed distance at the last one-unit step used for voice announcements; 0 means no
	 * baseline yet.
	 */
	private double mMoveDistance = 0;

	/**
	 * Registered only when a recording starts, so shakes are ignored before that; onDestroy
	 * unregisters it.
	 */
	private void initSensor() {
		mSensorMgr.registerListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Yes opens GPS settings through DeviceCensor, and the result arrives in onActivityResult
	 * under REQUEST_GPS_SETTING; No unchecks the toggle because no recording was started.
	 */
	private void promptOpenGps() {
		new AlertDialog.Builder(MainRecorderActivity.this).setMessage(R.string.alert_msg).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				DeviceCensor.toggleGPS(MainRecorderActivity.this, REQUEST_GPS_SETTING);
			}
		}).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBtnSwitch.setChecked(false);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The service reference arrives asynchronously in onServiceConnected. The map button unbinds
	 * and clears mServConnect, so the next onResume binds again.
	 */
	private void linkService() {
		if (mServConnect == null) {
			mServConnect = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(final ComponentName name) {
					// Clearing the connection lets the next linkService call create a new binding.
					mServConnect = null;
				}

				@Override
				public void onServiceConnected(final ComponentName name, final IBinder service) {
					BikeService.ServiceBinder binder = (BikeService.ServiceBinder) service;
					mStarter = binder.getService();
				}
			};
			bindService(new Intent(MainRecorderActivity.this, BikeService.class), mServConnect, Context.BIND_IMPORTANT);
		}
	}

	/**
	 * Posting keeps all view access on the UI thread even when service or GPS callbacks call this
	 * from elsewhere.
	 */
	private void handleMessage(final int msgId, final String... msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (msgId) {
				case MESSAGE_SELECT_MODE_TYPE:
					mTextMileage.setText(mBikeInfo.getRealtimeDistance(mUnit));
					mTextTime.setText(mBikeInfo.getRealtimeTime());
					// Default target text without a separator; challenge modes 2 to 5 overwrite it
					// below with a space before the unit.
					mTextTargetMileage.setText(mBikeInfo.getGoal().getShowDistance(mUnit) + mUnitName);
					mTextTargetTime.setText(mBikeInfo.getGoal().getShowTime());
					switch (mModeType) {
					case 0:
						mTextMode.setText(R.string.mode_general);
						mLayoutMain.setBackgroundResource(R.color.mode_gray);
						mLayoutTarget.setVisibility(View.GONE);
						break;
					case 1:
						mTextMode.setText(R.string.mode_custom);
						mLayoutMain.setBackgroundResource(R.color.mode_blue);
						mLayoutTarget.setVisibility(View.VISIBLE);
						break;
					case 2:
						mTextMode.setText(R.string.mode_challenge);
						mLayoutMain.setBackgroundResource(R.color.mode_yellow);
						mLayoutTarget.setVisibility(View.VISIBLE);
						// Modes 2 to 5 share the challenge label and differ only in background
						// colour.
						mTextTargetMileage.setText(mBikeInfo.getGoal().getShowDistance(mUnit) + " " + mUnitName);
						break;
					case 3:
						mTextMode.setText(R.string.mode_challenge);
						mLayoutMain.setBackgroundResource(R.color.mode_green);
						mLayoutTarget.setVisibility(View.VISIBLE);
						mTextTargetMileage.setText(mBikeInfo.getGoal().getShowDistance(mUnit) + " " + mUnitName);
						break;
					case 4:
						mTextMode.setText(R.string.mode_challenge);
						mLayoutMain.setBackgroundResource(R.color.mode_lindigo);
						mLayoutTarget.setVisibility(View.VISIBLE);
						mTextTargetMileage.setText(mBikeInfo.getGoal().getShowDistance(mUnit) + " " + mUnitName);
						break;
					case 5:
						mTextMode.setText(R.string.mode_challenge);
						mLayoutMain.setBackgroundResource(R.color.mode_red);
						mLayoutTarget.setVisibility(View.VISIBLE);
						mTextTargetMileage.setText(mBikeInfo.getGoal().getShowDistance(mUnit) + " " + mUnitName);
						break;
					case 6:// U-Bike mode
						mTextMode.setText(R.string.mode_ubike);
						mLayoutMain.setBackgroundResource(R.color.mode_orange);
						mLayoutTarget.setVisibility(View.VISIBLE);
						break;
					}
					break;
				case MESSAGE_UPDATE_PREFERENCE:
					if (mUnit) {// Metric
						mTextMileageUnit.setText(R.string.unit_km_abbr);
						mTextSpeedUnit.setText(R.string.unit_kph);
					} else {// Imperial
						mTextMileageUnit.setText(R.string.unit_mile_abbr);
						mTextSpeedUnit.setText(R.string.unit_mph);
					}
					break;
				case MESSAGE_RUNNING_EXIT:
					new AlertDialog.Builder(MainRecorderActivity.this).setMessage(getString(R.string.running_to_close)).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					break;
				case MESSAGE_CONTENT_REFRESH:
					// Only the searching state animates. The other states stop the animation and
					// drop the reference, so a later search picks up the fresh drawable.
					switch (mGpsState) {
					case GPS_NO_OPEN:
						mImgSignal.setBackgroundResource(R.drawable.gps_nofind);
						if (mAnimDraw != null && mAnimDraw.isRunning()) {
							mAnimDraw.stop();
							mAnimDraw = null;
						}
						break;
					case GPS_SEARCHING:
						mImgSignal.setBackgroundResource(R.drawable.image_gps_search);
						if (mAnimDraw == null)
							mAnimDraw = (AnimationDrawable) mImgSignal.getBackground();
						if (!mAnimDraw.isRunning())
							mAnimDraw.start();
						break;
					case GPS_LOW_POWER:
						mImgSignal.setBackgroundResource(R.drawable.gps_open01);
						if (mAnimDraw != null && mAnimDraw.isRunning()) {
							mAnimDraw.stop();
							mAnimDraw = null;
						}
						break;
					case GPS_MEDIUM_POWER:
						mImgSignal.setBackgroundResource(R.drawable.gps_open02);
						if (mAnimDraw != null && mAnimDraw.isRunning()) {
							mAnimDraw.stop();
							mAnimDraw = null;
						}
						break;
					case GPS_FULL_POWER:
						mImgSignal.setBackgroundResource(R.drawable.gps_open03);
						if (mAnimDraw != null && mAnimDraw.isRunning()) {
							mAnimDraw.stop();
							mAnimDraw = null;
						}
						break;
					}
					mTextMileage.setText(mBikeInfo.getRealtimeDistance(mUnit));
					mTextTime.setText(mBikeInfo.getRealtimeTime());
					if (mUnit) {// Metric
						// Metric speed is truncated to whole km/h, for example 19.9 shows "19".
						// Imperial multiplies by 0.621, so 20 shows "12.4".
						mTextSpeed.setText(String.valueOf((int)mBikeInfo.speed));
					} else {// Imperial
						mTextSpeed.setText(String.format("%.1f",mBikeInfo.speed*0.621));
					}
					// The displayed distance is parsed back to a number so announcements follow
					// the unit currently shown.
					double mileage = Double.parseDouble( mBikeInfo.getRealtimeDistance(mUnit));
					boolean overOnekm = false;
					// Example: the first nonzero reading 0.35 only sets the baseline. Readings up
					// to 1.34 change nothing, and 1.35 moves the baseline and flags one
					// announcement. A zero reading leaves the baseline at 0, so the next reading
					// becomes the baseline.
					if (mMoveDistance == 0) {
						mMoveDistance = mileage;
					} else if (1 <= Math.abs(mileage - mMoveDistance) ) {
						mMoveDistance = mileage;
						overOnekm = true;
					}
					// The flag also needs voice enabled, nonzero raw mileage and a value different
					// from the last one spoken, so a single step is never announced twice.
					if (isTts && mBikeInfo.mileage != 0 && mBikeInfo.mileage != mLastTtsMileage && overOnekm) {
						mLastTtsMileage = mBikeInfo.mileage;
						speak();
					}
					// Once a goal-based ride is done, the seal shows success or failure and is
					// raised above the other views. On success finish is called, but the finish
					// override only closes the screen once the toggle is unchecked.
					if (mBikeInfo.getMode() != "normal" && mBikeInfo.isDone()) {
						if (mBikeInfo.isSuccess()) {
							mImgSeal.setBackgroundResource(R.drawable.seal_success);
							finish();
						} else
							mImgSeal.setBackgroundResource(R.drawable.seal_failure);
						mImgSeal.bringToFront();
					}
					break;
				}
			}
		});
	}

	/**
	 * Called on every resume so changes to the unit and notification settings take effect. The
	 * TextToSpeech engine is created once, and only if voice or shake notifications are enabled;
	 * its onInit arrives later.
	 */
	private void loadSetting() {
		int unit = PreferencesManager.getUnitSelection(this);
		if (unit == PreferencesManager.UNIT_KILLOMETER) {
			mUnit = true;// Metric
			mUnitName = getString(R.string.unit_km_abbr);
			mUnitTts = getString(R.string.unit_km_tts);
		} else {
			mUnit = false;// Imperial
			mUnitName = getString(R.string.unit_mile_abbr);
			mUnitTts = getString(R.string.unit_mile_tts);
		}

		isTts = PreferencesManager.getVoiceNotify(this);
		isTtsShake = PreferencesManager.getShakeNotify(this);
		if ((isTts || isTtsShake) && mTts == null) {
			mTts = new TextToSpeech(this, this);
		}
		// Redraws the mode and target texts so they use the newly chosen unit name.
		handleMessage(MESSAGE_SELECT_MODE_TYPE);
	}

	/**
	 * Reads the launch extras, derives the mode string from the index through HxConstants, and
	 * builds the goal that mBikeInfo carries into the service when recording starts.
	 */
	private void loadExtraState() {
		final Intent intent = getIntent();
		mModeType = intent.getIntExtra("mode", 0);
		if (mModeType == 6) {// U-Bike mode
			isUBike = true;
		}
		isUBikeMap = intent.getBooleanExtra("isUBikeMap", false);
		mMode = HxConstants.toString(mModeType);

		mBestTime = intent.getIntExtra("best_time", 0);
		mTargetMileageLong = intent.getLongExtra("long_target_mileage", -1);
		mTargetTime = intent.getLongExtra("target_time", -1);
		mBikeInfo.setGoal(new GoalContent(MainRecorderActivity.this, mMode, mTargetMileageLong, mTargetTime));
		handleMessage(MESSAGE_SELECT_MODE_TYPE);
	}

	/**
	 * init must come first because it finds the views that the runnable posted from loadExtraState
	 * touches.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_recorder);
		init();
		loadExtraState();
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Requests a banner from Google Mobile Ads for the adView in the layout.
	    mAdView.loadAd(adRequest);
	}

	/**
	 * Runs on first show and on every return, for example from the map, where the binding was
	 * released.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadSetting();
		handleMessage(MESSAGE_UPDATE_PREFERENCE);
		linkService();
	}
	
	/**
	 * Stops speech, stops an active recording, releases and stops the service, closes the GPS
	 * engine, drops the sensor listener and detaches from the application's location manager.
	 * mGpsEngine is dereferenced directly because init always creates it.
	 */
	@Override
	protected void onDestroy() {
		if(mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		if(mStarter != null && mStarter.hasStart()) {
			mStarter.stop();
		}
		if (mServConnect != null) {
			unbindService(mServConnect);
			stopService(new Intent(this, BikeService.class));
		}
		if (mGpsEngine.isGpsOpen()) {
			mGpsEngine.close();
		}
		mSensorMgr.unregisterListener(this);
		((MyApp) getApplication()).removeListener(this);
		((MyApp) getApplication()).stopLocationManager();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returning from GPS settings: the toggle is reset, and if GPS is now on, performClick
		// flips it back to checked and runs onClick's start path. With GPS still off, the icon
		// shows no GPS and recording stays off.
		case REQUEST_GPS_SETTING:
			mBtnSwitch.setChecked(false);
			if (!DeviceCensor.isGPSEnabled(this)) {
				mGpsState = GPS_NO_OPEN;
			} else {
				mGpsState = GPS_SEARCHING;
				mBtnSwitch.performClick();
				if (!mGpsEngine.isGpsOpen()) {
					mGpsEngine.open(EvolveGpsEngine.ACCURACY_COARSE, false, false, EvolveGpsEngine.POWER_LOW, false, false);
				}
			}
			handleMessage(MESSAGE_CONTENT_REFRESH);
			break;
		// PASS and FAIL need nothing more. Missing or bad voice data offers the install screen,
		// and declining turns off both the voice and shake preferences so no later attempt is
		// made.
		case REQUEST_TTS_STATUS_CHECK:
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				Log.v(TAG, "Need language stuff:" + resultCode);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.tts_install);
				dialog.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent dataIntent = new Intent();
						dataIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						startActivity(dataIntent);
					}
				});
				dialog.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PreferencesManager.saveShakeNotify(MainRecorderActivity.this, false);
						PreferencesManager.saveVoiceNotify(MainRecorderActivity.this, false);
					}
				});
				dialog.show();
				break;
			default:
				Log.v(TAG, "Got a failure. TTS apparently not available");
				break;
			}
			break;
		}
	}

	/**
	 * Finishing is ignored while the toggle is checked, which keeps the screen open for the whole
	 * ride; every finish path here depends on this.
	 */
	@Override
	public void finish() {
		if(!mBtnSwitch.isChecked())
			super.finish();
	}

	@Override
	public void onClick(final View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.button_menu:
			mPopupMenu.popupMenu(mMenu, MainPopupMenu.Current.MAIN);
			break;
		case R.id.button_switch:
			// The ToggleButton has already flipped its state when this runs, so checked means the
			// user asked to start.
			if(!DeviceCensor.isGPSEnabled(this) && mBtnSwitch.isChecked()) {
				promptOpenGps();
			} else if (!mBtnSwitch.isChecked()) {
				RecordContent content = mStarter.stop();
				intent.putExtra("record_content", content);
				intent.putExtra("stop_event", true);
				intent.setClass(this, RecordDetailActivity.class);
				startActivity(intent);
				finish();
			} else {
				// With fewer than three satellites, or GPS not yet reporting, the user must
				// confirm before starting. Cancel or back unchecks the toggle.
				if (mGpsState < GPS_LOW_POWER) {
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setTitle(getString(R.string.warning)).setMessage(getString(R.string.warning_msg))
					  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
							  mGpsState = GPS_SEARCHING;
							  mStarter.start(null, MainRecorderActivity.this, MainRecorderActivity.class,
										    null, R.drawable.icon_48, mBikeInfo.getGoal());
							  mBtnReelect.setVisibility(View.INVISIBLE);
							  initSensor();
							  handleMessage(MESSAGE_CONTENT_REFRESH);
						  }
					  })
					  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
    						  mBtnSwitch.setChecked(false);
						  }
					  })
					  .setOnCancelListener(new DialogInterface.OnCancelListener() {
						  @Override
						  public void onCancel(DialogInterface dialog) {
	      			    	  mBtnSwitch.setChecked(false);
						  }
					  });
					ab.create().show();
				} else {
					mGpsState = GPS_SEARCHING;
					// Starts the service with the current goal, hides the reselect button so the
					// mode can't change mid-ride, and begins shake detection.
					mStarter.start(null, this, MainRecorderActivity.class, null, R.drawable.icon_48, mBikeInfo.getGoal());
					mBtnReelect.setVisibility(View.INVISIBLE);
					initSensor();
					handleMessage(MESSAGE_CONTENT_REFRESH);
				}
			}
			break;
		case R.id.button_map:
			// Drops the binding while the map is shown; onResume binds again on return.
			if (mServConnect != null) {
				unbindService(mServConnect);
				mServConnect = null;
			}
			intent.setClass(this, MainMapActivity.class);
			intent.putExtra("isUBikeMap", true);
			startActivity(intent);
			break;
		case R.id.button_reelect:
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			// The screen only closes here when no recording is running, because of the finish
			// override.
			finish();
			break;
		}
	}

	/**
	 * Wires up views and listeners, starts the service so it outlives any binding, subscribes to
	 * the application's location updates and opens the GPS engine when GPS is enabled.
	 * onSignalStatusChanged then receives its status.
	 */
	@Override
	public void init() {
		mLayoutMain = (LinearLayout) findViewById(R.id.layout_main);
		mLayoutTarget = (LinearLayout) findViewById(R.id.layout_target);
		mTextMode = (TextView) findViewById(R.id.text_mode);
		mTextTargetMileage = (TextView) findViewById(R.id.text_target_mileage);
		mTextTargetTime = (TextView) findViewById(R.id.text_target_time);
		mTextMileage = (TextView) findViewById(R.id.text_mileage);
		mTextMileageUnit = (TextView) findViewById(R.id.text_mileage_unit);
		mTextTime = (TextView) findViewById(R.id.text_time);
		mTextSpeed = (TextView) findViewById(R.id.text_speed);
		mTextSpeedUnit = (TextView) findViewById(R.id.text_speed_unit);
		mBtnReelect = (Button) findViewById(R.id.button_reelect);
		mBtnReelect.setOnClickListener(this);
		mBtnSwitch = (ToggleButton) findViewById(R.id.button_switch);
		mBtnSwitch.setOnClickListener(this);
		mBtnMap = (ImageButton) findViewById(R.id.button_map);
		mBtnMap.setOnClickListener(this);
		mImgSignal = (ImageView) findViewById(R.id.image_signal);
		mImgSeal = (ImageView) findViewById(R.id.image_seal);
		mMenu = findViewById(R.id.button_menu);
		mMenu.setOnClickListener(this);
		mPopupMenu = new MainPopupMenu(this);

		startService(new Intent(this, BikeService.class));
		((MyApp) getApplicationContext()).startLocationManager();
		((MyApp) getApplicationContext()).addListener(this);

		if (DeviceCensor.isGPSEnabled(this)) {
			mGpsState = GPS_SEARCHING;
			handleMessage(MESSAGE_CONTENT_REFRESH);
		}
		mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		mGpsEngine = new EvolveGpsEngine(MainRecorderActivity.this);
		mGpsEngine.setInterval(1000, 10);
		mGpsEngine.setStatusListener(this);
		if (mGpsEngine.isGpsEnable()) {
			mGpsEngine.open(EvolveGpsEngine.ACCURACY_COARSE, false, false, EvolveGpsEngine.POWER_LOW, false, false);
		}
	}

	@Override
	public void startAdLocus() {
		AdLocusLayout adlocusLayout = new AdLocusLayout(this, 0, "YOUR_ADLOCUS_APP_ID", 15);
		adlocusLayout.setTransitionAnimation(8);
		LinearLayout.LayoutParams adlocusLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adlocusLayoutParams.gravity = Gravity.CENTER;
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);
		layout.addView(adlocusLayout, adlocusLayoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.invalidate();
	}

	@Override
	public void startAdMob() {	}

	@Override
	public void onLocationChanged(final HxLocation location) {
	}

	/**
	 * Service callback for each ride update; the new snapshot replaces the old one before the
	 * refresh is posted.
	 */
	@Override
	public void onInfoUpdate(final RecordContent info) {
		mBikeInfo = info;
		handleMessage(MESSAGE_CONTENT_REFRESH);
	}

	@Override
	public void onCalorieConsumption(final double calorie) {	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {}

	/**
	 * Reacts only to x-axis shakes and only while shake notification is on. Each reading above the
	 * threshold speaks and vibrates for 500 ms.
	 */
	@Override
	public void onSensorChanged(final SensorEvent event) {
		final int sensorType = event.sensor.getType();
		final float[] values = event.values;
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			if (isTtsShake && Math.abs(values[0]) > SENSOR_SENSITIVE_VALUE) {
				speak();
				mVibrator.vibrate(500);
			}
			break;
		}
	}

	/**
	 * Uses US English. If its voice data is missing or unsupported, the engine data check is
	 * launched, and its result comes back to onActivityResult under REQUEST_TTS_STATUS_CHECK.
	 */
	@Override
	public void onInit(final int status) {
		if(status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.US);
			if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.v(TAG,"Language is not available");
				DeviceCensor.checkTTSEngine(this, REQUEST_TTS_STATUS_CHECK);
			}
		}
	}

	/**
	 * Skips if speech is already playing, and each new summary flushes the queue. A leading "-" on
	 * distance or time is read as "remain": distance "-2.50" becomes "remain 2.50" plus the unit
	 * word. Time "01:05:00" gives "1 hour 5minute", and "-00:10:30" gives "remain
	 * 10minute30second". The hours test uses endsWith so that "-00" is also skipped.
	 */
	private void speak() {
		if(mTts != null && !mTts.isSpeaking()) {
			String msgMileage = "";
			if(mBikeInfo.getRealtimeDistance(mUnit).contains("-")) {
				msgMileage = "remain " + mBikeInfo.getRealtimeDistance(mUnit).substring(1) + mUnitTts;
			} else {
				msgMileage = mBikeInfo.getRealtimeDistance(mUnit) + mUnitTts;
			}
			StringBuilder msgTime = new StringBuilder();
			String[] time = mBikeInfo.getRealtimeTime().split(":");
			if(mBikeInfo.getRealtimeTime().contains("-")) {
				msgTime.append("remain ");
			}
			if(!time[0].endsWith("00")) {
				msgTime.append(Math.abs(Integer.valueOf(time[0]))).append(" hour ");
			}
			if(!time[1].equals("00")) {
				msgTime.append(Integer.valueOf(time[1])).append("minute");
			}
			if(!time[2].equals("00")) {
				msgTime.append(Integer.valueOf(time[2])).append("second");
			}
			mTts.speak(getString(R.string.tts_msg, msgMileage, msgTime, mBikeInfo.getAverageSpeedString()), TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	
	/**
	 * Maps satellite counts to icon states: unavailable or fewer than 3 means searching, 3–4 low,
	 * 5–7 medium and 8 or more full. For example, 6 satellites show the medium icon.
	 */
	@Override
	public void onSignalStatusChanged(boolean available, int satellites) {
		if(!available) {
			mGpsState = GPS_SEARCHING;
		} else if(satellites >= 3 && satellites < 5) {
			mGpsState = GPS_LOW_POWER;
		} else if(satellites >= 5 && satellites < 8) {
			mGpsState = GPS_MEDIUM_POWER;
		} else if(satellites >= 8) {
			mGpsState = GPS_FULL_POWER;
		} else {
			mGpsState = GPS_SEARCHING;
		}
		handleMessage(MESSAGE_CONTENT_REFRESH);
	}
}
