package com.telmetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMapButtonsAndSearchBar() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_poi_hotel).getVisibility());
    }
}
