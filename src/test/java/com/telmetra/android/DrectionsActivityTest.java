/*
 * Robolectric tests of DrectionsActivity. They cover a route listed from a device position, a
 * screen without a destination, a refused route shown as a toast, and the adapter's icon and label
 * for each instruction. startTo builds the activity with a destination and then supplies a
 * position. The route reply arrives asynchronously, so the tests wait for it.
 */
package com.telmetra.android;

import static com.telmetra.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mapbox.services.android.location.LostLocationEngine;
import com.telmetra.android.adapter.DrectionsAdapter;
import com.telmetra.android.model.DrectionsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrectionsActivityTest {

    @After
    public void tearDown() {
        // Deactivates the location engine after each test.
        LostLocationEngine.getLocationEngine(RuntimeEnvironment.getApplication()).deactivate();
    }

    /**
     * grantLocation is called before the activity is built. fix is called only after setup, so
     * onCreate has already registered the listener when the position is supplied.
     */
    static DrectionsActivity startTo(double latitude, double longitude) {
        grantLocation();
        Intent intent = new Intent().putExtra("styleUrl", "mapbox://styles/mapbox/satellite-streets-v10")
                .putExtra("destination_latitude", latitude).putExtra("destination_longitude", longitude)
                .putExtra("poi_name", "Hotel Adlon");
        DrectionsActivity activity = Robolectric.buildActivity(DrectionsActivity.class, intent).setup().get();
        fix(BERLIN_LAT, BERLIN_LNG);
        return activity;
    }

    private static String row(ListAdapter adapter, int position, ListView parent) {
        // Builds a fresh row with no view to reuse and reads its instruction text.
        return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.tv_drections)).getText().toString();
    }

    private static int icon(ListAdapter adapter, int position, ListView parent) {
        ImageView icon = adapter.getView(position, null, parent).findViewById(R.id.iv_icon);
        // The Robolectric shadow reports which drawable resource the icon was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goHereListsTheRouteFromTheDeviceLocation() {
        DrectionsActivity activity = startTo(52.5163, 13.38);
        assertEquals("mapbox://styles/mapbox/satellite-streets-v10", map(activity).getStyleUrl());
        ListView list = activity.findViewById(R.id.lv_drections);
        // The list fills only after the route's Handler runs, so the test waits for the three
        // rows.
        await(() -> list.getAdapter().getCount() == 3);
        // south, then west: heading south, west lies to the right
        assertEquals("Losfahren nach Süden 0.26mi 0min", row(list.getAdapter(), 0, list));
        assertEquals("Rechts abbiegen 1.05mi 2min", row(list.getAdapter(), 1, list));
        assertEquals(R.drawable.icon_turn_right, icon(list.getAdapter(), 1, list));
        assertEquals("Ziel erreicht", row(list.getAdapter(), 2, list));
        // One marker, added in onMapReady because a destination was given.
        assertEquals(1, map(activity).getMarkers().size());
        activity.findViewById(R.id.layout_back).performClick();
        // A click on the back area calls finish.
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void withoutDestinationTheListStaysEmpty() {
        // Without destination extras, there is no location engine, no route request and no marker.
        DrectionsActivity activity = Robolectric.buildActivity(DrectionsActivity.class,
                new Intent().putExtra("styleUrl", "mapbox://styles/mapbox/streets-v10")).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_drections)).getAdapter().getCount());
        assertEquals(0, map(activity).getMarkers().size());
    }

    @Test
    public void aRouteTheServerRefusesToasts() {
        // The server refuses this point. Its reply reaches the SERVER_ERROR branch, which toasts
        // the raw body.
        startTo(0.5, -30.0);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("{\"message\":\"Cannot find point 0.5,-30.0\"}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adapterPicksTheIconFromTheInstruction() {
        // texts[i] is expected to give icons[i]. The test expects "Scharf Rechts abbiegen", with a
        // capital R, to give the plain turn-right icon.
        String[] texts = {"Losfahren", "Links abbiegen", "Rechts abbiegen", "Links halten", "Rechts halten",
                "Scharf links abbiegen", "Scharf Rechts abbiegen", "Leicht links abbiegen",
                "Leicht rechts abbiegen", "Geradeaus", "Ziel erreicht"};
        int[] icons = {R.drawable.derection_qidian, R.drawable.icon_turn_left, R.drawable.icon_turn_right,
                R.drawable.icon_keep_left, R.drawable.icon_keep_right, R.drawable.icon_turn_sharp_left,
                R.drawable.icon_turn_right, R.drawable.icon_turn_slight_left, R.drawable.icon_turn_slight_right,
                R.drawable.icon_point_start, R.drawable.derection_zhongdian};
        // A comma goes before every element except the first, because after "[" the length is
        // still 1. The result is "[{"text":"Losfahren","distance":1609,"time":90000},…]".
        StringBuilder json = new StringBuilder("[");
        for (String text : texts) {
            json.append(json.length() > 1 ? "," : "").append("{\"text\":\"").append(text)
                    .append("\",\"distance\":1609,\"time\":90000}");
        }
        List<DrectionsInfo.Instruction> instructions = Arrays.asList(
                new Gson().fromJson(json + "]", DrectionsInfo.Instruction[].class));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        DrectionsAdapter adapter = new DrectionsAdapter(RuntimeEnvironment.getApplication(), instructions);
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], icons[i], icon(adapter, i, parent));
        }
        // 1609 m is 1.00 mi, since a mile is 1609.344 m. 90000 ms is 1.5 minutes, which is
        // expected to show as 1min.
        assertEquals("Losfahren 1.00mi 1min", row(adapter, 0, parent));
        // The last instruction is expected as its text alone, with no distance or time.
        assertEquals("Ziel erreicht", row(adapter, texts.length - 1, parent));
    }
}
