/*
 * Shows the illustration layout, and when its start button is pressed it saves the illustrated
 * flag in the preferences, returns RESULT_OK to the activity that started it and finishes.
 */
package com.pririria.app.bikechallenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pririria.app.bikechallenger.database.PreferencesManager;

/**
 * The illustration shown once on the first start.
 */
public class IllustrateActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illustrate);
		findViewById(R.id.button_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		PreferencesManager.saveIsIllustrate(this, true);
		setResult(RESULT_OK);
		finish();
	}
}
