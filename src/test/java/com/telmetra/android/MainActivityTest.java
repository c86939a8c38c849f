/*
 * Drives MainActivity under Robolectric through its map, category buttons, search, bottom card and
 * bridge calls. Each test builds the activity (the start helpers also grant location or point the
 * camera), then feeds location fixes, bridge calls and clicks. Because results arrive
 * asynchronously, a test waits for markers, texts, toasts or log lines before it asserts. The
 * activity field links the helpers, since click, text, visibility and markerView all read it.
 * Marker counts, names and prices depend on the places the POI server returns. tearDown
 * deactivates the location engine after every test.
 */
package com.telmetra.android;

import static com.telmetra.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.location.LostLocationEngine;
import com.mapbox.services.android.ui.geocoder.GeocoderAutoCompleteView;
import com.telmetra.android.db.CollectionDao;
import com.telmetra.android.model.HotelInfo;
import com.telmetra.android.widget.SharePopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test or start helper before click, text, visibility or markerView is used; all
     * four read it.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // Deactivates the engine that getLocationEngine hands out for the application, so a test
        // that left it connected does not affect the next one.
        LostLocationEngine.getLocationEngine(RuntimeEnvironment.getApplication()).deactivate();
    }

    /** Starts the screen, answers the permission request and gives a fix in Berlin. */
    private MapboxMap startInBerlin() {
        // Granting location before the activity is built lets its start-up see the permission.
        grantLocation();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission answer is delivered by hand with empty arrays, the same call
        // permissionAnswerOffersNewerVersion uses to set off the activity's follow-up work.
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        fix(BERLIN_LAT, BERLIN_LNG);
        // Waiting for country code "de" shows the Berlin fix has been handled, so the map can be
        // inspected.
        await(() -> "de".equals(field(activity, "countryCode")));
        return map(activity);
    }

    /** Starts the screen with the camera over the given point. */
    private MapboxMap startLookingAt(double latitude, double longitude) {
        // No location is granted here, so no fix moves the camera; lookAt sets it by hand before
        // categories or load-more ask for places near it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapboxMap map = map(activity);
        lookAt(map, latitude, longitude);
        return map;
    }

    private static void lookAt(MapboxMap map, double latitude, double longitude) {
        // A duration of 0 asks for an immediate move to zoom 11 over the point.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(11).build()), 0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs work the click posted to the main looper, so assertions see its effect.
        shadowOf(activity.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private View markerView(String titlePrefix) {
        for (View view : markerViews(activity)) {
            CharSequence title = view.getContentDescription();
            // An empty prefix matches only a view with no content description, such as the
            // untitled destination marker. Any other prefix matches the first view whose
            // description starts with it, in markerViews order.
            if (titlePrefix.isEmpty() ? title == null : title != null && title.toString().startsWith(titlePrefix)) {
                return view;
            }
        }
        // Throwing makes a bare markerView call an assertion that the marker exists.
        throw new AssertionError("no marker " + titlePrefix);
    }

    @Test
    public void startShowsMapButtonsAndSearchBar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.mapView));
        assertEquals(View.VISIBLE, visibility(R.id.layout_search));
        assertEquals(View.VISIBLE, visibility(R.id.btn_poi_hotel));
        assertEquals(View.GONE, visibility(R.id.layout_bottom_info));
        // Storage permission is requested at start even though location was never granted.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void permissionAnswerOffersNewerVersion() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 1.1", shadowOf(dialog).getTitle().toString());
        // The positive button starts an activity whose data is the download address of the offered
        // version.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://api.poiserver.example/app/telmetra-1.1.apk", download.getDataString());
        // location was not granted, so it does not start
        assertFalse(LostLocationEngine.getLocationEngine(activity).isConnected());
    }

    @Test
    public void grantedStartLocatesBeforeTheMapIsReadyAndStopsAtDestroy() {
        // With both permissions granted up front, create alone is expected to start location
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        fix(BERLIN_LAT, BERLIN_LNG);
        // The first fix is awaited between create and start: only currentLatitude needs to change
        // while the activity is not yet visible.
        await(() -> (double) field(activity, "currentLatitude") == BERLIN_LAT);
        controller.start().resume().visible();
        fix(BERLIN_LAT, BERLIN_LNG);
        // The country code is awaited after a second fix, sent once the activity is visible.
        await(() -> "de".equals(field(activity, "countryCode")));
        // Runs the full teardown through the controller so onDestroy runs before the engine is
        // checked.
        controller.pause().stop().destroy();
        assertFalse(LostLocationEngine.getLocationEngine(activity).isConnected());
    }

    @Test
    public void locationFixMovesCameraAndLocationButtonRecentres() {
        MapboxMap map = startInBerlin();
        assertEquals(BERLIN_LAT, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(1, map.getMarkers().size());

        // Moves the camera away from Berlin so the recentre is visible as a change.
        lookAt(map, 48.85, 2.35);
        click(R.id.iv_location);
        fix(BERLIN_LAT, BERLIN_LNG + 0.01);
        // Exact equality works because the second fix keeps the Berlin latitude and shifts only
        // the longitude by 0.01.
        await(() -> map.getCameraPosition().target.getLatitude() == BERLIN_LAT);
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void hotelButtonDrawsServerMarkersAndSecondTapTurnsItOff() {
        MapboxMap map = startInBerlin();
        click(R.id.btn_poi_hotel);
        // three Berlin hotels and the untitled destination marker
        await(() -> map.getMarkers().size() == 4);
        // Asserts that a server marker with this title prefix exists.
        markerView("102xinmosplitde");
        click(R.id.btn_poi_hotel);
        // The second tap clears every marker, the destination marker included.
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void unknownCountryIsLookedUpBeforeTheList() {
        MapboxMap map = startLookingAt(48.86, 2.34);
        // The fields are name, latitude, longitude, zoom and country code; the empty last field
        // leaves the country unknown, so the gas request must first find it from the camera
        // position.
        activity.receivelocation(new String[]{"Paris", "48.86", "2.34", "11", ""});
        click(R.id.btn_poi_gas);
        await(() -> map.getMarkers().size() == 4);
        assertEquals("fr", field(activity, "countryCode"));
    }

    @Test
    public void emptyCategoryShowsNoData() {
        startLookingAt(39.0, -98.0);
        // Country "us" is given, so no lookup runs and the airport list comes back empty.
        activity.receivelocation(new String[]{"Kansas", "39.0", "-98.0", "11", "us"});
        click(R.id.btn_poi_airport);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverMarkerTapFetchesDetailsAndDistance() {
        MapboxMap map = startInBerlin();
        click(R.id.btn_poi_hotel);
        await(() -> map.getMarkers().size() == 4);
        markerView("102xinmosplit").performClick();
        await(() -> text(R.id.tv_name).equals("Hotel Alexanderplatz"));
        assertEquals("EUR110", text(R.id.tv_price));
        assertEquals(View.VISIBLE, visibility(R.id.layout_bottom_info));
        // The distance starts as "0.0km" and changes once its own request answers.
        await(() -> !text(R.id.tv_distance).equals("0.0km"));
        // Accepts metres, or kilometres with two decimals and either separator, since the decimal
        // mark follows the locale.
        assertTrue(text(R.id.tv_distance).matches("[\\d.]+m|\\d+[.,]\\d\\dkm"));
    }

    @Test
    public void restaurantButtonDrawsYelpMarkersWhoseTapFillsTheCard() {
        MapboxMap map = startInBerlin();
        click(R.id.btn_poi_restaurant);
        // the nine restaurants of the data (limit 10) and the untitled destination marker
        await(() -> map.getMarkers().size() == 10);
        // No await is needed because a tap on a fetched marker fills the card from data already
        // held.
        markerView("yelp-202").performClick();
        assertEquals("Spree Bistro", text(R.id.tv_name));
        assertEquals("$$", text(R.id.tv_price));
        assertEquals("Rathausstraße 5 10178 Berlin", text(R.id.tv_address));

        // Tapping the untitled destination marker hides the photo.
        markerView("").performClick();
        assertEquals(View.GONE, visibility(R.id.iv_photo));

        // turning the category off forgets the selection while the card stays
        markerView("yelp-202").performClick();
        click(R.id.btn_poi_restaurant);
        click(R.id.layout_collect_point);
        // Nothing is saved, so the collect button no longer sees a selection after the category
        // was switched off.
        assertTrue(new CollectionDao(activity).queryData("restaurant").isEmpty());
    }

    @Test
    public void pickingAnAutocompleteFeatureShowsCardMarkerAndCamera() {
        MapboxMap map = startInBerlin();
        click(R.id.layout_search);
        assertEquals(View.VISIBLE, visibility(R.id.layout_search_input));
        GeocoderAutoCompleteView search = activity.findViewById(R.id.cv_search);
        search.setText("Adlon");
        await(() -> search.getAdapter().getCount() > 0);
        // Calls the listener directly with position 0 and null parent and view, so the first
        // suggestion is picked without a drop-down being shown.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Hotel Adlon", text(R.id.tv_name));
        assertEquals(52.5163, map.getCameraPosition().target.getLatitude(), 1e-9);
        // After the pick the map holds exactly one marker.
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void keyboardSearchMovesTheCamera() {
        MapboxMap map = startInBerlin();
        TextView search = activity.findViewById(R.id.cv_search);
        search.setText("Orly");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> map.getCameraPosition().target.getLatitude() == 48.7262);

        // the geocoder refuses a query of more than 20 words
        ((GeocoderAutoCompleteView) search).setText(String.join(" ", Collections.nCopies(21, "Orly")), false);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.contains("422")));
        // The refused search leaves the camera where the previous search put it.
        assertEquals(48.7262, map.getCameraPosition().target.getLatitude(), 1e-9);
    }

    @Test
    public void bottomCardActions() {
        MapboxMap map = startInBerlin();
        click(R.id.btn_poi_restaurant);
        await(() -> map.getMarkers().size() == 10);
        markerView("yelp-201").performClick();

        click(R.id.layout_collect_point);
        assertEquals(activity.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
        // The favourite is stored under the keyword of the active category.
        List<HotelInfo> saved = new CollectionDao(activity).queryData("restaurant");
        assertEquals("Curry Eck", saved.get(0).getName());

        click(R.id.layout_go_here);
        Intent goHere = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrectionsActivity.class.getName(), goHere.getComponent().getClassName());
        assertEquals(52.5074, goHere.getDoubleExtra("destination_latitude", 0), 1e-9);
        assertEquals("Curry Eck", goHere.getStringExtra("poi_name"));
        // The map's current style travels along, so the directions screen can draw the same style.
        assertEquals(MapboxMap.DEFAULT_STYLE, goHere.getStringExtra("styleUrl"));

        click(R.id.layout_bottom_info);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("yelp-201", detail.getStringExtra("poi_id"));
        assertEquals("restaurant", detail.getStringExtra("poi_keyword"));

        click(R.id.layout_download);
        assertEquals("download", ShadowToast.getTextOfLatestToast());
        // The navigation click is checked only for running without an exception.
        click(R.id.layout_navigation);

        click(R.id.layout_back);
        assertEquals(View.GONE, visibility(R.id.layout_bottom_info));
        assertEquals(View.VISIBLE, visibility(R.id.layout_search));
        // Back clears the selected place along with hiding the card.
        assertNull(field(activity, "mHotelInfo"));
    }

    @Test
    public void styleButtonsSwitchBetweenStreetAndSatellite() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapboxMap map = map(activity);
        click(R.id.iv_change_map);
        assertEquals(View.VISIBLE, visibility(R.id.layout_change_map));
        click(R.id.layout_map_3d);
        assertEquals("mapbox://styles/mapbox/satellite-streets-v10", map.getStyleUrl());
        // Choosing a style also closes the style chooser.
        assertEquals(View.GONE, visibility(R.id.layout_change_map));
        click(R.id.layout_map_2d);
        assertEquals("mapbox://styles/styleowner/cjbep86lr93ai2sqnbvntjlwj", map.getStyleUrl());
    }

    @Test
    public void moreAndDirectionButtonsOpenTheirScreens() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.iv_more);
        assertEquals(MoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.iv_direction);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrectionsActivity.class.getName(), directions.getComponent().getClassName());
        // Opened from the top bar, the directions screen gets no destination.
        assertFalse(directions.hasExtra("destination_latitude"));
    }

    @Test
    public void backKeyCollapsesTheOpenSearchBar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.layout_search);
        // True means the back key was consumed while the search input was open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, visibility(R.id.layout_search_input));
        assertEquals(View.VISIBLE, visibility(R.id.layout_search));
    }

    @Test
    public void bridgeCallsSetLocationAndSelection() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.receivelocation(new String[]{"Alexanderplatz", "52.52", "13.41", "14", "de"});
        assertEquals(52.52, (double) field(activity, "currentLatitude"), 1e-9);
        assertEquals(14.0, (double) field(activity, "currentZoom"), 1e-9);
        assertEquals("de", field(activity, "countryCode"));
        // a non-numeric zoom leaves everything as it was
        activity.receivelocation(new String[]{"Elsewhere", "1", "2", "far", "fr"});
        // Latitude "1" alone would parse, so its old value still holding shows nothing from the
        // call is applied when the zoom fails to parse.
        assertEquals(52.52, (double) field(activity, "currentLatitude"), 1e-9);
        assertEquals("de", field(activity, "countryCode"));

        // The list holds one place whose coordinates are given as strings.
        activity.receivelocationInfo("gas", "[{\"id\":\"301\",\"latitude\":\"52.525\",\"longitude\":\"13.37\","
                + "\"name\":\"Tankstelle Mitte\",\"description\":\"Invalidenstraße 60\"}]");
        // The selection is applied by posted work, so the looper is run before reading it.
        shadowOf(activity.getMainLooper()).idle();
        HotelInfo selection = field(activity, "mHotelInfo");
        assertEquals("Tankstelle Mitte", selection.getName());
        assertEquals("Invalidenstraße 60", selection.getAddress());
        assertEquals("gas", field(activity, "keyword"));
    }

    @Test
    public void loadMoreAsksForTheNextPage() {
        startLookingAt(40.75, -73.98);
        // the device locale's country (US) picks the page's places
        activity.onLoadMore();
        // After onLoadMore the page counter moves to 2.
        await(() -> (int) field(activity, "page") == 2);
    }

    @Test
    public void shareItemsToast() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The share popup exists from start-up and is read from the activity by reflection.
        SharePopupWindow share = field(activity, "mPop");
        share.getContentView().findViewById(R.id.layout_share_google).performClick();
        assertEquals("分享到Google", ShadowToast.getTextOfLatestToast());
    }
}
