// Stand-in for Google's ad SDK listener; the stand-in ad never calls it. The app's use shows what
// onAdClosed is for (it loads the next ad); it does not show what a() and b() are.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void onAdClosed() {
    }
}
