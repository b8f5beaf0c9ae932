/*
 * Runs the app's start screen. It wires buttons that open a store page, pick a gallery photo or
 * list saved creations, and it fills a grid of other apps from splash JSON cached in PrefStore. On
 * create it builds and loads an interstitial ad, uses or refreshes the cached splash data
 * (downloaded again on a background thread once it is six hours old and a network exists), and
 * then starts a one-time registration tracked by the "gm" preference. A picked photo's URI goes to
 * LoadImageTask, which decodes and scales it off the main thread, stores it in the static
 * photoBitmap and opens CropActivity. Runtime permissions are requested under codes 2, 3 and 4 and
 * answered in onRequestPermissionsResult.
 */
package com.calsaro.doubleexplosure.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calsaro.doubleexplosure.R;
import com.calsaro.doubleexplosure.adapter.ImageGridAdapter;
import com.calsaro.doubleexplosure.data.PrefStore;
import com.calsaro.doubleexplosure.data.RegisterAppTask;
import com.calsaro.doubleexplosure.util.ApiClient;
import com.calsaro.doubleexplosure.util.AppConfig;
import com.calsaro.doubleexplosure.util.ImageUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

    /**
     * registerIfNeeded assigns this to the package-named preferences file. Because it is static,
     * every instance of the activity shares it.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    /**
     * These three lists run in parallel: index i of iconUrls, appNames and appLinks describes the
     * same app. parseSplashJson fills them together, and the grid's click handler reads appLinks
     * by the clicked position.
     */
    public static ArrayList<String> iconUrls = new ArrayList<String>();
    public static ArrayList<String> appNames = new ArrayList<String>();
    public static ArrayList<String> appLinks = new ArrayList<String>();
    /**
     * LoadImageTask.handleBitmap sets this just before CropActivity starts. As a static field it
     * outlives this activity and can be read from other classes.
     */
    public static Bitmap photoBitmap;
    public static Bitmap selectedBitmap;
    private ImageView myCreationButton, galleryButton, moreButton;
    GridView moreAppsGrid;
    /**
     * No shown code changes this from 0, so registerIfNeeded's first-run test depends only on
     * whether "gm" is still unset.
     */
    int launchCount = 0;
    int pendingCount = 0;
    /**
     * timeDiffMillis and hoursSinceSplash only hold scratch results of checkSplashTime between its
     * parse and its branch.
     */
    private long timeDiffMillis = 0;
    private int hoursSinceSplash = 0;
    /**
     * This is set after a successful download. It stops parseSplashJson from requesting another
     * download when the fresh data's app list is empty, which ends the fetch, check, parse cycle.
     */
    private boolean splashLoaded = false;
    private boolean hasAppList = false;
    private BroadcastReceiver registrationReceiver;
    private PrefStore appPrefs;
    /**
     * On the offline back path, this stays true for 2000 ms after the first press.
     */
    boolean backPressedOnce = false;
    /**
     * Values used: "" means unset, "0" means registration is pending, and "1" means the
     * registration task has been started.
     */
    private String gmStatus;
    LinearLayout bannerLayout;
    private LinearLayout bannerLayoutBottom;
    private InterstitialAd interstitialAd;

    /**
     * This holds the URI of the last photo picked in the gallery. onActivityResult sets it under
     * request code 6.
     */
    private Uri pickedImageUri;
    // shareImage inserts into the media store, which needs write permission below API 29.
    private static final String SHARE_PERMISSION = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Both buttons share one listener, which tells them apart by the which argument it receives.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create();
        alertDialog.show();
    }

    /**
     * On first run "gm" goes from unset to "0". It becomes "1" once the registration task is
     * started while a network is available. An offline launch leaves "0", so the next online
     * launch starts the task. The flag is written as soon as execute returns, whatever the task
     * later does. Any exception from starting the task is swallowed, and then "gm" is not set to
     * "1".
     */
    private void registerIfNeeded() {
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmStatus = prefs.getString("gm", "");
        // commit() writes synchronously, so the re-read on the next line already returns "0".
        if (launchCount == 0 && gmStatus.equals("")) {
            SharedPreferences.Editor registerEdit = prefs.edit();
            registerEdit.putString("gm", "0");
            registerEdit.commit();
            gmStatus = prefs.getString("gm", "");
        }
        if (isNetworkAvailable()) {
            try {
                if (gmStatus.equals("0")) {
                    new RegisterAppTask(getApplicationContext()).execute(getResources().getString(R.string.app_name));
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception gme) {
            }
        }
    }

    /**
     * Decodes the banner drawable and inserts it into the media store. The returned content URI
     * string becomes the stream of a send intent, alongside AppConfig.shareText. The chooser lets
     * the user pick the target app.
     */
    private void shareImage() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        String shareBody = AppConfig.shareText;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The inserted image stays in the media store after sharing, so each share adds another
        // copy.
        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource(getResources(), R.drawable.banner), null, null));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(sharingIntent, "Share Image using"));

    }

    /**
     * AppConfig.accountLink may already have been replaced by the "ac_link" value from the splash
     * JSON. The link shown therefore depends on whether parseSplashJson has run.
     */
    private void openMoreApps() {
        Uri uri = Uri.parse(AppConfig.accountLink);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        bannerLayout = findViewById(R.id.banner_layout);
        bannerLayoutBottom = findViewById(R.id.banner_layout_bottom);
        moreButton = findViewById(R.id.btn_more);
        // This repeats openMoreApps inline. Unlike the menu item, it does not check the network
        // first.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(AppConfig.accountLink);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WelcomeActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        galleryButton = findViewById(R.id.btn_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below API 23, permissions are granted at install, so the gallery opens directly.
                // From API 23 a missing grant is requested under code 3, and the gallery then
                // opens from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    3);
                        }
                    }
                } else {
                    openGallery();
                }
            }
        });
        myCreationButton = findViewById(R.id.btn_mycreation);
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is used as the intent's context, and the new activity
                // starts on top of this one.
                Intent createIntent = new Intent(getApplicationContext(), MyCreationActivity.class);
                startActivity(createIntent);
            }
        });
    }

    /**
     * Builds the interstitial with the ad unit from resources. The listener's callback bodies are
     * all empty, so nothing reloads the ad after it closes. It is loaded once in onCreate and
     * shown at most once per load.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        return interstitial;
    }

    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing until the ad has finished loading. After showing it, sets the global
     * AppConfig.interstitialShown flag for other screens to read.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            AppConfig.interstitialShown = true;
        }
    }

    /**
     * Runs the request on a new thread. On success it caches the raw response and the current
     * time, then calls checkSplashTime. The difference is then 0 hours, so the fresh JSON is
     * parsed at once. A failure leaves the cache and timestamp unchanged. parseSplashJson hands
     * the grid adapter to the UI thread with runOnUiThread because this path is not on the main
     * thread.
     */
    private void fetchSplashData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "splash_1/" + AppConfig.splashAppId, false, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        splashLoaded = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        appPrefs.putString("splash1_json", response);
                        saveSplashTime();
                        checkSplashTime();
                    }

                    @Override
                    public void onFailure(int code, String response) {

                    }
                });
            }
        }).start();
    }

    // Uses the cached splash data for six hours, then downloads it again when online.
    private void checkSplashTime() {
        // Example: saved at 10:00:00 and now 15:30:00 on the same day gives 19,800,000 ms. Divided
        // by 3,600,000 ms per hour, that truncates to 5 hours, so the cache is used. At 16:00:00
        // the result is 6, so a download starts when online.
        Calendar calendar = Calendar.getInstance();
        // Formatting the current time and parsing it back keeps both dates at one-second precision
        // in the same default time zone. The two values can then be subtracted directly.
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String current_time = s.format(calendar.getTime());
        String last_time = appPrefs.getString("time_of_get_app_splash");
        try {
            Date d1 = s.parse(current_time);
            Date d2 = s.parse(last_time);
            timeDiffMillis = d1.getTime() - d2.getTime();
            hoursSinceSplash = (int) (timeDiffMillis / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceSplash = 0;
        }
        // A negative difference, from the clock being set back, fails the first test and triggers
        // a download when online. Offline, the cache is parsed whatever its age.
        if (hoursSinceSplash >= 0 && hoursSinceSplash < 6) {
            parseSplashJson();
        } else if (isNetworkAvailable()) {
            fetchSplashData();
        } else {
            parseSplashJson();
        }
    }

    /**
     * Reads the cached splash JSON. Each optional link or ad field overwrites its AppConfig value
     * only when it is present and non-empty, so earlier values survive a missing key. A non-empty
     * "data" array replaces the app lists and sets a new grid adapter. An empty array or an empty
     * cache starts a download instead. The empty-array case is skipped once a download has already
     * succeeded. The item click listener is set on every path, including when the JSON fails to
     * parse.
     */
    private void parseSplashJson() {
        String jsonStr = appPrefs.getString("splash1_json");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link"))) {
                    AppConfig.accountLink = json.optString("ac_link");
                }
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link"))) {
                    AppConfig.privacyLink = json.optString("privacy_link");
                }
                if (json.optString("banner_ad") != null && !TextUtils.isEmpty(json.optString("banner_ad"))) {
                    // Ad and icon values are file names, so they are prefixed with the fixed image
                    // base URL before being stored.
                    AppConfig.bannerAdUrl = "http://apps.example/webix/images/" + json.optString("banner_ad");
                }
                if (json.optString("banner_link") != null && !TextUtils.isEmpty(json.optString("banner_link"))) {
                    AppConfig.bannerLink = json.optString("banner_link");
                }
                if (json.optString("fullscr_ad") != null && !TextUtils.isEmpty(json.optString("fullscr_ad"))) {
                    AppConfig.fullScreenAdUrl = "http://apps.example/webix/images/" + json.optString("fullscr_ad");
                }
                if (json.optString("fullscr_link") != null && !TextUtils.isEmpty(json.optString("fullscr_link"))) {
                    AppConfig.fullScreenLink = json.optString("fullscr_link");
                }
                // getJSONArray throws a JSONException when "data" is missing or not an array. The
                // catch below handles it, leaving the lists and adapter as they were.
                JSONArray jsonArr = json.getJSONArray("data");
                if (jsonArr.length() != 0) {
                    hasAppList = true;
                    // The lists are cleared before refilling, so repeated parses, such as cache
                    // first and then fresh data, do not duplicate entries.
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        // getString throws when an item lacks one of these keys. The loop then
                        // stops with the lists partly filled and no new adapter set.
                        JSONObject innerObj = jsonArr.getJSONObject(i);
                        String appName = innerObj.getString("application_name");
                        String appLink = innerObj.getString("application_link");
                        String appIcon = innerObj.getString("icon");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + appIcon);
                        iconUrls.add("http://apps.example/webix/images/" + appIcon);
                        appNames.add(appName);
                        appLinks.add(appLink);
                    }
                    // The adapter is built over the static lists themselves, so later clears and
                    // refills change what a live adapter holds.
                    final ImageGridAdapter adapter = new ImageGridAdapter(this, appLinks, iconUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });
                } else {
                    if (!splashLoaded) {
                        fetchSplashData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fetchSplashData();
        }
        // The position indexes appLinks, which stays aligned with what the adapter shows because
        // all three lists are filled in one loop.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse(appLinks.get(position));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WelcomeActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks only for whichever of storage write and camera is not yet granted, under request code
     * 2, and returns false. It returns true only when both are already granted. The answer arrives
     * in onRequestPermissionsResult. checkSelfPermission is the Activity method added in API 23,
     * so it is only called from that branch.
     */
    private boolean requestCameraPermissions() {
        int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
        int storagePermission = checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    2);
            return false;
        }
        return true;
    }

    /**
     * The picked image comes back to onActivityResult under request code 6.
     */
    private void openGallery() {
        Intent gallIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallIntent, 6);
        // The ad is shown right after the picker launches, when one is loaded.
        showInterstitial();

    }

    public void openRatePage() {
        // The market scheme with this app's own package name opens its store listing. Without a
        // handler for it, the toast below is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the time in the same pattern that checkSplashTime parses, so the two must change
     * together.
     */
    void saveSplashTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String time = s.format(calendar.getTime());
        appPrefs.putString("time_of_get_app_splash", time);
    }

    /**
     * A connecting network counts as available. getActiveNetworkInfo returns null with no active
     * network, which gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6: {
                    pickedImageUri = data.getData();
                    try {
                        // A null URI from the picker throws inside this try and is only logged, so
                        // nothing opens.
                        new LoadImageTask(true).execute(pickedImageUri.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // BackActivity returning RESULT_OK closes this activity as well. Any other result
                // keeps it open.
                case 666: {
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With cached exit data or a network, back always goes to BackActivity and never exits
        // directly. Otherwise two presses within 2000 ms exit. For example, presses at 0 s and 1.5
        // s exit, but presses at 0 s and 2.5 s each show the toast.
        if (!TextUtils.isEmpty(appPrefs.getString("exit_json")) || isNetworkAvailable()) {
            Intent backIntent = new Intent(this, BackActivity.class);
            startActivityForResult(backIntent, 666);
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit",
                        Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The ad starts loading first, so it may be ready by the time the gallery button calls
        // showInterstitial.
        interstitialAd = createInterstitial();
        loadInterstitial();

        // appPrefs must be set, and initViews must have found moreAppsGrid, before
        // checkSplashTime. Its parse path reads both.
        appPrefs = PrefStore.getInstance(this);

        initViews();
        checkSplashTime();
        registerIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unhandled ids, returns true and so counts as consumed.
        switch (item.getItemId()) {
            case R.id.rate:
                openRatePage();
                break;
            case R.id.more:
                // Unlike the more button, this menu item checks for a network before opening the
                // store link.
                if (isNetworkAvailable()) {
                    openMoreApps();
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.share:
                // From API 23, a missing grant for SHARE_PERMISSION is requested under code 4, and
                // sharing resumes in onRequestPermissionsResult. Lower versions share at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (checkSelfPermission(SHARE_PERMISSION)
                            == PackageManager.PERMISSION_GRANTED) {
                        shareImage();
                    } else {
                        if (checkSelfPermission(SHARE_PERMISSION)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(
                                    new String[]{SHARE_PERMISSION},
                                    4);
                        }
                    }
                } else {
                    shareImage();
                }

                break;
            case R.id.privacy_policy:
                if (isNetworkAvailable()) {
                    Intent webViewIntent = new Intent(getApplicationContext(), WebActivity.class);
                    startActivity(webViewIntent);
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // This pairs with registration in onResume, so the receiver listens for
        // "registrationComplete" only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both permissions start as granted, so one missing from the result arrays counts as
        // granted. For example, if the request held only CAMERA and it was granted, storage still
        // reads as granted and the gallery opens.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case 2:
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // perms.get returns an Integer, so == compares it with the int constant by
                    // unboxing.
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("MainActivity", "Camera & Storage permission granted");
                        openGallery();
                    } else {
                        Log.d("MainActivity", "Some permissions are not granted ask again ");
                        // When neither permission still shows a rationale, the system will not ask
                        // again, so the user is sent to settings. Otherwise the dialog's OK button
                        // repeats the request, and Cancel does nothing.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        } else {
                            showConfirmDialog(

                                    "Camera & Storage Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestCameraPermissions();
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
            case 3:
                // Request code 3 is the gallery button's; the share menu item asks under code 4. An
                // empty result (a cancelled request) asks no more, and a denial asks again only
                // while the system still shows the request, not after "don't ask again".
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else if (grantResults.length > 0
                        && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                3);
                    }
                }
                break;
            case 4:
                // This mirrors case 3 for sharing. A grant shares at once, and a denial asks again
                // only while a rationale is still shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(SHARE_PERMISSION)) {
                    if (checkSelfPermission(SHARE_PERMISSION)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{SHARE_PERMISSION},
                                4);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The registration and unregistration must stay paired with onPause, or the same receiver
        // would be registered again on each resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
    }

    /**
     * A raw AsyncTask. doInBackground decodes the photo on a worker thread, and onPostExecute
     * hands the result to handleBitmap on the main thread. Each instance can be executed only
     * once, so onActivityResult creates a new one per pick.
     */
    class LoadImageTask extends AsyncTask {
        private boolean fromGallery;

        public LoadImageTask(boolean fromGallery) {
            this.fromGallery = fromGallery;
        }

        private String getRealPath(String uriString) {
            Uri uri = Uri.parse(uriString);
            // A null projection returns every column, so the DATA column can be looked up by name
            // below.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            String filename;
            // The DATA column of the first row is used. With no cursor, no row, no such column or no
            // value, the URI path is used as the file path.
            if (cursor == null) {
                filename = uri.getPath();
            } else {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filename = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
                cursor.close();
                if (filename == null) {
                    filename = uri.getPath();
                }
            }
            return filename;
        }

        // Scales the picked image to fit within 1440x2048 and applies the EXIF rotation.
        public Bitmap decodeSampledBitmap(String uriString) {
            String filename = getRealPath(uriString);
            Log.e("FILE_PATH", filename);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
            // outHeight.
            Bitmap bp = BitmapFactory.decodeFile(filename, options);
            // A file that holds no image leaves the bounds at -1; handleBitmap reports the null.
            if (options.outWidth <= 0) {
                return null;
            }
            int height = options.outHeight;
            int width = options.outWidth;
            float ratio = (float) width / height;
            // 0.703125 is 1440 divided by 2048, the target aspect. For example, 3000 by 4000 has
            // ratio 0.75 and is wider than the target, so width becomes 1440 and height 1440 /
            // 3000 × 4000 = 1920. 1000 by 3000 has ratio about 0.333, so height becomes 2048 and
            // width 2048 / 3000 × 1000 = 682. Images within both limits keep their own size.
            if ((height > 2048) || (width > 1440)) {
                if (ratio < .703125f) {
                    height = 2048;
                    width = (int) (2048f / options.outHeight * options.outWidth);
                } else if (ratio > .703125f) {
                    height = (int) (1440f / options.outWidth * options.outHeight);
                    width = 1440;
                } else {
                    height = 2048;
                    width = 1440;
                }
            }
            // The sample size is computed from the bounds still in options against the target
            // width and height. The full decode below then reads a reduced bitmap.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 16 KB scratch buffer is given to the decoder for this decode.
            options.inTempStorage = new byte[16384];
            try {
                bp = BitmapFactory.decodeFile(filename, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            // Out of memory, or the pixels failed to decode: there is no photo to draw.
            if (bp == null) {
                return null;
            }
            Bitmap dest = null;
            try {
                dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                return null;
            }
            // After the full decode, outWidth and outHeight hold the sampled bitmap's size. These
            // ratios scale that bitmap exactly to width by height. For example, 3000 by 4000
            // sampled by 2 gives 1500 by 2000, and both ratios become 1440 / 1500 = 1920 / 2000 =
            // 0.96.
            float ratioX = width / (float) options.outWidth;
            float ratioY = height / (float) options.outHeight;
            float middleX = width / 2.0f;
            float middleY = height / 2.0f;
            Matrix scaleMatrix = new Matrix();
            // Scaling about the center while drawing the bitmap centered on that same point makes
            // the scaled image fill dest edge to edge.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            Canvas canvas = new Canvas(dest);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bp, middleX - bp.getWidth() / 2, middleY - bp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filename);
                int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + rotate);
                Matrix matrix = new Matrix();
                // A missing tag reads as undefined, and any other orientation, including the
                // mirrored ones, leaves the image unrotated.
                if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + rotate);
                } else if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + rotate);
                } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + rotate);
                }
                // For a 90 or 270 degree turn, the new bitmap swaps width and height, so 1440 by
                // 1920 becomes 1920 by 1440. With the identity matrix, the size is unchanged.
                dest = Bitmap.createBitmap(dest, 0, 0, dest.getWidth(), dest.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return dest;

        }

        protected Bitmap decodeInBackground(String... uriStrings) {
            // Only the first URI string is decoded, and any further arguments are ignored.
            return decodeSampledBitmap(uriStrings[0]);
        }

        /**
         * Runs on the main thread. A null result only shows the toast, so photoBitmap keeps its
         * previous value. Otherwise the bitmap is published through the static field before
         * CropActivity is started.
         */
        protected void handleBitmap(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(WelcomeActivity.this, "This image can't be loaded", Toast.LENGTH_SHORT).show();
                return;
            }
            photoBitmap = result;
            Intent intent = new Intent(WelcomeActivity.this, CropActivity.class);
            intent.putExtra("hair", false);
            startActivity(intent);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is raw, so execute(String) passes its arguments as an Object[]; the first
            // one is the picked image's URI string.
            return decodeInBackground((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast lets a null result through, and handleBitmap checks for it.
            handleBitmap((Bitmap) o);
        }
    }
}
