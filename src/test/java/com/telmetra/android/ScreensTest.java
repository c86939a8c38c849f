/*
 * Tests the More, settings, favourites and detail screens and the place list rows, each through
 * its own activity under Robolectric. place() builds favourites and list rows that differ only in
 * id, name and keyword. next() and started() read the intent a click launched. Some tests seed
 * CollectionDao before the screen starts and check its contents after deletes and saves.
 * Network-backed results, such as detail fields, analytics hits and photos, are waited for with
 * await.
 */
package com.telmetra.android;

import static com.telmetra.android.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetra.android.adapter.PoiListviewAdapter;
import com.telmetra.android.db.CollectionDao;
import com.telmetra.android.fragment.CollectionHotelFragment;
import com.telmetra.android.model.HotelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The More, settings, favourites and detail screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Every fixture shares the same position, country "de", price "99" in "EUR" and rating "4";
     * the list row shows this price as "EUR99".
     */
    private static HotelInfo place(String id, String name, String keyword) {
        HotelInfo info = new HotelInfo();
        info.setId(id);
        info.setName(name);
        info.setKeyword(keyword);
        info.setLatitude("52.5");
        info.setLongitude("13.4");
        info.setCountry("de");
        info.setPrice("99");
        info.setCurrencycode("EUR");
        info.setRating("4");
        return info;
    }

    /**
     * Returns null when nothing was started, in which case started() throws NullPointerException.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    @Test
    public void moreScreenRows() {
        MoreActivity activity = Robolectric.setupActivity(MoreActivity.class);
        activity.findViewById(R.id.layout_collection).performClick();
        assertEquals(FavoriteActivity.class.getName(), started(activity));
        activity.findViewById(R.id.layout_setting).performClick();
        assertEquals(SetupActivity.class.getName(), started(activity));
        activity.findViewById(R.id.layout_offline_map).performClick();
        assertEquals(activity.getString(R.string.common_soon), ShadowToast.getTextOfLatestToast());
        // The offline map row only shows a toast and starts nothing.
        assertEquals(null, next(activity));
        activity.findViewById(R.id.layout_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        SetupActivity activity = Robolectric.setupActivity(SetupActivity.class);
        // The file sits in a subfolder, so the empty listing afterwards shows nested folders are
        // removed too.
        File cached = new File(activity.getCacheDir(), "tiles/1.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        activity.findViewById(R.id.layout_cache).performClick();
        assertEquals(0, activity.getCacheDir().listFiles().length);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scans the log lines under tag GAv4 for a hit-delivery line that contains every given part,
     * for example "t=event" and "ea=Clear Cache".
     */
    private static boolean hitLogged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("Hit delivery requested") && Arrays.stream(parts).allMatch(item.msg::contains)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screenViewsAndActionsReachAnalytics() {
        // the permissions Android grants at install, without which the tracker stays off
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // Makes Log.isLoggable report the tag as loggable at verbose level, so the hit lines are
        // written and reach ShadowLog.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        SetupActivity activity = Robolectric.setupActivity(SetupActivity.class);
        activity.findViewById(R.id.layout_cache).performClick();
        await(() -> hitLogged("t=screenview", "cd=SetupActivity"));
        await(() -> hitLogged("t=event", "ea=Clear Cache"));
    }

    @Test
    public void favouritesTabsEditDeleteAndOpen() {
        // The More screen only supplies a context for the DAO; the rows are stored before
        // FavoriteActivity starts so its tabs load them.
        Activity context = Robolectric.setupActivity(MoreActivity.class);
        CollectionDao dao = new CollectionDao(context);
        for (HotelInfo info : Arrays.asList(place("101", "Adlon", "hotel"), place("102", "Alex", "hotel"),
                place("103", "Spree", "hotel"), place("301", "Mitte", "gas"))) {
            dao.insertData(info);
        }
        FavoriteActivity activity = Robolectric.setupActivity(FavoriteActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tl_collection);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Airport", tabs.getTabAt(3).getText());
        CollectionHotelFragment hotels = field(activity, "hotelFragment");
        ListView list = hotels.getView().findViewById(R.id.lv_collection);
        Button delete = hotels.getView().findViewById(R.id.btn_delete);
        // Only the three hotel rows are listed; the gas row belongs to another tab.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, delete.getVisibility());

        // outside edit mode a row opens the detail screen
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = next(activity);
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("poi_id"));
        assertEquals("hotel", detail.getStringExtra("poi_keyword"));

        Button edit = activity.findViewById(R.id.btn_edit);
        edit.performClick();
        assertEquals("Finish", edit.getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_check).getVisibility());
        // Checks row 0 (Adlon) through its check box.
        first.findViewById(R.id.layout_check).performClick();
        // a checked row drawn again keeps its check
        ImageView check = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_check_icon);
        assertEquals(R.drawable.home_more_gouxuan, shadowOf(check.getDrawable()).getCreatedFromResId());
        // In edit mode a tap on the whole row checks it too: row 2 (Spree) is checked, so delete
        // leaves only Alex.
        list.getAdapter().getView(2, null, list).performClick();
        delete.performClick();

        List<HotelInfo> left = dao.queryData("hotel");
        assertEquals(1, left.size());
        assertEquals("Alex", left.get(0).getName());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, dao.queryData("gas").size());

        // Finish on another tab ends the delete mode of the tab that started it too
        tabs.getTabAt(2).select();
        edit.performClick();
        assertEquals("Edit", edit.getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.layout_check).getVisibility());
    }

    @Test
    public void poiDetailFetchesNumericIdAndSavesAndRoutes() {
        Intent intent = new Intent().putExtra("poi_id", "101").putExtra("poi_keyword", "hotel")
                .putExtra("poi_lat", "52.5163").putExtra("poi_lng", "13.38").putExtra("poi_country", "de");
        PoiDetailActivity activity = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        // A numeric id makes the screen fetch the place from the server.
        await(() -> name.getText().toString().equals("Hotel Adlon"));
        assertEquals("EUR320", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
        // The rating is shown as a row of star characters in a TextView.
        assertEquals("\u2605\u2605\u2605\u2605\u2605", ((TextView) activity.findViewById(R.id.ratingbar)).getText().toString());

        activity.findViewById(R.id.layout_collect_point).performClick();
        assertEquals(activity.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Hotel Adlon", new CollectionDao(activity).queryData("hotel").get(0).getName());

        activity.findViewById(R.id.layout_go_here).performClick();
        Intent goHere = next(activity);
        assertEquals(DrectionsActivity.class.getName(), goHere.getComponent().getClassName());
        assertEquals(52.5163, goHere.getDoubleExtra("destination_latitude", 0), 1e-4);
        assertEquals("Hotel Adlon", goHere.getStringExtra("poi_name"));
    }

    @Test
    public void poiDetailFillsFromExtrasForOtherIds() {
        Intent intent = new Intent().putExtra("poi_id", "yelp-202").putExtra("poi_keyword", "restaurant")
                .putExtra("poi_lat", "52.52").putExtra("poi_lng", "13.405").putExtra("poi_name", "Spree Bistro")
                .putExtra("poi_price", "$$").putExtra("poi_rating", "abc").putExtra("poi_distance", 1534.0);
        PoiDetailActivity activity = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
        assertEquals("Spree Bistro", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // The distance extra is in metres: 1534.0 is divided by 1000 and shown with two decimals
        // as "1.53km".
        assertEquals("1.53km", ((TextView) activity.findViewById(R.id.tv_distance)).getText().toString());
        // a price without its currency code is not shown, nor is a rating that is no number
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ratingbar).getVisibility());
        activity.findViewById(R.id.layout_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void poiListRowOpensTheDetailScreen() {
        Activity activity = Robolectric.setupActivity(MoreActivity.class);
        ListView parent = new ListView(activity);
        HotelInfo photographed = place("201", "Curry Eck", "restaurant");
        photographed.setPhotoUrl("http://api.poiserver.example/photo/201.png");
        PoiListviewAdapter adapter = new PoiListviewAdapter(activity,
                Arrays.asList(photographed, place("203", "Kitchen", "restaurant")));
        View row = adapter.getView(0, null, parent);
        ImageView icon = row.findViewById(R.id.iv_icon);
        // Picasso hands on what it loaded in batches, 200 ms apart on the paused clock
        await(() -> {
            SystemClock.sleep(250);
            return icon.getDrawable() instanceof BitmapDrawable
                    && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.default_icon;
        });
        // the recycled row of a place without a photo shows no earlier photo
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals(R.drawable.default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("EUR99", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        // The recycled row now holds the second place, so the click opens place 203, which has no
        // distance and so sends no distance extra.
        row.performClick();
        Intent detail = next(activity);
        assertEquals("203", detail.getStringExtra("poi_id"));
        assertEquals("de", detail.getStringExtra("poi_country"));
        assertFalse(detail.hasExtra("poi_distance"));
    }
}
