/*
 * Holds mutable static settings shared by every screen in the process. Values set at run time last
 * only while the process lives; a new process starts again from these initial values.
 */
package com.calsaro.doubleexplosure.util;

/**
 * App-wide settings. The link fields are defaults that the publisher's splash data may replace
 * (WelcomeActivity.parseSplashJson).
 */
public class AppConfig {

    /** Folder under external storage where the editor saves its pictures. */
    public static String folderName = "DoubleExposure";
    /** The id sent to the publisher's service as splash_1/&lt;id&gt; and exit_1/&lt;id&gt;. */
    public static String splashAppId = "1";
    public static String accountLink = "market://search?q=pub:Double+Exposure";
    public static String privacyLink = "http://apps.example/webix/privacy.html";
    public static String bannerGif = "http://apps.example/webix/images/banner.gif";
    public static String bannerPackageName = "com.example.banner";
    public static String bannerAdUrl = "";
    public static String bannerLink = "";
    public static String fullScreenAdUrl = "";
    public static String fullScreenLink = "";
    public static String shareText = "Made with Double Exposure: market://details?id=com.calsaro.doubleexplosure";
    /**
     * A process-wide flag that is false again in every new process.
     */
    public static boolean interstitialShown = false;
}
