/*
 * Runs the main map screen. It loads a Mapbox map, follows the device location, and lets the user
 * pick a place in one of three ways: a geocoder search, a category button that fetches and plots
 * points of interest, or a tap on a plotted marker. A chosen place goes through updateView, which
 * fills the bottom card, sets the destination fields and asks the Directions API for a driving
 * distance. The keyword field is shared state: it picks request paths, marker icons and how a
 * selection is parsed. Reverse geocoding fills countryCode, which most category requests need
 * first, and many steps read mapboxMap, which is set only once the map is ready.
 */
package com.telmetra.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hedgehog.ratingbar.RatingBar;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigation;
import com.mapbox.services.android.navigation.v5.navigation.NavigationEventListener;
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute;
import com.mapbox.services.android.navigation.v5.offroute.OffRouteListener;
import com.mapbox.services.android.navigation.v5.routeprogress.ProgressChangeListener;
import com.mapbox.services.android.navigation.v5.routeprogress.RouteProgress;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.location.LocationEnginePriority;
import com.mapbox.services.android.telemetry.permissions.PermissionsManager;
import com.mapbox.services.android.ui.geocoder.GeocoderAutoCompleteView;
import com.mapbox.services.api.directions.v5.MapboxDirections;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.services.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.services.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.services.commons.models.Position;
import com.telmetra.android.db.CollectionDao;
import com.telmetra.android.model.HotelInfo;
import com.telmetra.android.model.LatlngList;
import com.telmetra.android.model.YelpBusinessesInfo;
import com.telmetra.android.net.HttpAbstract;
import com.telmetra.android.net.HttpRequestAbstractImpl;
import com.telmetra.android.util.AppUpdateUtil;
import com.telmetra.android.util.AppUtil;
import com.telmetra.android.util.ScreenUtil;
import com.telmetra.android.util.StringUtil;
import com.telmetra.android.widget.SharePopupWindow;
import com.telmetra.android.widget.pulllistview.LoadMoreListView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Besides view clicks, this activity receives share popup clicks, location engine events, list
 * load-more requests and navigation events, so each of those callbacks below works on the same set
 * of fields.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, SharePopupWindow.OnItemClickListener,
        LocationEngineListener, LoadMoreListView.OnLoadMoreListener, NavigationEventListener, OffRouteListener,
        ProgressChangeListener {

    private static final String TAG = "MainActivity";

    /**
     * Request code for the first permission dialog; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1001;

    /**
     * These are requested together in one dialog, so granting it also grants the fine location
     * permission that userLocation checks before starting the engine.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * Both style constants are compared with the map's current style URL by the 2D and 3D options,
     * so choosing the style already in use returns early without reloading it.
     */
    private static final String STYLE_SATELLITE = "mapbox://styles/mapbox/satellite-streets-v10";

    private static final String STYLE_STREET = "mapbox://styles/styleowner/cjbep86lr93ai2sqnbvntjlwj";

    private static final int REQUEST_LOCATION = 1002;

    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};

    private static final int RC_WRITE_EXTERNAL_STORAGE_PERM = 1003;


    /**
     * Set to true once location services report enabled and never set back to false here, so later
     * checks skip the settings step even if location is switched off again during this activity's
     * life.
     */
    private boolean isLocationEnabled = false;

    /**
     * Holds the most recent Directions request from getDistance; each updateView replaces it, so
     * onDestroy can cancel only the latest one.
     */
    private MapboxDirections client;

    private Context mContext;
    private ImageView ivLocation;
    private ImageView ivChangeMap;
    private ImageView ivMore;
    private SharePopupWindow mPop;
    private MapboxMap mapboxMap;
    private MapView mapView;

    private RelativeLayout layoutSearch;
    private RelativeLayout layoutSearchInput;
    private RelativeLayout layoutMap2D;
    private RelativeLayout layoutMap3D;
    private LinearLayout layoutChangeMap;

    private RelativeLayout layoutBack;
    private ImageView ivPhoto;
    private LinearLayout layoutRating;
    private TextView tvName;
    private TextView tvDistance;
    private TextView tvAddress;
    private TextView tvPrice;
    private RatingBar ratingBar;
    private LinearLayout layoutBottomInfo;
    private RelativeLayout layoutCollectPoint;
    private RelativeLayout layoutGoHere;
    private RelativeLayout layoutDownload;


    private RelativeLayout layoutTop;
    private RelativeLayout layoutNavigation;

    private LinearLayout layoutSetting;
    private LinearLayout layoutKeyword;

    private ImageButton btnHotel;
    private ImageButton btnRestaurant;
    private ImageButton btnGas;
    private ImageButton btnAirport;
    private ImageView ivDirection;
    /**
     * Mirrors the last running state reported by onRunning.
     */
    private boolean running;

    /**
     * At most one category flag is true at a time, because each category tap clears the other
     * three before toggling its own. The flag decides whether a tap on that button fetches points
     * or only deselects it.
     */
    private boolean isHotelSelected = false;
    private boolean isRestaurantSelected = false;
    private boolean isGasSelected = false;
    private boolean isAirportSelected = false;
    /**
     * Page index for getPoiInfoList. clearSelect resets it to 1, and each non-empty batch moves it
     * on by one.
     */
    private int page = 1;

    private GeocoderAutoCompleteView autoCompleteView;

    private LocationEngine locationEngine;
    private MapboxNavigation navigation;
    private PermissionsManager permissionsManager;
    private Polyline polyline;
    /**
     * Current category key. It forms the request path in getPoiList, getPoiInfoList and
     * getPoiDetailInfo, picks marker icons and default photos, and is stored into each HotelInfo.
     * It starts as hotel before any button is tapped.
     */
    private String keyword = "hotel";

    /**
     * Marker currently drawn with the highlighted icon; changeMarkerIcon restores it to the normal
     * icon before highlighting another one.
     */
    private Marker preMarker;

    /**
     * Last known position. Location fixes, suggestion picks and the web page callback all
     * overwrite it. updateView uses it as the driving origin and reverse uses it for the country
     * lookup.
     */
    double currentLatitude = 0;
    double currentLongitude = 0;
    /**
     * Zoom used by resetViewInfo and by marker taps. A marker tap raises it to at least 13, and
     * receivelocation can set it to any parsed value.
     */
    double currentZoom = 11;
    String currentAddress = "";
    boolean isRotateParamsFinished = false;
    boolean isWebPageFinished = false;
    /**
     * The destination fields are rewritten by updateView, search and the web callback, and
     * layout_go_here sends them to the directions screen. After every POI batch a plain marker is
     * also placed at these coordinates.
     */
    private double destinationLatitude;

    private double destinationLongitude;

    private String destinationName;

    /**
     * Driving distance in meters of the last route found by getDistance; it is forwarded to the
     * detail screen.
     */
    private double mDistance;
    /**
     * 0 means the next location fix moves the camera and adds the location marker; the location
     * button resets it so a tap re-centers the map.
     */
    private int locationChangeCount = 0;
    /**
     * Country code from reverse geocoding or from the web page. Empty means unknown, and the
     * hotel, gas and airport buttons then look it up before fetching.
     */
    private String countryCode = "";

    /**
     * JSON text of the last item picked through the web callback or fetched by getPoiDetailInfo.
     */
    String selectDetailInfo = "";
    /**
     * Item currently shown in the bottom card. Favorites, the detail screen and resetViewInfo read
     * it; category taps and the back control set it to null.
     */
    private HotelInfo mHotelInfo;

    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mapbox.getInstance has to run before setContentView inflates the MapView, because the
        // view needs the initialized SDK and access token.
        Mapbox.getInstance(this, getString(R.string.map_access_token));
        navigation = new MapboxNavigation(this, getString(R.string.map_access_token));
        navigation.setLocationEngine(LostLocationEngine.getLocationEngine(this));
        // Navigation running-state changes come back to onRunning, which then attaches the
        // progress and off-route listeners.
        navigation.addNavigationEventListener(this);

        setContentView(R.layout.activity_main);

        mContext = this;
        // The permission check can start location updates before the map is ready.
        // onLocationChanged therefore waits for mapboxMap before moving the camera, and its
        // counter stays 0 until then.
        verifyStoragePermissions();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mapView = findViewById(R.id.mapView);
        // MapView needs every lifecycle call forwarded. This starts with onCreate here and
        // continues in the overrides below.
        mapView.onCreate(savedInstanceState);
        // Marker taps can be wired only once the map exists, so setMarkerClickListener runs in
        // this callback. Until it fires, mapboxMap is null and any code that reads it directly
        // needs the map to be ready.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                mapboxMap = map;
                setMarkerClickListener();
            }
        });

        // initView runs after setContentView, so every findViewById in it resolves against this
        // layout.
        initView();

    }

    /**
     * With the permission already granted, the update check and location start now. Otherwise
     * they run from onRequestPermissionsResult.
     */
    private void verifyStoragePermissions() {
        // Only the storage permission is checked, but the dialog asks for everything in
        // PERMISSIONS_STORAGE, including fine location.
        int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            String packageName = mContext.getPackageName();
            Log.i(TAG, "packageName=" + packageName);
            AppUpdateUtil appUpdateUtil = new AppUpdateUtil(mContext);
            appUpdateUtil.checkUpdate();
            userLocation();
        }
    }

    private void verifyLocationPermissions() {
        int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_LOCATION,
                    REQUEST_LOCATION
            );
        } else {
            userLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwarded so the map view starts with the activity; the matching stop, pause and resume
        // calls follow below.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // When the screen comes back with the bottom card open, the soft keyboard is hidden so it
        // does not cover the card.
        if (layoutBottomInfo.getVisibility() == View.VISIBLE) {
            ScreenUtil.hideOnScreenKeyboard(this);
        }
        Log.i(TAG, "Setting screen name: " + TAG);
        // Sends a screen view to Analytics under the TAG name each time the activity resumes, not
        // only on first launch.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the map view can react to memory pressure along with the activity.
        mapView.onLowMemory();
    }

    /**
     * Cancelling the pending route request stops its callback from reaching views after destroy.
     * Location updates stop with this screen. Navigation is ended before it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client.cancelCall();
        }
        if (locationEngine != null) {
            locationEngine.removeLocationEngineListener(this);
            locationEngine.deactivate();
        }
        mapView.onDestroy();
        navigation.endNavigation();
        navigation.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the map view stores its own state in the bundle that mapView.onCreate later
        // receives.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Binds views and listeners. Every click except the autocomplete callbacks goes to onClick,
     * which tells them apart by view id.
     */
    private void initView() {

        layoutTop = findViewById(R.id.layout_top);
        layoutKeyword = findViewById(R.id.layout_keyword);
        ivDirection = findViewById(R.id.iv_direction);
        ivDirection.setOnClickListener(this);

        mPop = new SharePopupWindow(this);
        mPop.setOnItemClickListener(this);

        layoutSetting = findViewById(R.id.layout_setting);
        ivLocation = findViewById(R.id.iv_location);
        ivChangeMap = findViewById(R.id.iv_change_map);
        ivMore = findViewById(R.id.iv_more);
        ivLocation.setOnClickListener(this);
        ivChangeMap.setOnClickListener(this);
        ivMore.setOnClickListener(this);

        layoutSearch = findViewById(R.id.layout_search);
        layoutSearch.setOnClickListener(this);
        layoutSearchInput = findViewById(R.id.layout_search_input);


        layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);


        ivPhoto = findViewById(R.id.iv_photo);
        layoutRating = findViewById(R.id.layout_rating);
        tvName = findViewById(R.id.tv_name);
        tvDistance = findViewById(R.id.tv_distance);
        tvAddress = findViewById(R.id.tv_address);
        tvPrice = findViewById(R.id.tv_price);
        ratingBar = findViewById(R.id.ratingbar);

        layoutBottomInfo = findViewById(R.id.layout_bottom_info);
        layoutCollectPoint = findViewById(R.id.layout_collect_point);
        layoutGoHere = findViewById(R.id.layout_go_here);
        layoutDownload = findViewById(R.id.layout_download);
        layoutNavigation = findViewById(R.id.layout_navigation);

        layoutCollectPoint.setOnClickListener(this);
        layoutGoHere.setOnClickListener(this);
        layoutDownload.setOnClickListener(this);
        layoutNavigation.setOnClickListener(this);
        layoutBottomInfo.setOnClickListener(this);


        autoCompleteView = findViewById(R.id.cv_search);
        // A color resource is passed through getDrawable to give the suggestion dropdown a solid
        // background.
        autoCompleteView.setDropDownBackgroundDrawable(getResources().getDrawable(R.color.untransparent_white));
        autoCompleteView.setAccessToken(Mapbox.getAccessToken());
        // Suggestions are limited to points of interest.
        autoCompleteView.setType("poi");
        autoCompleteView.setOnFeatureListener(new GeocoderAutoCompleteView.OnFeatureListener() {
            @Override
            public void onFeatureClick(CarmenFeature feature) {
                // Picking a suggestion hides the keyboard and dropdown, then clears the button
                // images and all markers before showing the picked place.
                ScreenUtil.hideOnScreenKeyboard(MainActivity.this);
                autoCompleteView.dismissDropDown();
                clearButtonSelect();
                clearMarker();
                Position position = feature.asPosition();
                destinationLatitude = position.getLatitude();
                destinationLongitude = position.getLongitude();
                destinationName = feature.getText();
                String address = feature.getAddress();
                // Photo, currency, price and rating are empty, so the card hides the photo, rating
                // and favorite button for a picked suggestion.
                updateView("",
                        destinationName,
                        address,
                        "",
                        "","",
                        destinationLatitude,destinationLongitude);

                // This marker has no title, so a tap on it later takes the empty-title branch of
                // the marker listener.
                mapboxMap.addMarker(new MarkerOptions()
                        .position(new LatLng(position.getLatitude(), position.getLongitude())));

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(position.getLatitude(), position.getLongitude()))
                        .zoom(11)
                        .build();

                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, null);
                // The current coordinates move to the picked place because reverse reads
                // currentLatitude and currentLongitude, so countryCode reflects the searched area.
                // updateView already ran above, so its distance was measured from the previous
                // position.
                currentLatitude = destinationLatitude;
                currentLongitude = destinationLongitude;
                // No listener is passed, so only countryCode is refreshed. reverse reads the
                // camera zoom now, before the 3-second animation to zoom 11 ends, and does nothing
                // if that zoom is 4 or less.
                reverse(null);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Search By onFeatureClick MainActivity")
                        .build());
            }
        });

        autoCompleteView.setOnClickListener(this);
        autoCompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean result = false;

                // Only the keyboard's search action is handled and consumed; for any other action
                // the method returns false so the view keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ScreenUtil.hideOnScreenKeyboard(MainActivity.this);
                    autoCompleteView.dismissDropDown();
                    clearButtonSelect();
                    clearMarker();
                    String searchValue = autoCompleteView.getText().toString();
                    Log.i(TAG, "searchValue=" + searchValue);
                    // searchAddress geocodes the raw text and moves the camera to the first hit;
                    // it does not open the bottom card or add a marker.
                    searchAddress(searchValue);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Search By onEditorAction MainActivity")
                            .build());
                    result = true;
                }
                return result;
            }
        });

        layoutChangeMap = findViewById(R.id.layout_change_map);
        layoutMap2D = findViewById(R.id.layout_map_2d);
        layoutMap3D = findViewById(R.id.layout_map_3d);

        btnHotel = findViewById(R.id.btn_poi_hotel);
        btnRestaurant = findViewById(R.id.btn_poi_restaurant);
        btnGas = findViewById(R.id.btn_poi_gas);
        btnAirport = findViewById(R.id.btn_poi_airport);

        btnHotel.setOnClickListener(this);
        btnRestaurant.setOnClickListener(this);
        btnGas.setOnClickListener(this);
        btnAirport.setOnClickListener(this);
        layoutMap2D.setOnClickListener(this);
        layoutMap3D.setOnClickListener(this);

    }


    private void showMapWithType(int type) {
        if (type == 1) {
            ScreenUtil.hideOnScreenKeyboard(this);
            layoutChangeMap.setVisibility(View.GONE);
            mapView.setVisibility(View.INVISIBLE);
            layoutTop.setVisibility(View.GONE);
            layoutBottomInfo.setVisibility(View.GONE);
            layoutKeyword.setVisibility(View.GONE);
            ivDirection.setVisibility(View.GONE);
        } else {
            layoutChangeMap.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            layoutTop.setVisibility(View.VISIBLE);
            layoutKeyword.setVisibility(View.VISIBLE);
            ivDirection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from page JavaScript with five strings in the order address, latitude, longitude,
     * zoom, country; any other length is only logged. The values become both the current and the
     * destination position. Methods marked for JavaScript run on the WebView's own thread, and
     * this one only writes fields without touching views.
     */
    @JavascriptInterface
    public void receivelocation(String[] str) {
        Log.i(TAG, "str=" + str.length);
        for (int i = 0; i < str.length; i++) {
            Log.i(TAG, "str i=" + str[i]);
        }
        if (str.length == 5) {
            String address = str[0];
            String lat = str[1];
            String lng = str[2];
            String zoom = str[3];
            // Example: address, 48.85, 2.35, 12, fr sets the current and destination point to
            // 48.85, 2.35, zoom 12, country fr.
            String country = str[4];
            Log.i(TAG, "address=" + address);
            Log.i(TAG, "lat=" + lat);
            Log.i(TAG, "lng=" + lng);
            Log.i(TAG, "zoom=" + zoom);
            Log.i(TAG, "country=" + country);
            if (!StringUtil.isDouble(lat) || !StringUtil.isDouble(lng) || !StringUtil.isDouble(zoom)) {
                return;
            }
            // Parsing happens only after the check above, so a non-numeric coordinate or zoom
            // leaves the current values unchanged.
            currentLatitude = Double.parseDouble(lat);
            currentLongitude = Double.parseDouble(lng);
            currentZoom = Double.parseDouble(zoom);
            currentAddress = address;
            countryCode = country;

            destinationLatitude = currentLatitude;
            destinationLongitude = currentLongitude;
            destinationName = address;
        }
    }

    /**
     * Receives a category key and a JSON array text; the array's first element becomes mHotelInfo.
     * The work is posted to the UI thread because JavaScript calls arrive on another thread. The
     * key replaces keyword even when it matches none of the four branches, and then nothing is
     * parsed.
     */
    @JavascriptInterface
    public void receivelocationInfo(final String type, final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "locationInfo=" + info + " " + "type=" + type);
                // Null or empty info leaves keyword, mHotelInfo and selectDetailInfo as they were.
                if (info != null && !info.isEmpty()) {
                    keyword = type;
                    if (keyword.equals("hotel")) {
                        try {
                            // Each branch reads only index 0. getJSONObject throws on an empty
                            // array, and the catch then keeps the previous item.
                            JSONArray jsonArray = new JSONArray(info);
                            JSONObject obj = jsonArray.getJSONObject(0);
                            selectDetailInfo = obj.toString();

                            // Every field is read before mHotelInfo is replaced, so a missing key
                            // throws into the catch and the previous item stays. selectDetailInfo
                            // has already changed by then.
                            String id = obj.getString("id");
                            String name = obj.getString("name");
                            String photoUrl = obj.getString("hotel_url");
                            String address = obj.getString("address");
                            String currencycode = obj.getString("currencycode");
                            String price = obj.getString("minrate");
                            String rating = obj.getString("class");
                            String latitude = obj.getString("latitude");
                            String longitude = obj.getString("longitude");
                            Log.i(TAG, "name=" + name);

                            mHotelInfo = new HotelInfo();
                            mHotelInfo.setId(id);
                            mHotelInfo.setLongitude(longitude);
                            mHotelInfo.setLatitude(latitude);
                            // For hotels the country comes from the stored countryCode rather than
                            // from the JSON.
                            mHotelInfo.setCountry(countryCode);
                            mHotelInfo.setName(name);
                            mHotelInfo.setRating(rating);
                            mHotelInfo.setPhotoUrl(photoUrl);
                            mHotelInfo.setPrice(price);
                            mHotelInfo.setAddress(address);
                            mHotelInfo.setCurrencycode(currencycode);
                            mHotelInfo.setKeyword(keyword);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyword.equals("gas")) {
                        try {
                            JSONArray jsonArray = new JSONArray(info);
                            JSONObject obj = jsonArray.getJSONObject(0);
                            selectDetailInfo = obj.toString();
                            // Here mHotelInfo is replaced before its fields are read, so a missing
                            // key leaves a partly filled item. Gas entries use description as the
                            // address and carry no photo, price or rating.
                            mHotelInfo = new HotelInfo();
                            mHotelInfo.setId(obj.getString("id"));
                            mHotelInfo.setLatitude(obj.getString("latitude"));
                            mHotelInfo.setLongitude(obj.getString("longitude"));
                            mHotelInfo.setName(obj.getString("name"));
                            mHotelInfo.setAddress(obj.getString("description"));
                            mHotelInfo.setKeyword(keyword);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyword.equals("airport")) {
                        try {
                            JSONArray jsonArray = new JSONArray(info);
                            JSONObject obj = jsonArray.getJSONObject(0);
                            selectDetailInfo = obj.toString();
                            // Airport entries set no id, and their image goes into the hotel URL
                            // field rather than the photo field. resetViewInfo therefore passes no
                            // photo, and the card falls back to the airport default image.
                            mHotelInfo = new HotelInfo();
                            mHotelInfo.setName(obj.getString("value"));
                            mHotelInfo.setLatitude(obj.getString("latitude"));
                            mHotelInfo.setLongitude(obj.getString("longitude"));
                            mHotelInfo.setHotelUrl(obj.getString("imageurl"));
                            mHotelInfo.setKeyword(keyword);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyword.equals("restaurant")) {
                        try {
                            JSONArray jsonArray = new JSONArray(info);
                            JSONObject obj = jsonArray.getJSONObject(0);
                            selectDetailInfo = obj.toString();
                            String id = obj.getString("id");
                            String name = obj.getString("name");
                            String photoUrl = obj.getString("image_url");
                            JSONObject coordinatesObj = obj.getJSONObject("coordinates");
                            String latitude = coordinatesObj.getString("latitude");
                            String longitude = coordinatesObj.getString("longitude");

                            JSONObject locationObj = obj.getJSONObject("location");
                            JSONArray addressArray = locationObj.getJSONArray("display_address");
                            String address = "";
                            if (addressArray.length() == 2) {
                                address = addressArray.get(0) + " " + addressArray.get(1);
                            }
                            // For restaurants, the location's country value is stored in the
                            // currency code field.
                            String currencycode = locationObj.getString("country");

                            String price = obj.getString("price");
                            String rating = obj.getString("rating");
                            Log.i(TAG, "name=" + name);

                            mHotelInfo = new HotelInfo();
                            mHotelInfo.setId(id);
                            mHotelInfo.setLongitude(longitude);
                            mHotelInfo.setLatitude(latitude);
                            mHotelInfo.setCountry(countryCode);
                            mHotelInfo.setName(name);
                            mHotelInfo.setRating(rating);
                            mHotelInfo.setPhotoUrl(photoUrl);
                            mHotelInfo.setPrice(price);
                            mHotelInfo.setAddress(address);
                            mHotelInfo.setCurrencycode(currencycode);
                            mHotelInfo.setKeyword(keyword);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    private void changeMap() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearButtonSelect();
                if (keyword.equals("hotel")) {
                    isRestaurantSelected = false;
                    isGasSelected = false;
                    isAirportSelected = false;
                    btnHotel.setBackgroundResource(R.drawable.home_hotel_s);

                    if (isHotelSelected) {
                        resetViewInfo();
                    } else {
                        isHotelSelected = true;
                        keyword = "hotel";
                        if (countryCode != null && countryCode.isEmpty()) {
                            reverse(new OnReverseListener() {
                                @Override
                                public void success(String result) {
                                    getPoiList(result);
                                }

                                @Override
                                public void failed() {

                                }
                            });
                        } else {
                            getPoiList(countryCode);
                        }
                    }
                } else if (keyword.equals("restaurant")) {
                    isHotelSelected = false;
                    isGasSelected = false;
                    isAirportSelected = false;
                    btnRestaurant.setBackgroundResource(R.drawable.home_restaurant_s);
                    if (isRestaurantSelected) {
                        resetViewInfo();
                    } else {
                        isRestaurantSelected = true;
                        keyword = "restaurant";
                        getYelpBusinessInfo("Restaurants");
                    }

                } else if (keyword.equals("gas")) {
                    isHotelSelected = false;
                    isRestaurantSelected = false;
                    isAirportSelected = false;
                    btnGas.setBackgroundResource(R.drawable.home_gas_s);
                    if (isGasSelected) {
                        resetViewInfo();
                    } else {
                        isGasSelected = true;
                        keyword = "gas";
                        if (countryCode != null && countryCode.isEmpty()) {
                            reverse(new OnReverseListener() {
                                @Override
                                public void success(String result) {
                                    getPoiList(result);
                                }

                                @Override
                                public void failed() {

                                }
                            });
                        } else {
                            getPoiList(countryCode);
                        }
                    }

                } else if (keyword.equals("airport")) {
                    isHotelSelected = false;
                    isRestaurantSelected = false;
                    isGasSelected = false;
                    btnAirport.setBackgroundResource(R.drawable.home_airport_s);
                    if (isAirportSelected) {
                        resetViewInfo();
                    } else {
                        isAirportSelected = true;
                        keyword = "airport";
                        if (countryCode != null && countryCode.isEmpty()) {
                            reverse(new OnReverseListener() {
                                @Override
                                public void success(String result) {
                                    getPoiList(result);
                                }

                                @Override
                                public void failed() {

                                }
                            });
                        } else {
                            getPoiList(countryCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-centers the map on mHotelInfo, highlights the marker at exactly its coordinates and
     * refills the card; with no item it does nothing. The item's latitude and longitude must be
     * numeric strings, because parseDouble throws otherwise.
     */
    private void resetViewInfo() {
        if (mHotelInfo != null) {

            double lat = Double.parseDouble(mHotelInfo.getLatitude());
            double lng = Double.parseDouble(mHotelInfo.getLongitude());
            updateMap(lat, lng, currentZoom);
            // Marker matching uses exact double equality. A value written with String.valueOf
            // parses back to the same double, so markers built from those numbers match.
            changeMarkerIcon(lat, lng);
            updateView(mHotelInfo.getPhotoUrl(),
                    mHotelInfo.getName(),
                    mHotelInfo.getAddress(),
                    mHotelInfo.getCurrencycode(),
                    mHotelInfo.getPrice(),
                    mHotelInfo.getRating(), lat, lng);
        }
    }

    /**
     * Every click first hides the keyboard. Cases that open another screen only set intent, and a
     * single startActivity at the end launches it. Cases that return early skip that step.
     */
    @Override
    public void onClick(View v) {
        ScreenUtil.hideOnScreenKeyboard(this);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_poi_airport:
                // clearSelect removes every marker, including the location marker, clears
                // mHotelInfo and resets paging, so every category tap starts from an empty map.
                clearSelect();
                isHotelSelected = false;
                isRestaurantSelected = false;
                isGasSelected = false;
                // The first tap selects and fetches. A second tap on the selected button only
                // deselects it and leaves the map as clearSelect left it.
                if (!isAirportSelected) {
                    isAirportSelected = true;
                    keyword = "airport";
                    btnAirport.setBackgroundResource(R.drawable.home_airport_s);
                    // Empty countryCode means no reverse lookup has found a country yet, so one
                    // runs first and getPoiList starts from its success callback. If the lookup
                    // fails, or the camera zoom is 4 or less, no list is fetched.
                    if (countryCode != null && countryCode.isEmpty()) {
                        reverse(new OnReverseListener() {
                            @Override
                            public void success(String result) {
                                getPoiList(result);
                            }

                            @Override
                            public void failed() {

                            }
                        });
                    } else {
                        getPoiList(countryCode);
                    }
                } else {
                    isAirportSelected = false;
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("btn_poi_airport MainActivity")
                        .build());
                break;

            case R.id.btn_poi_gas:
                clearSelect();
                isHotelSelected = false;
                isRestaurantSelected = false;
                isAirportSelected = false;
                // Same flow as the airport case: select and fetch on the first tap, with a reverse
                // lookup first when the country is unknown; a second tap only deselects.
                if (!isGasSelected) {
                    isGasSelected = true;
                    keyword = "gas";
                    btnGas.setBackgroundResource(R.drawable.home_gas_s);
                    if (countryCode != null && countryCode.isEmpty()) {
                        reverse(new OnReverseListener() {
                            @Override
                            public void success(String result) {
                                getPoiList(result);
                            }

                            @Override
                            public void failed() {

                            }
                        });
                    } else {
                        getPoiList(countryCode);
                    }
                } else {
                    isGasSelected = false;
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("btn_poi_gas MainActivity")
                        .build());
                break;

            case R.id.btn_poi_hotel:
                clearSelect();
                isRestaurantSelected = false;
                isGasSelected = false;
                isAirportSelected = false;
                // Same flow for hotels; the plotted points and their icons follow keyword, which
                // is set to hotel just before the request.
                if (!isHotelSelected) {
                    isHotelSelected = true;
                    keyword = "hotel";
                    btnHotel.setBackgroundResource(R.drawable.home_hotel_s);
                    if (countryCode != null && countryCode.isEmpty()) {
                        reverse(new OnReverseListener() {
                            @Override
                            public void success(String result) {
                                getPoiList(result);
                            }

                            @Override
                            public void failed() {

                            }
                        });
                    } else {
                        getPoiList(countryCode);
                    }

                } else {
                    isHotelSelected = false;
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("btn_poi_hotel MainActivity")
                        .build());
                break;
            case R.id.btn_poi_restaurant:
                clearSelect();
                isHotelSelected = false;
                isGasSelected = false;
                isAirportSelected = false;
                // Restaurants use the Yelp search instead, which sends the camera center and needs
                // no country code.
                if (!isRestaurantSelected) {
                    isRestaurantSelected = true;
                    keyword = "restaurant";
                    btnRestaurant.setBackgroundResource(R.drawable.home_restaurant_s);
                    getYelpBusinessInfo("Restaurants");
                } else {
                    isRestaurantSelected = false;
                }
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("btn_poi_restaurant MainActivity")
                        .build());
                break;

            case R.id.cv_search:
                layoutChangeMap.setVisibility(View.GONE);
                ScreenUtil.hideOnScreenKeyboard(this);
                // Tapping the search field hides and then reopens the soft input, aimed at the
                // autocomplete view.
                ScreenUtil.showSoftInputFromWindow(autoCompleteView, this);
                break;

            case R.id.iv_change_map:
                // Toggles the 2D/3D style chooser between shown and hidden.
                if (layoutChangeMap.getVisibility() == View.GONE) {
                    layoutChangeMap.setVisibility(View.VISIBLE);
                } else {
                    layoutChangeMap.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_location:
                // Resetting the counter lets the next fix re-center the camera and add a fresh
                // location marker; userLocation also builds and activates a new engine.
                locationChangeCount = 0;
                userLocation();
                break;
            case R.id.iv_more:
                intent = new Intent(mContext, MoreActivity.class);
                break;
            case R.id.iv_direction:
                intent = new Intent(mContext, DrectionsActivity.class);
                // Passes the current style so the directions screen uses the same map look. This
                // needs the map to be ready, since it reads mapboxMap.
                intent.putExtra("styleUrl", mapboxMap.getStyleUrl());
                break;
            case R.id.layout_go_here:
                intent = new Intent(mContext, DrectionsActivity.class);
                intent.putExtra("styleUrl", mapboxMap.getStyleUrl());
                // The destination fields come from the last updateView, search or web callback.
                // After layout_back they are 0, 0 and null.
                intent.putExtra("destination_latitude", destinationLatitude);
                intent.putExtra("destination_longitude", destinationLongitude);
                intent.putExtra("poi_name", destinationName);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Go Here By MainActivity")
                        .build());
                break;
            case R.id.layout_download:
                Toast.makeText(mContext, "download", Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_collect_point://点赞收藏
                // The button shows once updateView got a photo URL, but a category tap clears
                // mHotelInfo while the card stays: then there is nothing to store.
                if (mHotelInfo == null) {
                    break;
                }
                Log.i(TAG, "keyword=" +mHotelInfo.getKeyword());
                Log.i(TAG, "id =" +mHotelInfo.getId());
                CollectionDao dao = new CollectionDao(mContext);
                dao.insertData(mHotelInfo);
                Toast.makeText(mContext, getString(R.string.collection_success), Toast.LENGTH_SHORT).show();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Favorite By MainActivity")
                        .build());
                break;
            case R.id.layout_back:
                ScreenUtil.hideOnScreenKeyboard(this);
                // Closing the card clears the destination to 0, 0 and null and drops the item, so
                // Go Here and favorites have nothing to act on afterwards. changeMarkerIcon(null)
                // restores the highlighted marker's normal icon.
                autoCompleteView.setText("");
                destinationName = null;
                destinationLatitude = 0;
                destinationLongitude = 0;
                layoutSearch.setVisibility(View.VISIBLE);
                layoutSearchInput.setVisibility(View.GONE);
                ivDirection.setVisibility(View.VISIBLE);
                layoutBottomInfo.setVisibility(View.GONE);
                mHotelInfo = null;
                changeMarkerIcon(null);
                break;

            case R.id.layout_navigation:
                navigation();
                break;
            case R.id.layout_search:
                layoutChangeMap.setVisibility(View.GONE);
                // Opens the search bar: the collapsed search row and the direction button are
                // swapped for the input row, and the keyboard is shown.
                layoutSearchInput.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
                ivDirection.setVisibility(View.GONE);
                ScreenUtil.showSoftInputFromWindow(autoCompleteView, this);
                break;

            case R.id.layout_map_2d:
                ivChangeMap.setImageResource(R.drawable.home_qiehuan_m);
                layoutChangeMap.setVisibility(View.GONE);
                // Setting the same style again is skipped, and the return leaves onClick early.
                // Only a change to the street style sends an Analytics event.
                if (!mapboxMap.getStyleUrl().equals(STYLE_STREET)) {
                    mapboxMap.setStyleUrl(STYLE_STREET);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Change 2d Map")
                            .build());
                } else {
                    return;
                }

                break;
            case R.id.layout_map_3d:
                ivChangeMap.setImageResource(R.drawable.home_qiehuan_e);
                layoutChangeMap.setVisibility(View.GONE);
                // Same check for the satellite style, without an Analytics event.
                if (!mapboxMap.getStyleUrl().equals(STYLE_SATELLITE)) {
                    mapboxMap.setStyleUrl(STYLE_SATELLITE);
                } else {
                    return;
                }

                break;
            case R.id.layout_bottom_info:
                // The detail screen opens only when the item shown has a non-empty id. The extras
                // copy the item's fields plus mDistance from the last route request.
                if (mHotelInfo != null && !mHotelInfo.getId().isEmpty()) {
                    intent = new Intent(mContext, PoiDetailActivity.class);
                    intent.putExtra("poi_id", mHotelInfo.getId());
                    intent.putExtra("poi_lat", mHotelInfo.getLatitude());
                    intent.putExtra("poi_lng", mHotelInfo.getLongitude());
                    intent.putExtra("poi_country", mHotelInfo.getCountry());
                    intent.putExtra("poi_name", mHotelInfo.getName());
                    intent.putExtra("poi_price", mHotelInfo.getPrice());
                    intent.putExtra("poi_rating", mHotelInfo.getRating());
                    intent.putExtra("poi_distance", mDistance);
                    intent.putExtra("poi_address", mHotelInfo.getAddress());
                    intent.putExtra("poi_photo_url", mHotelInfo.getPhotoUrl());
                    intent.putExtra("poi_currencycode", mHotelInfo.getCurrencycode());
                    intent.putExtra("poi_keyword", mHotelInfo.getKeyword());

                }
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void navigation() {
        Point origin = Point.fromLngLat(-77.03613, 38.90992);
        Point destination = Point.fromLngLat(-77.0365, 38.8977);
        NavigationRoute.builder()
                .accessToken(Mapbox.getAccessToken())
                .origin(origin)
                .destination(destination)
                .build()
                .getRoute(new Callback<DirectionsResponse>() {

                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable t) {

                    }

                });
    }

    /**
     * Resets a category selection. It hides the style chooser, sets paging back to 1, removes
     * every marker and the current item, and restores all four button images. The selection flags
     * are left for the caller to set.
     */
    private void clearSelect() {
        layoutChangeMap.setVisibility(View.GONE);
        page = 1;
        clearMarker();
        mHotelInfo = null;
        clearButtonSelect();
    }

    /**
     * Only the button images change here; selection flags and markers stay as they are.
     */
    private void clearButtonSelect() {
        btnHotel.setBackgroundResource(R.drawable.home_hotel);
        btnRestaurant.setBackgroundResource(R.drawable.home_restaurant);
        btnGas.setBackgroundResource(R.drawable.home_gas);
        btnAirport.setBackgroundResource(R.drawable.home_airport);
    }

    /**
     * Handles the share popup rows: each of the three share entries only shows a toast, and cancel
     * closes the popup.
     */
    @Override
    public void setOnItemClick(View v) {
        switch (v.getId()) {
            case R.id.layout_share_facebook://FaceBook
                Toast.makeText(mContext, "分享到Facebook", Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_share_google://Google
                Toast.makeText(mContext, "分享到Google", Toast.LENGTH_SHORT).show();
                break;
            case R.id.layout_share_twitter://Twitter
                Toast.makeText(mContext, "分享到Twitter", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_cancel:
                mPop.dismiss();
                break;
        }
    }

    /**
     * This dereferences the locationEngine field, which only userLocation assigns. The engine
     * given to navigation in onCreate is not stored in it.
     */
    @Override
    public void onConnected() {
        Timber.d("LocationEngine connected");
        locationEngine.requestLocationUpdates();
    }

    /**
     * Every fix updates the current coordinates, which updateView uses as the route origin.
     * Camera, reverse lookup and location marker only follow the first fix, once the map is
     * ready, after locationChangeCount is reset to 0.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        if (locationChangeCount == 0 && mapboxMap != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(currentLatitude, currentLongitude))
                    .zoom(11)
                    .build();

            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 3000);
            // Set right after the camera move so later fixes skip this block until the location
            // button resets it.
            locationChangeCount = 1;
            reverse(new OnReverseListener() {
                @Override
                public void success(String result) {

                    if (isWebPageFinished) {
                        Log.i(TAG, "isWebPageFinished == true");
                    }
                    // The flag becomes true only after a lookup that found a country code, because
                    // success is called only for a non-empty code.
                    isRotateParamsFinished = true;
                }

                @Override
                public void failed() {

                }
            });

            LatLng latLng = new LatLng(currentLatitude, currentLongitude);
            // The location marker has no title, so tapping it takes the empty-title branch of the
            // marker listener and shows destinationName in the card.
            Icon icon = IconFactory.getInstance(mContext).fromResource(R.drawable.home_dwd);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(icon);
            mapboxMap.addMarker(markerOptions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1001 runs the update check whatever the grant results, and starts location
        // if it was granted (userLocation checks). Other request codes are ignored.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            String packageName = mContext.getPackageName();
            Log.i(TAG, "packageName=" + packageName);
            AppUpdateUtil appUpdateUtil = new AppUpdateUtil(mContext);
            appUpdateUtil.checkUpdate();
            userLocation();
        }
    }


    /**
     * Returns true when location services are on now or were seen on earlier in this activity.
     * Otherwise it calls AppUtil.getAppDetailSettingIntent and returns false, so userLocation
     * starts nothing.
     */
    private boolean checkLocationEnabled() {
        if (AppUtil.isLocationEnabled(mContext)) {
            isLocationEnabled = true;
        }

        if (!isLocationEnabled) {
            AppUtil.getAppDetailSettingIntent(mContext);
            return false;
        }
        return true;
    }

    private void userLocation() {

        // Without the location permission (e.g. denied in the dialog) the engine stays off.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && checkLocationEnabled()) {
            // A new engine is built on every call. Interval 0 and no minimum displacement ask for
            // updates as often as the provider allows, the fastest interval caps them at one per
            // 1000 ms, and the priority is high accuracy.
            locationEngine = LostLocationEngine.getLocationEngine(this);
            locationEngine.setFastestInterval(1000);
            locationEngine.setPriority(LocationEnginePriority.HIGH_ACCURACY);
            locationEngine.setSmallestDisplacement(0);
            locationEngine.setInterval(0);
            // The listener is attached before activate, so the connected callback, which requests
            // updates, reaches this activity.
            locationEngine.addLocationEngineListener(this);
            locationEngine.activate();
        }
    }

    /**
     * Searches Yelp for up to ten businesses of the given category around the camera center, then
     * plots them and refreshes the card. At zoom 4 or less nothing is requested and no loading
     * view appears. The Handler is created on the UI thread, so handleMessage runs there and can
     * update views.
     */
    private void getYelpBusinessInfo(String categories) {
        double zoom = mapboxMap.getCameraPosition().zoom;
        Log.i(TAG, "zoom=" + zoom);
        if (zoom <= 4) {
            return;
        }
        try {

            HttpAbstract httpAbstract = new HttpRequestAbstractImpl();
            String url = "https://api.yelp.com/v3/businesses/search?";
            StringBuffer params = new StringBuffer();
            LatLng latlng = mapboxMap.getCameraPosition().target;
            String latitude = String.valueOf(latlng.getLatitude());
            String longitude = String.valueOf(latlng.getLongitude());
            // Example with the camera at 40.0, -74.0 and Restaurants:
            // categories=Restaurants&latitude=40.0&longitude=-74.0&limit=10.
            params.append("categories=" + categories);
            params.append("&latitude=" + latitude);
            params.append("&longitude=" + longitude);
            params.append("&limit=10");

            showLoadingView();
            httpAbstract.getWithHeader(url, params.toString(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The loading view shown before the request is dismissed first, in every reply
                    // branch.
                    dismissLoadingView();
                    super.handleMessage(msg);
                    // NETWORK_ERROR carries no body, SUCCESS carries the response body in obj, and
                    // SERVER_ERROR carries an error text that is shown as is.
                    switch (msg.what) {
                        case HttpAbstract.NETWORK_ERROR:
                            Log.i(TAG, "getYelpBusinessInfo 网络错误");
                            Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            break;
                        case HttpAbstract.SUCCESS:
                            String result = msg.obj.toString();
                            Log.i(TAG, "result=" + result);
                            // An unparsable body or a missing businesses key leaves this empty;
                            // then nothing is drawn and no message appears.
                            String listJSONArray = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("businesses");
                                listJSONArray = jsonArray.toString();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!listJSONArray.isEmpty()) {
                                Type type = new TypeToken<List<YelpBusinessesInfo>>() {
                                }.getType();
                                // Gson maps each array element onto YelpBusinessesInfo using the
                                // list type built just above.
                                List<YelpBusinessesInfo> list = new Gson().fromJson(listJSONArray, type);
                                Log.i(TAG, "list count = " + list.size());
                                // An empty list shows the no-data toast and returns; the markers
                                // removed by clearSelect stay removed.
                                if (list.size() == 0) {
                                    Toast.makeText(mContext, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Markers are drawn before resetViewInfo, so it can find and
                                // highlight the one matching mHotelInfo.
                                markerPoiPointByYelp(list);
                                reloadPoiListData(list);
                                resetViewInfo();
                            }
                            break;
                        case HttpAbstract.SERVER_ERROR:
                            result = msg.obj.toString();
                            Log.i(TAG, "error result=" + result);
                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the camera center to the POI server for the current keyword, with a fixed zoom of 13,
     * the device language and the given country, and plots the returned points. The path is built
     * from keyword when the request is made, but markerPoint reads keyword again when the reply
     * arrives.
     */
    private void getPoiList(String country) {
        try {

            HttpAbstract httpAbstract = new HttpRequestAbstractImpl();
            String url = "http://api.poiserver.example/" + keyword + "/list";
            JSONObject obj = new JSONObject();
            RequestBody requestBody = null;

            try {
                LatLng latlng = mapboxMap.getCameraPosition().target;
                String latitude = String.valueOf(latlng.getLatitude());
                String longitude = String.valueOf(latlng.getLongitude());
                int zoom = 13;
                String language = Locale.getDefault().getLanguage();
                Log.i(TAG, "lat=" + latitude);
                Log.i(TAG, "lng=" + longitude);
                Log.i(TAG, "zoom=" + zoom);
                Log.i(TAG, "language = " + language);
                Log.i(TAG, "country = " + country);

                obj.put("lat", latitude);
                obj.put("lng", longitude);
                obj.put("zoom", "" + zoom);
                obj.put("country", country);
                obj.put("language", language);
                // Form fields carry the request, and every value is sent as text; for example,
                // zoom goes out as 13 in string form.
                requestBody = new FormBody.Builder()
                        .add("lat", latitude)
                        .add("lng", longitude)
                        .add("zoom", "" + zoom)
                        .add("language", language)
                        .add("country", country)
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showLoadingView();
            httpAbstract.post(url, requestBody, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The loading view is dismissed first, in every reply branch.
                    dismissLoadingView();
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case HttpAbstract.NETWORK_ERROR:
                            Log.i(TAG, "getPoiList 网络错误");
                            Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            break;
                        case HttpAbstract.SUCCESS:
                            String result = msg.obj.toString();
                            Log.i(TAG, "result=" + result);
                            String listJSONArray = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Points are read from data.list; a missing data or list key
                                // leaves the array text empty, so nothing is drawn.
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObjectData.getJSONArray("list");
                                listJSONArray = jsonArray.toString();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!listJSONArray.isEmpty()) {
                                Type type = new TypeToken<List<LatlngList>>() {
                                }.getType();
                                List<LatlngList> list = new Gson().fromJson(listJSONArray, type);
                                Log.i(TAG, "list count = " + list.size());
                                // An empty list shows the no-data toast and leaves the map without
                                // markers, as clearSelect left it.
                                if (list.size() == 0) {
                                    Toast.makeText(mContext, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Points are plotted before resetViewInfo, so the marker for the
                                // current item can be highlighted.
                                markerPoiPoint(list);
                                resetViewInfo();
                            }
                            break;
                        case HttpAbstract.SERVER_ERROR:
                            result = msg.obj.toString();
                            Log.i(TAG, "error result=" + result);
                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a further page for load-more using the camera center, zoom 11, and the device
     * locale's language and country rather than countryCode. No loading view is shown. Only the
     * page counter changes with the result: a non-empty batch advances it, and an empty one leaves
     * the same page for the next call.
     */
    private void getPoiInfoList() {
        try {

            HttpAbstract httpAbstract = new HttpRequestAbstractImpl();
            String url = "http://api.poiserver.example/" + keyword + "/listinfo";
            LatLng latlng = mapboxMap.getCameraPosition().target;
            String latitude = String.valueOf(latlng.getLatitude());
            String longitude = String.valueOf(latlng.getLongitude());
            int zoom = 11;
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            Log.i(TAG, "lat=" + latitude);
            Log.i(TAG, "lng=" + longitude);
            Log.i(TAG, "zoom=" + zoom);
            Log.i(TAG, "language= " + language);
            Log.i(TAG, "country= " + country);
            Log.i(TAG, "page= " + page);

            RequestBody requestBody = new FormBody.Builder()
                    .add("lat", latitude)
                    .add("lng", longitude)
                    .add("zoom", "" + zoom)
                    .add("language", language)
                    .add("country", country)
                    .add("page", "" + page)
                    .build();
            httpAbstract.post(url, requestBody, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case HttpAbstract.NETWORK_ERROR:
                            Log.i(TAG, "getPoiInfoList 网络错误");
                            Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            break;
                        case HttpAbstract.SUCCESS:
                            String result = msg.obj.toString();
                            Log.i(TAG, "result=" + result);
                            String listJSONArray = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObjectData.getJSONArray("info");

                                listJSONArray = jsonArray.toString();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!listJSONArray.isEmpty()) {
                                Type type = new TypeToken<List<HotelInfo>>() {
                                }.getType();
                                List<HotelInfo> infoListTemp = new Gson().fromJson(listJSONArray, type);

                                Log.i(TAG, "infoListTemp count = " + infoListTemp.size());
                                if (infoListTemp.size() > 0) {
                                    // Example: page 1 returns eight items, page becomes 2, so the
                                    // next load-more asks for page 2.
                                    page = page + 1;
                                }
                            }
                            break;
                        case HttpAbstract.SERVER_ERROR:
                            result = msg.obj.toString();
                            Log.i(TAG, "error result=" + result);
                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for reverse. success receives the non-empty country code, and failed runs when the
     * reply has an address object but no country code. Neither runs on network or server errors,
     * on malformed JSON, or when reverse returns early because of zoom.
     */
    interface OnReverseListener {
        void success(String result);

        void failed();
    }

    /**
     * Looks up the country of currentLatitude and currentLongitude through the OpenStreetMap
     * Nominatim reverse endpoint and stores it in countryCode before calling the listener. A null
     * listener only refreshes countryCode. No lookup is made at zoom 4 or less.
     */
    private void reverse(final OnReverseListener onReverseListener) {


        double zoom = mapboxMap.getCameraPosition().zoom;
        Log.i(TAG, "zoom=" + zoom);
        if (zoom <= 4) {
            return;
        }
        Log.i(TAG, "reverse latitude=" + currentLatitude + " longitude=" + currentLongitude);
        String url = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + currentLatitude + "&lon=" + currentLongitude;
        HttpAbstract http = new HttpRequestAbstractImpl();
        // No loading view is shown for this lookup; network and server errors still produce a
        // toast.
        http.get(url, "", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HttpAbstract.NETWORK_ERROR:
                        Log.i(TAG, "reverse 网络错误");
                        Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        break;
                    case HttpAbstract.SUCCESS:
                        String result = msg.obj.toString();
                        Log.i(TAG, "result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject addressObj = jsonObject.getJSONObject("address");
                            // optString gives an empty string when country_code is absent, so
                            // countryCode becomes empty and the next category tap tries the lookup
                            // again.
                            countryCode = addressObj.optString("country_code");
                            Log.i(TAG, "countryCode=" + countryCode);
                            if (!countryCode.isEmpty() && onReverseListener != null) {
                                onReverseListener.success(countryCode);
                            } else {
                                if (onReverseListener != null) {
                                    onReverseListener.failed();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case HttpAbstract.SERVER_ERROR:
                        result = msg.obj.toString();
                        Log.i(TAG, "error result=" + result);
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRunning(boolean running) {
        // The progress and off-route listeners are attached each time navigation reports that it
        // is running.
        this.running = running;
        if (running) {
            navigation.addOffRouteListener(this);
            navigation.addProgressChangeListener(this);
        }
    }

    @Override
    public void userOffRoute(Location location) {

    }

    @Override
    public void onProgressChange(Location location, RouteProgress routeProgress) {

    }


    /**
     * Posts id, coordinates and country to the POI server's detail path, which repeats the
     * keyword: hotel gives hotel/gethotelinfo. On success, data.info becomes mHotelInfo through
     * Gson, tagged with the current keyword, and the card is filled. The card uses the tapped
     * marker's coordinates, not any coordinates in the reply.
     */
    private void getPoiDetailInfo(String id, double latitude, double longitude, String country) {

        try {
            HttpAbstract httpAbstract = new HttpRequestAbstractImpl();
            String url = "http://api.poiserver.example/" + keyword + "/get" + keyword + "info";

            Log.i(TAG, "id = " + id);
            Log.i(TAG, "lat = " + latitude);
            Log.i(TAG, "lng = " + longitude);
            Log.i(TAG, "country = " + country);

            RequestBody requestBody = new FormBody.Builder()
                    .add("id", id)
                    .add("lat", String.valueOf(latitude))
                    .add("lng", String.valueOf(longitude))
                    .add("country", country)
                    .build();
            httpAbstract.post(url, requestBody, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case HttpAbstract.NETWORK_ERROR:
                            Log.i(TAG, "getPoiDetailInfo 网络错误");
                            Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            break;
                        case HttpAbstract.SUCCESS:
                            String result = msg.obj.toString();
                            Log.i(TAG, "result=" + result);
                            String hotelInfo = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jsonObjData = jsonObject.getJSONObject("data");
                                JSONObject jsonObjInfo = jsonObjData.getJSONObject("info");
                                hotelInfo = jsonObjInfo.toString();
                                selectDetailInfo = hotelInfo;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // hotelInfo stays empty when data or info is missing, so the card
                            // keeps whatever it showed before.
                            if (!hotelInfo.isEmpty()) {
                                mHotelInfo = new Gson().fromJson(hotelInfo, HotelInfo.class);
                                mHotelInfo.setKeyword(keyword);
                                updateView(
                                        mHotelInfo.getPhotoUrl()
                                        ,mHotelInfo.getName()
                                        ,mHotelInfo.getAddress()
                                        ,mHotelInfo.getCurrencycode()
                                        ,mHotelInfo.getPrice()
                                        ,mHotelInfo.getRating()
                                        ,latitude,longitude);
                            }
                            break;
                        case HttpAbstract.SERVER_ERROR:
                            result = msg.obj.toString();
                            Log.i(TAG, "error result=" + result);
                            // Server errors are only logged here, with no toast.
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all markers with one marker per Yelp business, then adds a plain marker at the
     * destination.
     */
    private void markerPoiPointByYelp(List<YelpBusinessesInfo> yelplist) {

        clearMarker();
        String title;
        for (YelpBusinessesInfo info : yelplist) {
            YelpBusinessesInfo.Coordinates coordinates = info.getCoordinates();
            double latitude = coordinates.getLatitude();
            double longitude = coordinates.getLongitude();

            YelpBusinessesInfo.Location location = info.getLocation();
            String[] addresses = location.getDisplay_address();
            String address = "";
            // The address is joined only for exactly two display lines; any other count leaves it
            // empty in the title.
            if (addresses.length == 2) {
                address = addresses[0] + " " + addresses[1];
            }
            // marker title carries the POI fields, parsed back in the marker click listener
            title = info.getId() + "xinmosplit"
                    + info.getLocation().getCountry() + "xinmosplit"
                    + info.getImage_url() + "xinmosplit"
                    + info.getName() + "xinmosplit"
                    + address + "xinmosplit"
                    + info.getPrice() + "xinmosplit"
                    + info.getRating();
            // The title holds seven fields in the order id, country, image URL, name, address,
            // price, rating, joined by the separator literal. The click listener reads indices 0
            // to 6 in this order, so the two places must change together.
            markerPoint(latitude, longitude, title);

        }
        // The destination marker has no title, so tapping it shows only the destination name. With
        // no destination set it sits at 0, 0.
        mapboxMap.addMarker(new MarkerOptions()
                .position(new LatLng(destinationLatitude, destinationLongitude)));
    }

    private void reloadPoiListData(List<YelpBusinessesInfo> yelplist) {
        if (yelplist == null || yelplist.size() != 0) {

            List<HotelInfo> infoListTemp = new ArrayList<>();
            for (int i = 0; i < yelplist.size(); i++) {
                YelpBusinessesInfo yelpInfo = yelplist.get(i);
                HotelInfo info = new HotelInfo();
                info.setId(yelpInfo.getId());

                YelpBusinessesInfo.Coordinates coordinates = yelpInfo.getCoordinates();
                String longitude = String.valueOf(coordinates.getLongitude());
                String latitude = String.valueOf(coordinates.getLatitude());
                info.setLongitude(longitude);
                info.setLatitude(latitude);
                info.setCountry(yelpInfo.getLocation().getCountry());
                info.setName(yelpInfo.getName());
                info.setRating(String.valueOf(yelpInfo.getRating()));
                info.setPhotoUrl(yelpInfo.getImage_url());

                YelpBusinessesInfo.Location location = yelpInfo.getLocation();
                String[] address = location.getDisplay_address();
                if (address.length == 2) {
                    info.setAddress(address[0] + " " + address[1]);
                } else {
                    info.setAddress("");
                }

                info.setPrice(yelpInfo.getPrice());
                info.setHotelUrl(yelpInfo.getUrl());
                info.setCurrencycode("");
                info.setDescEn("");
                info.setKeyword(keyword);
                infoListTemp.add(info);
            }

            Log.i(TAG, "infoListTemp count = " + infoListTemp.size());
        }
    }

    /**
     * Works like the Yelp version but for server points. Coordinates arrive as strings and must
     * parse as doubles, and the title holds only two fields, id and Cc1, so a tap on one of these
     * markers takes the detail-request branch with Cc1 as the country.
     */
    private void markerPoiPoint(List<LatlngList> list) {

        clearMarker();
        String title;
        for (LatlngList info : list) {
            double latitude = Double.parseDouble(info.getLatitude());
            double longitude = Double.parseDouble(info.getLongitude());

            title = info.getId() + "xinmosplit"
                    + info.getCc1();
            markerPoint(latitude, longitude, title);

        }
        mapboxMap.addMarker(new MarkerOptions()
                .position(new LatLng(destinationLatitude, destinationLongitude)));
    }

    /**
     * Adds one titled marker with the normal icon for the current keyword. The restaurant icon is
     * used whenever keyword is not hotel, gas or airport.
     */
    private void markerPoint(double latitude, double longitude, String title) {
        Log.i(TAG, "markerPoint latitude=" + latitude + " longitude=" + longitude);
        LatLng latLng = new LatLng(latitude, longitude);
        IconFactory iconFactory = IconFactory.getInstance(mContext);
        Icon icon = iconFactory.fromResource(R.drawable.home_restaurant_redian);
        if (keyword.equals("hotel")) {
            icon = iconFactory.fromResource(R.drawable.home_hotel_redian);
        } else if (keyword.equals("gas")) {
            icon = iconFactory.fromResource(R.drawable.home_gas_redian);
        } else if (keyword.equals("airport")) {
            icon = iconFactory.fromResource(R.drawable.home_air_redian);
        }
        Log.i(TAG, "title=" + title);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .title(title);
        mapboxMap.addMarker(markerOptions);

    }

    /**
     * Every tap moves the camera to the marker at a zoom of at least 13 and returns true, which
     * consumes the tap so the map's default info window does not open. The marker's title decides
     * what the card shows.
     */
    private void setMarkerClickListener() {

        mapboxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull Marker marker) {
                double latitude = marker.getPosition().getLatitude();
                double longitude = marker.getPosition().getLongitude();

                // currentZoom is only raised here, never lowered: 11 becomes 13, while 15 stays
                // 15.
                if (currentZoom < 13) {
                    currentZoom = 13;
                }

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude))
                        .zoom(currentZoom)
                        .build();

                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, null);

                String id;
                String country;
                String photoUrl;
                String name;
                String address;
                String price;
                String rating;
                String currencycode;


                String title = "";
                if (marker.getTitle() == null) {
                    title = "";
                } else {
                    title = marker.getTitle();
                }
                // Splitting an empty title yields one empty element, so the isEmpty check is what
                // sends untitled markers to the else branch.
                String data[] = title.split("xinmosplit");
                if (!title.isEmpty() && data.length >= 1) {
                    id = data[0];
                    if (data.length >= 2) {
                        country = data[1];
                    } else {
                        // A one-field title falls back to the stored countryCode.
                        country = countryCode;
                    }
                } else {
                    // Untitled markers are the location, destination and picked-suggestion
                    // markers. They show destinationName with no address, photo or rating, and the
                    // highlight does not change.
                    updateView("",
                            destinationName,
                            "",
                            "",
                            "",
                            "",latitude, longitude);
                    return true;
                }


                changeMarkerIcon(marker);
                Log.i(TAG, "id=" + id);
                Log.i(TAG, "country=" + country);
                // More than two fields means a Yelp title, which already holds everything the card
                // needs, so no request is sent. Two fields or fewer lead to a detail request to
                // the server.
                if (data.length > 2) {
                    photoUrl = data[2];
                    name = data[3];
                    address = data[4];
                    price = data[5];
                    rating = data[6];
                    // Yelp titles carry no currency, so the price is shown as it is.
                    currencycode = "";

                    mHotelInfo = new HotelInfo();
                    mHotelInfo.setId(id);
                    mHotelInfo.setLatitude(String.valueOf(latitude));
                    mHotelInfo.setLongitude(String.valueOf(longitude));
                    mHotelInfo.setPhotoUrl(photoUrl);
                    mHotelInfo.setName(name);
                    mHotelInfo.setAddress(address);
                    mHotelInfo.setPrice(price);
                    mHotelInfo.setRating(rating);
                    mHotelInfo.setCurrencycode(currencycode);
                    mHotelInfo.setKeyword(keyword);

                    updateView(photoUrl,
                            name,
                            address,
                            currencycode,
                            price,
                            rating, latitude, longitude);
                } else {
                    getPoiDetailInfo(id, latitude, longitude, country);
                }


                return true;
            }
        });
    }

    /**
     * Shows the bottom card for a place and makes that place the destination. It sets the
     * destination fields and the search text, loads the photo or a default image for the keyword,
     * sets price and rating, and starts an async distance request from the current position. The
     * search field is made non-focusable while the card is shown.
     */
    private void updateView(String photoUrl,
                            String name,
                            String address,
                            String currencycode,
                            String price,
                            String rating,
                            double latitude, double longitude) {

        // With no photo URL, the rating and the favorite button are hidden as well, so a place
        // without a photo cannot be saved from the card.
        if (photoUrl == null || photoUrl.isEmpty()) {
            ivPhoto.setVisibility(View.GONE);
            layoutRating.setVisibility(View.GONE);
            layoutCollectPoint.setVisibility(View.GONE);
        } else {
            ivPhoto.setVisibility(View.VISIBLE);
            layoutRating.setVisibility(View.VISIBLE);
            layoutCollectPoint.setVisibility(View.VISIBLE);
        }


        layoutSearchInput.setVisibility(View.VISIBLE);
        layoutSearch.setVisibility(View.GONE);
        layoutBottomInfo.setVisibility(View.VISIBLE);
        ivDirection.setVisibility(View.GONE);
        destinationLatitude = latitude;
        destinationLongitude = longitude;
        destinationName = name;
        autoCompleteView.setText(name);
        autoCompleteView.setFocusable(false);
        autoCompleteView.setFocusableInTouchMode(false);
        if (photoUrl != null && !photoUrl.isEmpty()) {
            Picasso.with(mContext).load(photoUrl).into(ivPhoto);
        } else {
            if (keyword.equals("gas")) {

                ivPhoto.setImageResource(R.drawable.gas_station_default);

            } else if (keyword.equals("airport")) {

                ivPhoto.setImageResource(R.drawable.airport_default);
            } else {

                ivPhoto.setImageResource(R.drawable.default_icon);
            }
        }
        tvName.setText(name);
        // Placeholder text until the route reply arrives; if the reply has no body or no route,
        // this text stays.
        tvDistance.setText("0.0km");
        String profile = "driving";
        Position origin = Position.fromCoordinates(currentLongitude, currentLatitude);
        Position destination = Position.fromCoordinates(destinationLongitude, destinationLatitude);
        getDistance(origin, destination, profile, new OnDistanceCallback() {
            @Override
            public void onDistance(double distance) {
                // -1 marks a failed request, and distances of 100 km or more are hidden too. For
                // example, 100000 m hides the text, while 99999 m shows as 100.00km.
                if (distance == -1 || distance >= 100000) {
                    tvDistance.setVisibility(View.GONE);
                } else {
                    tvDistance.setVisibility(View.VISIBLE);
                    tvDistance.setText(friendlyDistance(distance));
                }
            }
        });
        tvAddress.setText(address);

        // With a currency code, the price shows only when both are non-empty, with the code in
        // front: USD and 120 give USD120. Without a code, the bare price shows.
        if (currencycode == null || currencycode.isEmpty()) {
            if (price != null && !price.isEmpty()) {
                tvPrice.setText(price);
            } else {
                tvPrice.setText("");
            }

        } else {
            if (price != null && !price.isEmpty() && currencycode != null && !currencycode.isEmpty()) {
                tvPrice.setText(currencycode + price);
            } else {
                tvPrice.setText("");
            }

        }

        // The rating reaches the bar only when StringUtil.isDouble accepts it; otherwise the bar
        // is hidden.
        if (StringUtil.isDouble(rating)) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setStar(Float.parseFloat(rating));
        } else {
            ratingBar.setVisibility(View.GONE);
        }

    }


    /**
     * Values of 1000 m or more become kilometers with two decimals, so 2345.6 gives 2.35km.
     * Smaller values keep Java's default double text, so 850.0 gives 850.0m. String.format uses
     * the default locale, so some locales show a decimal comma.
     */
    private String friendlyDistance(double distance) {
        String s = null;
        if (distance >= 1000) {
            distance = distance / 1000;
            s = String.format("%.2fkm", distance);
        } else {
            s = distance + "m";
        }
        return s;
    }


    /**
     * Removes every marker on the map one by one, including the location marker and any
     * highlighted marker.
     */
    private void clearMarker() {
        for (Marker marker : mapboxMap.getMarkers()) {
            mapboxMap.removeMarker(marker);
        }
    }


    /**
     * Requests a route with a full overview for the given profile and reports the first route's
     * distance in meters; mDistance is updated before the callback runs. Each call replaces client
     * with the new request.
     */
    private void getDistance(Position origin, Position destination, String profile, final OnDistanceCallback callback) {

        client = new MapboxDirections.Builder<MapboxDirections.Builder>()
                .setOrigin(origin)
                .setDestination(destination)
                .setOverview("full")
                .setProfile(profile)
                .setAccessToken(Mapbox.getAccessToken())
                .build();

        client.enqueueCall(new Callback<com.mapbox.services.api.directions.v5.models.DirectionsResponse>() {
            @Override
            public void onResponse(Call<com.mapbox.services.api.directions.v5.models.DirectionsResponse> call,
                                   Response<com.mapbox.services.api.directions.v5.models.DirectionsResponse> response) {
                System.out.println(call.request().url().toString());

                // You can get the generic HTTP info about the response
                Log.d(TAG, "Response code: " + response.code());
                // A missing body or an empty route list returns without calling back, so the card
                // keeps its placeholder distance.
                if (response.body() == null) {
                    Log.e(TAG, "No routes found, make sure you set the right user and access token.");
                    return;
                } else if (response.body().getRoutes().size() < 1) {
                    Log.e(TAG, "No routes found");
                    return;
                }

                com.mapbox.services.api.directions.v5.models.DirectionsResponse body = response.body();

                Log.d(TAG, "body: " + body.getWaypoints());
                Log.d(TAG, "message: " + response.message());

                DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                // Print some info about the route
                Log.d(TAG, "Distance: " + currentRoute.getDistance());
                mDistance = currentRoute.getDistance();
                callback.onDistance(currentRoute.getDistance());

            }

            @Override
            public void onFailure(Call<com.mapbox.services.api.directions.v5.models.DirectionsResponse> call,
                                  Throwable throwable) {
                // A failure is shown as a toast, sent to Analytics as an Error event and reported
                // as -1, so the card hides the distance.
                String errorInfo = "MainActivity failed to get distance Error: " + throwable.getMessage();
                Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction(errorInfo)
                        .build());
                callback.onDistance(-1);
            }
        });
    }


    /**
     * Receives the route distance in meters, or -1 when the request failed.
     */
    private interface OnDistanceCallback {
        void onDistance(double distance);
    }

    /**
     * Geocodes free text limited to landmark points of interest and moves the camera to the first
     * hit at zoom 11, setting the destination fields; null or empty text does nothing. Unlike a
     * suggestion pick, no marker is added and the card is not shown.
     */
    private void searchAddress(final String searchValue) {
        if (searchValue != null && !searchValue.isEmpty()) {
            MapboxGeocoding mapboxGeocoding = new MapboxGeocoding.Builder<>()
                    .setGeocodingType("poi.landmark")
                    .setAccessToken(Mapbox.getAccessToken())
                    .setLocation(searchValue)
                    .build();
            mapboxGeocoding.enqueueCall(new Callback<GeocodingResponse>() {
                @Override
                public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                    // An HTTP error (e.g. a rate limit) has no body.
                    if (response.body() == null) {
                        Log.e(TAG, "onResponse: search failed with " + response.code());
                        return;
                    }
                    List<CarmenFeature> results = response.body().getFeatures();
                    if (results.size() > 0) {
                        Position position = results.get(0).asPosition();
                        destinationLatitude = position.getLatitude();
                        destinationLongitude = position.getLongitude();
                        destinationName = searchValue;
                        updateMap(position.getLatitude(), position.getLongitude(), 11);
                        // Refreshes countryCode from currentLatitude and currentLongitude, which
                        // this path does not move to the hit.
                        reverse(null);
                    } else {
                        Log.d(TAG, "onResponse: No result found");
                    }
                }

                @Override
                public void onFailure(Call<GeocodingResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Hides the keyboard and animates the camera to the point over 3000 ms; before the map is
     * ready, only the keyboard is hidden.
     */
    private void updateMap(double latitude, double longitude, double zoom) {
        ScreenUtil.hideOnScreenKeyboard(this);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(zoom)
                .build();

        if (mapboxMap != null) {
            mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, null);
        }

    }

    /**
     * Highlights every marker whose position equals the given coordinates exactly; when none
     * match, the previous highlight stays as it was.
     */
    private void changeMarkerIcon(double latitude, double longitude) {
        for (Marker marker : mapboxMap.getMarkers()) {
            LatLng position = marker.getPosition();
            if (position.getLatitude() == latitude && position.getLongitude() == longitude) {
                changeMarkerIcon(marker);
            }
        }
    }

    /**
     * Restores preMarker to the normal icon for the current keyword, then gives the new marker the
     * highlighted icon and remembers it; passing null only clears the highlight. When keyword
     * matches none of the listed keys, hotel icons are used here, while markerPoint uses the
     * restaurant icon.
     */
    private void changeMarkerIcon(Marker marker) {
        if (preMarker != null) {
            IconFactory iconFactory = IconFactory.getInstance(mContext);
            Icon icon = iconFactory.fromResource(R.drawable.home_hotel_redian);

            if (keyword.equals("restaurant")) {
                icon = iconFactory.fromResource(R.drawable.home_restaurant_redian);
            } else if (keyword.equals("gas")) {
                icon = iconFactory.fromResource(R.drawable.home_gas_redian);
            } else if (keyword.equals("airport")) {
                icon = iconFactory.fromResource(R.drawable.home_air_redian);
            }

            preMarker.setIcon(icon);
        }

        if (marker != null) {
            IconFactory iconFactory = IconFactory.getInstance(mContext);
            Icon icon = iconFactory.fromResource(R.drawable.home_hotel_redian_x);

            if (keyword.equals("restaurant")) {
                icon = iconFactory.fromResource(R.drawable.home_res_redian_x);
            } else if (keyword.equals("gas")) {
                icon = iconFactory.fromResource(R.drawable.home_gas_redian_x);
            } else if (keyword.equals("airport")) {
                icon = iconFactory.fromResource(R.drawable.home_air_redian_x);
            }

            marker.setIcon(icon);
        }

        preMarker = marker;

    }

    @Override
    public void onLoadMore() {
        // A load-more request from the list view fetches the next page of point details.
        getPoiInfoList();
    }

    /**
     * Back closes the open search bar or card while the map is showing and consumes the key; in
     * every other case the default back handling runs. Unlike layout_back, this keeps the
     * destination fields, mHotelInfo and the marker highlight.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (layoutSearchInput.getVisibility() == View.VISIBLE &&
                    mapView.getVisibility() == View.VISIBLE) {
                ScreenUtil.hideOnScreenKeyboard(this);
                autoCompleteView.setText("");
                layoutSearch.setVisibility(View.VISIBLE);
                layoutSearchInput.setVisibility(View.GONE);
                ivDirection.setVisibility(View.VISIBLE);
                layoutBottomInfo.setVisibility(View.GONE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


}
