// Stand-in for Google's ad SDK listener under its shrunk name a_2.
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
