/*
 * Runs the activities with every request failing and checks how each screen reports the failure.
 * Each test starts a screen, sets off a request and waits for a toast or a log line. The shared
 * helper expects the network error text to be the latest toast, and tearDown deactivates the
 * location engine after every test.
 */
package com.telmetra.android;

import static com.telmetra.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mapbox.services.android.location.LostLocationEngine;
import com.telmetra.android.db.CollectionDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with no host name resolving (pom.xml's "offline" execution): every request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkOfflineTest {

    @After
    public void tearDown() {
        LostLocationEngine.getLocationEngine(RuntimeEnvironment.getApplication()).deactivate();
    }

    /**
     * Waits until any toast has shown, then requires it to be the network error text, so an
     * earlier unrelated toast would fail the check.
     */
    private static void awaitNetworkErrorToast() {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryListFailureToasts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The country code is given, so the hotel tap goes straight to the list request.
        activity.receivelocation(new String[]{"Berlin", "52.52", "13.405", "11", "de"});
        activity.findViewById(R.id.btn_poi_hotel).performClick();
        awaitNetworkErrorToast();
    }

    @Test
    public void failedUpdateCheckShowsNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        // The failure of the update check is only logged under AppUpdateUtil, and no dialog opens.
        await(() -> !ShadowLog.getLogsForTag("AppUpdateUtil").isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void poiDetailFailureToasts() {
        Intent intent = new Intent().putExtra("poi_id", "101").putExtra("poi_keyword", "hotel")
                .putExtra("poi_lat", "52.5163").putExtra("poi_lng", "13.38").putExtra("poi_country", "de");
        PoiDetailActivity activity = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
        awaitNetworkErrorToast();
        // with no place to act on, favourite and go here do nothing
        activity.findViewById(R.id.layout_collect_point).performClick();
        activity.findViewById(R.id.layout_go_here).performClick();
        // The latest toast is still the network error, so neither tap raised a toast of its own.
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(new CollectionDao(activity).queryData("hotel").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void routeFailureToasts() {
        // Reuses the directions test's start helper; its route request fails and raises the toast.
        DrectionsActivityTest.startTo(52.5163, 13.38);
        awaitNetworkErrorToast();
    }
}
