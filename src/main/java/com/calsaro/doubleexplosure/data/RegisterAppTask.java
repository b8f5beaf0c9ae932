/*
 * Runs one form POST to the service's register path on the AsyncTask background thread, sending
 * the app name from execute and this package's name, each URL-encoded; "Double Exposure" becomes
 * "Double+Exposure". The answer is only logged. execute must get at least one string, or
 * appName[0] throws.
 */
package com.calsaro.doubleexplosure.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calsaro.doubleexplosure.util.ApiClient;

import java.net.URLEncoder;

/**
 * Registers this install (the app name given to execute, and the package) with the publisher's
 * service.
 */
public class RegisterAppTask extends AsyncTask<String, Void, Void> {

    private final String packageName;

    public RegisterAppTask(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    protected Void doInBackground(String... appName) {
        try {
            String params = "app_name=" + URLEncoder.encode(appName[0], "UTF-8")
                    + "&package=" + URLEncoder.encode(packageName, "UTF-8");
            ApiClient.request(params, "register", true, new ApiClient.ResponseCallback() {
                @Override
                public void onSuccess(int code, String response) {
                    Log.d("RegisterAppTask", "registered: " + response);
                }

                @Override
                public void onFailure(int code, String response) {
                    Log.w("RegisterAppTask", "registration failed (" + code + "): " + response);
                }
            });
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this catch only meets the checked exception.
            Log.e("RegisterAppTask", "encoding", e);
        }
        return null;
    }
}
