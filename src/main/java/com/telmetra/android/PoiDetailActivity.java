/*
 * Shows one point of interest with photo, name, distance, address, price and rating, plus a
 * horizontal grid for nearby items, and buttons to save it to favorites or get directions to it.
 * initData reads the launching intent and either fetches full details over HTTP by keyword or
 * builds the record from intent extras; both paths end in updateView, which fills the views and
 * stores the destination used by the directions button. mHotelInfo stays null until one path has
 * filled it, and the favorite and directions clicks do nothing before that. Distances are in
 * meters, with -1 meaning unknown.
 */
package com.telmetra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.hedgehog.ratingbar.RatingBar;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.services.api.directions.v5.MapboxDirections;
import com.mapbox.services.api.directions.v5.models.DirectionsResponse;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.commons.models.Position;
import com.telmetra.android.adapter.PoiDetailPerimeterAdapter;
import com.telmetra.android.db.CollectionDao;
import com.telmetra.android.model.HotelInfo;
import com.telmetra.android.net.HttpAbstract;
import com.telmetra.android.net.HttpRequestAbstractImpl;
import com.telmetra.android.util.StringUtil;
import com.squareup.picasso.Picasso;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * POI 页面
 */
public class PoiDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PoiDetailActivity";
	private Context mContext;

	private RelativeLayout layoutBack;
	private LinearLayout layoutCollectPoint;
	private LinearLayout layoutGoHere;

	private RatingBar ratingBar;

	/**
	 * Distance in meters from the poi_distance extra; -1 means none was given and hides the
	 * distance label in updateView.
	 */
	private Double mDistance = -1.0;
	private GridView gvPerimeter;

	private PoiDetailPerimeterAdapter perimeterAdapter;
	private HotelInfo mHotelInfo;

	/**
	 * Holds the most recent directions request built by getDistance.
	 */
	private MapboxDirections client;

	private ImageView ivPhoto;
	private TextView tvName;
	private TextView tvDistance;
	private TextView tvAddress;
	private TextView tvPrice;

	/**
	 * Written only by updateView and read when the go-here button starts the directions screen.
	 */
	private double destinationLatitude;
	private double destinationLongitude;
	private String destinationName;

	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_detail);

		// The tracker is needed by onClick, the failure path of getDistance and onResume.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		mContext = this;
		initView();
		initData();

	}

	private void initView() {
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		ratingBar = findViewById(R.id.ratingbar);

		layoutCollectPoint = findViewById(R.id.layout_collect_point);
		layoutGoHere = findViewById(R.id.layout_go_here);
		layoutCollectPoint.setOnClickListener(this);
		layoutGoHere.setOnClickListener(this);

		ivPhoto = findViewById(R.id.iv_photo);
		tvName = findViewById(R.id.tv_name);
		tvDistance = findViewById(R.id.tv_distance);
		tvAddress = findViewById(R.id.tv_address);
		ratingBar = findViewById(R.id.ratingbar);
		tvPrice = findViewById(R.id.tv_price);
		initGridView();
	}

	private void initData() {
		Intent intent = getIntent();

		// 需要正确传入参数 poi_id和poi_keyword
		if (intent.hasExtra("poi_id") && intent.hasExtra("poi_keyword")) {

			String id = intent.getStringExtra("poi_id");
			String keyword = intent.getStringExtra("poi_keyword");
			Log.i(TAG, "keyword=" + keyword);
			// A missing distance extra defaults to -1, the unknown marker.
			mDistance = intent.getDoubleExtra("poi_distance", -1);
			// id为数字且keyword不为空，进行网络请求数据
			if (id != null && StringUtil.isInteger(id) && keyword != null
					&& !keyword.isEmpty()) {

				getPoiDetailInfo(keyword);// 获取完整数据

			} else {// 直接使用传入的数据更新页面
				// On this path poi_lat and poi_lng must hold parseable numbers, since they are
				// parsed as floats for updateView below; photo, price and rating are checked there
				// before use.
				String latitude = intent.getStringExtra("poi_lat");
				String longitude = intent.getStringExtra("poi_lng");
				String photoUrl = intent.getStringExtra("poi_photo_url");
				String name = intent.getStringExtra("poi_name");
				String address = intent.getStringExtra("poi_address");
				String price = intent.getStringExtra("poi_price");
				String rating = intent.getStringExtra("poi_rating");
				String currencycode = intent.getStringExtra("poi_currencycode");

				// The record copies every extra, keyword included, so it can be saved to favorites
				// as it stands.
				mHotelInfo = new HotelInfo();
				mHotelInfo.setId(id);
				mHotelInfo.setLatitude(latitude);
				mHotelInfo.setLongitude(longitude);
				mHotelInfo.setPhotoUrl(photoUrl);
				mHotelInfo.setName(name);
				mHotelInfo.setAddress(address);
				mHotelInfo.setPrice(price);
				mHotelInfo.setRating(rating);
				mHotelInfo.setCurrencycode(currencycode);
				mHotelInfo.setKeyword(keyword);

				updateView(photoUrl, name, address, currencycode, price,
						rating, Float.parseFloat(latitude),
						Float.parseFloat(longitude));
			}

		}

	}

	// 初始化周边横向列表控件
	private void initGridView() {
		gvPerimeter = findViewById(R.id.gv_perimeter);
		// Sizes are in dp and scaled below: at density 2.0 the grid is 1600 px wide with 300 px
		// columns, and five columns plus four 15 px gaps take 1560 px, which fits.
		int itemWidth = 150;
		int gap = 15;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (800 * density);
		int item_width = (int) (itemWidth * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gvPerimeter.setLayoutParams(params);// 设置GirdView布局参数,横向布局的关键
		gvPerimeter.setColumnWidth(item_width);// 设置列表项宽
		gvPerimeter.setHorizontalSpacing(gap);// 设置列表项水平间距
		gvPerimeter.setStretchMode(GridView.NO_STRETCH);
		int size = 5;
		gvPerimeter.setNumColumns(size);// 设置列数量

		perimeterAdapter = new PoiDetailPerimeterAdapter(mContext);
		gvPerimeter.setAdapter(perimeterAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();

			break;
		case R.id.layout_collect_point:

			// Stores whatever mHotelInfo holds now: either the intent values or the server reply.
			// Until one has filled the page there is nothing to store.
			if (mHotelInfo == null) {
				break;
			}
			CollectionDao collectionDao = new CollectionDao(mContext);
			collectionDao.insertData(mHotelInfo);
			Toast.makeText(mContext, getString(R.string.collection_success),
					Toast.LENGTH_SHORT).show();
			// One analytics event is sent per tap, after the insert and the toast.
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Favorite By PoiDetailActivity")
					.build());
			break;

		case R.id.layout_go_here:

			// Uses the coordinates last set by updateView, which runs right after mHotelInfo is
			// set. Until then there is no destination.
			if (mHotelInfo == null) {
				break;
			}
			// Coordinates travel as doubles under the destination keys together with the display
			// name.
			Intent intent = new Intent(mContext, DrectionsActivity.class);
			intent.putExtra("destination_latitude", destinationLatitude);
			intent.putExtra("destination_longitude", destinationLongitude);
			intent.putExtra("poi_name", destinationName);
			startActivity(intent);

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Go Here By PoiDetailActivity")
					.build());
			break;
		}
	}

	/**
	 * 获取完整 poi数据
	 * 
	 * @param keyword
	 */
	private void getPoiDetailInfo(String keyword) {

		// Any exception while building or sending the request is only printed by the outer catch,
		// leaving the page unfilled.
		try {
			HttpAbstract httpAbstract = new HttpRequestAbstractImpl();
			// The keyword is placed both as a path segment and inside the final segment of the
			// endpoint.
			String url = "http://api.poi-service.example/" + keyword + "/get"
					+ keyword + "info";
			final Intent intent = getIntent();
			final String id = intent.getStringExtra("poi_id");
			final String latitude = intent.getStringExtra("poi_lat");
			final String longitude = intent.getStringExtra("poi_lng");
			final String country = intent.getStringExtra("poi_country");
			Log.i(TAG, "id= " + id);
			Log.i(TAG, "lat= " + latitude);
			Log.i(TAG, "lng= " + longitude);
			Log.i(TAG, "country= " + country);

			RequestBody body = new FormBody.Builder().add("id", id)
					.add("lat", latitude).add("lng", longitude)
					.add("country", country).build();
			// The Handler is created on the UI thread, so replies are handled there and may update
			// views. what is SUCCESS with the body in obj, NETWORK_ERROR or SERVER_ERROR.
			httpAbstract.post(url, body, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// 请求成功
					case HttpAbstract.SUCCESS:
						String result = msg.obj.toString();
						Log.i(TAG, "result=" + result);
						// Stays empty when the reply cannot be parsed or lacks data.info, which
						// leaves the page unfilled.
						String hotelInfo = "";
						try {
							JSONObject jsonObject = new JSONObject(result);
							hotelInfo = jsonObject.getJSONObject("data")
									.getJSONObject("info").toString();

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!hotelInfo.isEmpty()) {

							// The parsed reply replaces mHotelInfo; the keyword is not taken from
							// the reply but copied back from the intent.
							mHotelInfo = new Gson().fromJson(hotelInfo,
									HotelInfo.class);
							String keyword = intent
									.getStringExtra("poi_keyword");
							mHotelInfo.setKeyword(keyword);// 设置keyword,就可以收藏
							// Coordinates come from the intent values captured above, not from the
							// reply.
							updateView(mHotelInfo.getPhotoUrl(),
									mHotelInfo.getName(),
									mHotelInfo.getAddress(),
									mHotelInfo.getCurrencycode(),
									mHotelInfo.getPrice(),
									mHotelInfo.getRating(),
									Float.parseFloat(latitude),
									Float.parseFloat(longitude));
						}

						break;
					// 网络错误
					case HttpAbstract.NETWORK_ERROR:
						Log.i(TAG, "网络错误");
						// Network failures show a toast, server errors below are only logged, and
						// in both cases the page stays unfilled.
						Toast.makeText(mContext,
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
						break;
					// 请求错误
					case HttpAbstract.SERVER_ERROR:
						String errorResult = msg.obj.toString();
						Log.i(TAG, "error result=" + errorResult);
						break;
					}
				}

			});

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Fills every detail view and records the destination for the go-here button; both fill paths
	 * call it on the UI thread, once each time they succeed.
	 */
	private void updateView(String photoUrl, String name, String address,
			String currencycode, String price, String rating, double latitude,
			double longitude) {
		// 更新目的地坐标
		destinationLatitude = latitude;
		destinationLongitude = longitude;
		destinationName = name;
		if (photoUrl!=null && !photoUrl.isEmpty()) {
			Picasso.with(mContext).load(photoUrl)
					.into(ivPhoto);
		}
		tvName.setText(name);
		// The placeholder text is overwritten or hidden just below.
		tvDistance.setText("0.0km");
		// Shown only for a known distance under 100 km, e.g. 1500 reads 1.50km, while -1 or 120000
		// hide the label.
		if (mDistance != -1.0 && !(mDistance >= 100000.0)) {
			tvDistance.setVisibility(View.VISIBLE);
			tvDistance.setText(friendlyDistance(mDistance));
		} else {
			tvDistance.setVisibility(View.GONE);
		}
		tvAddress.setText(address);

		// 价格和货币符号都不为空才显示控件
		if (price != null && !price.isEmpty() && currencycode != null
				&& !currencycode.isEmpty()) {
			// The currency code is prefixed with no space, e.g. code $ and price 120 give $120.
			tvPrice.setText(currencycode + price);
		} else {
			tvPrice.setText("");
		}
		// 评分必须为double类型才显示控件
		if (StringUtil.isDouble(rating)) {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setStar(Float.parseFloat(rating));
		} else {
			ratingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives a route distance in meters, or -1 when the request failed.
	 */
	private interface OnDistanceCallback {
		void onDistance(double distance);
	}

	// 友好距离
	private String friendlyDistance(double distance) {
		String friendlyDistance;

		// From 1000 m the value is shown in km with two decimals, e.g. 1500 gives 1.50km; below
		// that the raw double is printed, so 250 gives 250.0m.
		if (distance >= 1000) {
			// 将distance转为公里
			double kmDistance = distance / 1000;
			friendlyDistance = String.format("%.2fkm", kmDistance);
		} else {
			friendlyDistance = distance + "m";
		}
		return friendlyDistance;
	}

	/**
	 * Makes a request to the Mapbox Directions API.<br>
	 * <p>
	 * Once the response is returned we can access the distance value through
	 * the response body.
	 *
	 * @param origin
	 *            the starting point of our route
	 * @param destination
	 *            the ending point of our route
	 * @param profile
	 *            the directions profile, either driving, walking, or cycling
	 * @param callback
	 *            a callback so we'll know when the distance has been returned
	 */
	private void getDistance(Position origin, Position destination,
			String profile, final OnDistanceCallback callback) {
		// Requests a route with the full overview between the two points, using the access token
		// held by Mapbox; the call runs asynchronously and the result arrives in the callback
		// below.
		client = new MapboxDirections.Builder<>()
				.setOrigin(origin)
				.setDestination(destination)
				.setOverview("full")
				.setProfile(profile)
				.setAccessToken(Mapbox.getAccessToken()).build();

		client.enqueueCall(new retrofit2.Callback<DirectionsResponse>() {
			@Override
			public void onResponse(Call<DirectionsResponse> call,
					Response<DirectionsResponse> response) {
				System.out.println(call.request().url().toString());
				Log.d(TAG, "Response code: " + response.code());
				// An empty body or an empty route list returns without calling the callback, so
				// the caller hears nothing in those cases.
				if (response.body() == null) {
					Log.e(TAG,
							"No routes found, make sure you set the right user and access token.");
					return;
				} else if (response.body().getRoutes().size() < 1) {
					Log.e(TAG, "No routes found");
					return;
				}

				DirectionsResponse body = response.body();
				Log.d(TAG, "body: " + body.getWaypoints());
				Log.d(TAG, "message: " + response.message());

				// Only the first route counts, and its distance is in meters.
				DirectionsRoute currentRoute = response.body().getRoutes()
						.get(0);
				Log.d(TAG, "Distance: " + currentRoute.getDistance());
				callback.onDistance(currentRoute.getDistance());
			}

			@Override
			public void onFailure(Call<DirectionsResponse> call,
					Throwable throwable) {
				String errorInfo = "MainActivity failed to get distance Error: "
						+ throwable.getMessage();
				Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Error").setAction(errorInfo)
						.build());
				// Failure reports -1, the same unknown marker that updateView treats as no
				// distance.
				callback.onDistance(-1);
			}
		});
	}

	@Override
	protected void onResume() {
		// Each resume reports one screen view under the class tag.
		super.onResume();
		Log.i(TAG, "Setting screen name: " + TAG);
		mTracker.setScreenName(TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
