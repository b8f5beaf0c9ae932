// Stand-in for the support library's activity base (shrunk name android.support.v7.app.c): the
// framework Activity, whose action bar comes from the theme.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
}
