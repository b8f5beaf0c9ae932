/*
 * Fills a grid with the publisher's apps. onCreate shows the cached exit JSON at once, then, only
 * when a network is connected or connecting, fetchApps gets a fresh copy on a worker thread,
 * stores it and redraws the grid on the UI thread. showApps is the one path from JSON to grid for
 * both the cached and the fetched data, and it replaces the adapter each time it parses. Both
 * buttons close the screen; only Exit sets a result for the caller.
 */
package com.calsaro.doubleexplosure.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.calsaro.doubleexplosure.R;
import com.calsaro.doubleexplosure.adapter.ImageGridAdapter;
import com.calsaro.doubleexplosure.data.PrefStore;
import com.calsaro.doubleexplosure.util.ApiClient;
import com.calsaro.doubleexplosure.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The exit screen. It shows the publisher's exit list of apps, cached in PrefStore under
 * "exit_json" and refreshed from the service. Exit returns RESULT_OK, which ends the app; Stay
 * returns without it.
 */
public class BackActivity extends Activity {

    /**
     * Set in onCreate before showApps first runs, since showApps puts its adapter here.
     */
    private GridView appsGrid;
    private PrefStore appPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        appsGrid = findViewById(R.id.back_grid);
        appPrefs = PrefStore.getInstance(this);
        // The cached copy comes first so the grid fills without waiting for the network; on a
        // first run the store gives "" and showApps leaves the grid empty.
        showApps(appPrefs.getString("exit_json"));
        // getActiveNetworkInfo is null when no network is active, so that check comes first;
        // offline, the cached list is all the user sees.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnectedOrConnecting()) {
            fetchApps();
        }
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * ApiClient.request blocks until the answer is read, so it runs on its own thread, and its
     * callbacks come back on that thread too. An empty params string with post false makes a GET
     * of exit_1/ plus AppConfig.splashAppId.
     */
    private void fetchApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("", "exit_1/" + AppConfig.splashAppId, false, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(int code, final String response) {
                        // Any 2xx body is cached before it is parsed. A body that is not the
                        // expected JSON therefore replaces the old cache, and showApps then keeps
                        // the grid as it was.
                        appPrefs.putString("exit_json", response);
                        // Views may only be touched on the UI thread, hence the hand-off.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showApps(response);
                            }
                        });
                    }

                    // A failed fetch leaves both the stored copy and the grid as they were.
                    @Override
                    public void onFailure(int code, String response) {
                    }
                });
            }
        }).start();
    }

    /**
     * Parses the "data" array into three lists kept in step by index, so grid position i is app i
     * in each list. A missing key or a malformed entry drops the whole update rather than showing
     * part of the list.
     */
    private void showApps(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> links = new ArrayList<>();
        ArrayList<String> icons = new ArrayList<>();
        try {
            JSONArray apps = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                names.add(app.getString("application_name"));
                links.add(app.getString("application_link"));
                // The icon field is a file name under the service's images folder; "a.png" becomes
                // BASE_URL + "images/a.png".
                icons.add(ApiClient.BASE_URL + "images/" + app.getString("icon"));
            }
        } catch (JSONException e) {
            return;
        }
        appsGrid.setAdapter(new ImageGridAdapter(this, links, icons, names));
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // links is the same list the adapter was built from, so the tapped position
                    // gives that app's link, which opens in whatever app handles its scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app can open the link.
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
