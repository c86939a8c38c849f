/*
 * Menu screen whose rows open the favorites and settings screens, show a short coming-soon toast
 * for map selection and offline maps, or close the screen. onClick sets an intent only for rows
 * that navigate and starts it once after the switch.
 */
package com.telmetra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * 更多页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MoreActivity";

	private RelativeLayout layoutBack;
	private RelativeLayout layoutCollection;
	private RelativeLayout layoutSelectMap;
	private RelativeLayout layoutSetting;
	private RelativeLayout layoutOfflineMap;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Kept as the context for the intents and toasts built in onClick.
		mContext = this;
		initView();
	}

	/**
	 * Every row gets this activity as its click listener, and onClick tells them apart by view id.
	 */
	private void initView() {
		layoutBack = findViewById(R.id.layout_back);
		layoutCollection = findViewById(R.id.layout_collection);
		layoutSelectMap = findViewById(R.id.layout_select_map);
		layoutSetting = findViewById(R.id.layout_setting);
		layoutOfflineMap = findViewById(R.id.layout_offline_map);
		layoutBack.setOnClickListener(this);
		layoutCollection.setOnClickListener(this);
		layoutSelectMap.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		layoutOfflineMap.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Stays null for back and the two toast rows, so the check below starts nothing for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_collection:
			intent = new Intent(mContext, FavoriteActivity.class);

			break;

		case R.id.layout_setting:
			intent = new Intent(mContext, SetupActivity.class);

			break;

		case R.id.layout_select_map:
			Toast.makeText(mContext, getString(R.string.common_soon),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.layout_offline_map:
			Toast.makeText(mContext, getString(R.string.common_soon),
					Toast.LENGTH_SHORT).show();
			break;

		}
		if (intent != null) {

			startActivity(intent);
		}

	}
}
