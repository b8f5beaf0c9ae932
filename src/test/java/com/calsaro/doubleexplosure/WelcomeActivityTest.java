/*
 * Checks the welcome screen and the screens it leads to. It covers the grid of apps fetched from
 * the publisher's web service and that list's six-hour cache in PrefStore. It also covers the
 * store, rate, share and privacy-policy actions, the storage-permission answers, the one-time
 * install registration and the exit screen. Network results are awaited with waitUntil, and
 * offline cases come from clearing the active network in Robolectric's ConnectivityManager shadow.
 * The expected names, links and logged registrations depend on the service answering at
 * AppConfig's host and on the registrations.log system property naming the file it appends POSTs
 * to.
 */
package com.calsaro.doubleexplosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calsaro.doubleexplosure.Activity.BackActivity;
import com.calsaro.doubleexplosure.Activity.WebActivity;
import com.calsaro.doubleexplosure.Activity.WelcomeActivity;
import com.calsaro.doubleexplosure.data.PrefStore;
import com.calsaro.doubleexplosure.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomeActivityTest extends TestSupport {

    /**
     * The account link the welcome screen is expected to put into AppConfig.accountLink once the
     * served data has loaded.
     */
    private static final String SERVED_ACCOUNT = "market://search?q=pub:Example+Studio";

    private static WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static GridView grid(Activity activity, int id) {
        return (GridView) activity.findViewById(id);
    }

    /**
     * Reads each cell's second child as a TextView and joins the texts with ';', so a grid holding
     * A and B gives "A;B;". A grid with no adapter gives the empty string. getView with a null
     * convertView builds new cells rather than reading the ones on screen.
     */
    private static String names(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            names.append(((android.widget.TextView) ((android.view.ViewGroup) cell).getChildAt(1)).getText()).append(';');
        }
        return names.toString();
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app's connectivity check sees a null active network as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static Intent nextStarted(Activity activity) {
        // Removes and returns the oldest started intent not yet read, so each call consumes one
        // start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startFillsTheGridWithTheServedAppsAndTheirLinks() throws Exception {
        final WelcomeActivity activity = start();
        // Reading names before the adapter is set would give an empty string, so the test first
        // waits for the adapter.
        waitUntil(() -> grid(activity, R.id.grid_More_Apps).getAdapter() != null);
        assertEquals("Photo Frames;Collage Maker;Blur Editor;", names(grid(activity, R.id.grid_More_Apps)));
        assertEquals(SERVED_ACCOUNT, AppConfig.accountLink);
        assertEquals("http://apps.example/webix/images/banner.gif", AppConfig.bannerAdUrl);
        // Each icon arrives from the service through Glide.
        final View icon = ((android.view.ViewGroup) grid(activity, R.id.grid_More_Apps).getChildAt(0)).getChildAt(0);
        waitUntil(() -> ((android.widget.ImageView) icon).getDrawable() != null);

        // A tap on an entry opens that app's link.
        grid(activity, R.id.grid_More_Apps).performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.collage", nextStarted(activity).getDataString());
    }

    @Test
    public void splashDataIsCachedForSixHours() throws Exception {
        PrefStore prefs = PrefStore.getInstance(RuntimeEnvironment.getApplication());
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Seeds the cache with a one-app list and a fetch time five hours ago, inside the six-hour
        // window, so the next start must use the cache and not the network.
        prefs.putString("splash1_json", "{\"data\":[{\"application_name\":\"Cached\","
                + "\"application_link\":\"market://details?id=cached\",\"icon\":\"app1.png\"}]}");
        // The fetch time is stored as text in the dd-MM-yyyy HH:mm:ss form, and 5 * 3600_000 ms is
        // five hours.
        prefs.putString("time_of_get_app_splash", format.format(new Date(System.currentTimeMillis() - 5 * 3600_000L)));
        final WelcomeActivity fresh = start();
        waitUntil(() -> grid(fresh, R.id.grid_More_Apps).getAdapter() != null);
        assertEquals("Cached;", names(grid(fresh, R.id.grid_More_Apps)));

        // Seven hours ago is past the six-hour window, so a new start must fetch again and replace
        // the cached list with the served one.
        prefs.putString("time_of_get_app_splash", format.format(new Date(System.currentTimeMillis() - 7 * 3600_000L)));
        final WelcomeActivity stale = start();
        waitUntil(() -> names(grid(stale, R.id.grid_More_Apps)).startsWith("Photo Frames"));
    }

    @Test
    public void moreButtonAndMenuMoreOpenTheAccountLink() {
        WelcomeActivity activity = start();
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(AppConfig.accountLink, nextStarted(activity).getDataString());
        // Calling onOptionsItemSelected with a RoboMenuItem tests the menu path without inflating
        // a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.more));
        assertEquals(AppConfig.accountLink, nextStarted(activity).getDataString());

        // Without a store app the button says so; offline the menu item says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        // Offline, the menu item must show the connection toast instead of starting anything.
        goOffline();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.more));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRateOpensThisAppsStorePage() {
        WelcomeActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        // The rate link is built from this app's own package name.
        assertEquals("market://details?id=com.calsaro.doubleexplosure", nextStarted(activity).getDataString());
    }

    @Test
    public void menuShareAsksForStorageThenSharesTheBanner() {
        MediaProvider.install();
        WelcomeActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Without the permission, the share item requests it with code 4. Robolectric records that
        // request as a started intent with the permission-request action, which the next line
        // consumes.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(activity).getAction());

        // Granting the permission in the shadow and then replaying the result with code 4 plays
        // out a user's approval. The app must then open a chooser around an ACTION_SEND that
        // carries the share text and an image stream.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppConfig.shareText, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void aCancelledOrForeverDeniedStorageRequestIsNotAskedAgain() {
        WelcomeActivity activity = start();
        // Empty permission and result arrays are what a cancelled request delivers. For both codes
        // the app must not ask again.
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        activity.onRequestPermissionsResult(4, new String[0], new int[0]);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // shouldShowRequestPermissionRationale is false by default here, so this denial counts as
        // permanent and no new request is recorded.
        activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        // A plain denial asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void menuPrivacyPolicyShowsThePolicyPage() {
        WelcomeActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.privacy_policy));
        Intent intent = nextStarted(activity);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Building WebActivity from the started intent shows that it loads AppConfig.privacyLink
        // into the WebView that serves as its content view.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(AppConfig.privacyLink, shadowOf((WebView) shadowOf(web).getContentView()).getLastLoadedUrl());

        goOffline();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.privacy_policy));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartRegistersOnceWithTheService() throws Exception {
        // The service appends one line per POST, made of the request path, a space and the form
        // body.
        final java.nio.file.Path log = Paths.get(System.getProperty("registrations.log"));
        // The sleep lets any registration from an earlier test land before the count is taken, so
        // that one is not mistaken for this test's.
        Thread.sleep(500);
        final long before = Files.exists(log) ? Files.readAllLines(log).size() : 0;
        start();
        waitUntil(() -> Files.exists(log) && Files.readAllLines(log).size() == before + 1);
        // The new line sits at index before and must end with the form fields naming the app and
        // its package.
        assertTrue(Files.readAllLines(log).get((int) before)
                .endsWith("app_name=Double+Exposure&package=com.calsaro.doubleexplosure"));
        // A second start must not register again: after a wait, the line count is still before +
        // 1.
        start();
        Thread.sleep(500);
        assertEquals(before + 1, Files.readAllLines(log).size());
    }

    @Test
    public void backOpensTheExitScreenWhoseExitEndsTheApp() throws Exception {
        WelcomeActivity activity = start();
        // While online, back opens BackActivity for a result instead of finishing the welcome
        // screen.
        activity.onBackPressed();
        Intent intent = nextStarted(activity);
        assertEquals(BackActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<BackActivity> back = Robolectric.buildActivity(BackActivity.class, intent).setup();
        final GridView apps = grid(back.get(), R.id.back_grid);
        waitUntil(() -> apps.getAdapter() != null);
        assertEquals("Sketch Camera;Photo Frames;", names(apps));
        // Exit must set RESULT_OK and finish. Feeding that result back to the welcome screen must
        // then finish it too.
        back.get().findViewById(R.id.btn_exit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(back.get()).getResultCode());
        assertTrue(back.get().isFinishing());

        // receiveResult hands the result to onActivityResult for the request that started this
        // intent.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitScreenOfflineShowsTheCachedListAndStayReturns() {
        // Offline, the exit screen must fill from the list cached under exit_json, with no wait
        // for the network.
        PrefStore.getInstance(RuntimeEnvironment.getApplication()).putString("exit_json",
                "{\"data\":[{\"application_name\":\"Kept\",\"application_link\":\"market://details?id=kept\",\"icon\":\"app2.png\"}]}");
        goOffline();
        WelcomeActivity activity = start();
        activity.onBackPressed();
        Intent intent = nextStarted(activity);
        BackActivity back = Robolectric.buildActivity(BackActivity.class, intent).setup().get();
        assertEquals("Kept;", names(grid(back, R.id.back_grid)));
        // Stay must answer RESULT_CANCELED, and the welcome screen must then stay open.
        back.findViewById(R.id.btn_stay).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineWithNoExitListBackMustBePressedTwice() {
        // Offline with no cached exit_json, back does not open the exit screen. The first press
        // only shows a warning, and the second press finishes the activity.
        goOffline();
        WelcomeActivity activity = start();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
