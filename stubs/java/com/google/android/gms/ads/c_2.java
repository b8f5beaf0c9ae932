// Stand-in for Google's ad SDK request under its shrunk name c_2, with its builder c_2.a.
package com.google.android.gms.ads;

public class c_2 extends AdRequest {

    public static class a extends AdRequest.Builder {
    }
}
