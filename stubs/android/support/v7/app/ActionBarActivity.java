/*
 * Stand-in for the support library's (appcompat v7) ActionBarActivity, which no package registry
 * here serves. It is a plain framework Activity with the two members the app calls, handing on to
 * the framework's own action bar and options menu.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // Never null and a new wrapper on each call. Appcompat gives one bar, or null when there
        // is none.
        return new ActionBar(getActionBar());
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }
}
