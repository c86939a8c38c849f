/*
 * Shows four collection lists, one per category, as tabs over a pager, and toggles their delete
 * mode from a single Edit/Finish button. onCreate wires the empty pager and tabs in initView
 * before initData creates the four fragments and refreshes the adapter, so the tabs follow list
 * order: hotel, restaurant, gas, airport. The Edit press acts on the fragment of the selected tab,
 * while Finish turns delete mode off in every fragment. Each resume reports a screen view under
 * the class tag.
 */
package com.telmetra.android;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telmetra.android.adapter.CollectionFragmentPagerAdapter;
import com.telmetra.android.fragment.CollectionHotelFragment;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "FavoriteActivity";
	private Context mContext;
	private RelativeLayout layoutBack;
	private TabLayout tlCollection;
	private ViewPager vpCollection;
	private Button btnEdit;

	private List<CollectionHotelFragment> fragmentList;
	private CollectionFragmentPagerAdapter collectionFragmentPagerAdapter;

	private CollectionHotelFragment hotelFragment;
	private CollectionHotelFragment restaurantFragment;
	private CollectionHotelFragment gasFragment;
	private CollectionHotelFragment airportFragment;

	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_collection);
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		tlCollection = findViewById(R.id.tl_collection);
		vpCollection = findViewById(R.id.vp_collection);
		// initData fills this list after the adapter is built from it, then calls
		// notifyDataSetChanged to refresh the pager.
		fragmentList = new ArrayList<CollectionHotelFragment>();
		collectionFragmentPagerAdapter = new CollectionFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		vpCollection.setAdapter(collectionFragmentPagerAdapter);
		tlCollection.setupWithViewPager(vpCollection);
		btnEdit = findViewById(R.id.btn_edit);
		layoutBack = findViewById(R.id.layout_back);
		btnEdit.setOnClickListener(this);
		layoutBack.setOnClickListener(this);
	}

	private void initData() {
		hotelFragment = CollectionHotelFragment.newInstance("hotel");
		restaurantFragment = CollectionHotelFragment.newInstance("restaurant");
		gasFragment = CollectionHotelFragment.newInstance("gas");
		airportFragment = CollectionHotelFragment.newInstance("airport");

		fragmentList.add(hotelFragment);
		fragmentList.add(restaurantFragment);
		fragmentList.add(gasFragment);
		fragmentList.add(airportFragment);

		collectionFragmentPagerAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			CollectionHotelFragment fragment = (CollectionHotelFragment) collectionFragmentPagerAdapter
					.getItem(tlCollection.getSelectedTabPosition());
			// The button text is the mode flag: "Edit" means delete mode is off, and pressing it
			// switches the text to "Finish" and turns delete mode on for the selected tab.
			if (btnEdit.getText().equals("Edit")) {
				btnEdit.setText("Finish");
				// Positions 0 to 3 match the order the fragments were added in initData, e.g.
				// position 2 is the gas list.
				switch (tlCollection.getSelectedTabPosition()) {
				case 0:
					hotelFragment.resetData(true);
					break;
				case 1:
					restaurantFragment.resetData(true);
					break;
				case 2:
					gasFragment.resetData(true);
					break;
				case 3:
					airportFragment.resetData(true);
					break;
				}
				fragment.resetData(true);// 显示删除按钮

			} else {
				btnEdit.setText("Edit");
				// Every tab leaves delete mode, also the one Edit was tapped on before a tab switch.
				for (CollectionHotelFragment collectionFragment : fragmentList) {
					collectionFragment.resetData(false);// 隐藏删除按钮
				}
			}

			break;
		case R.id.layout_back:
			finish();
			break;

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so returning to this screen counts as another view.
		Log.i(TAG, "Setting screen name: " + TAG);
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

}
