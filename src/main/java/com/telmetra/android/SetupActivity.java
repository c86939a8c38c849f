/*
 * Settings screen with two rows: one runs DataCleanManager.cleanApplicationData and then shows a
 * success toast and sends a Clear Cache analytics event, and the other closes the screen. Each
 * resume reports a screen view.
 */
package com.telmetra.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telmetra.android.db.DataCleanManager;

/**
 * 设置页面
 */
public class SetupActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "SetupActivity";
	RelativeLayout layoutBack;
	RelativeLayout layoutCache;

	private Context mContext;

	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		// The tracker is read once here and used by the cache click and by every onResume.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		mContext = this;
		initView();

	}

	private void initView() {
		layoutBack = findViewById(R.id.layout_back);
		layoutCache = findViewById(R.id.layout_cache);
		layoutBack.setOnClickListener(this);
		layoutCache.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_cache:
			DataCleanManager.cleanApplicationData(mContext);
			// The toast and the event come only after cleanApplicationData has returned.
			Toast.makeText(mContext, "success", Toast.LENGTH_SHORT).show();
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
					.setAction("Clear Cache").build());
			break;
		case R.id.layout_back:
			finish();

			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen counts as a new view.
		Log.i(TAG, "Setting screen name: " + TAG);
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
