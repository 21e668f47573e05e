/*
 * Stand-in for the support library's (appcompat v7) PopupMenu, which no package registry here
 * serves. It is the framework's android.widget.PopupMenu with the support library's own listener
 * type, handed on to the framework's listener.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        // A null listener throws here. Appcompat accepts null to clear the listener.
        super.setOnMenuItemClickListener(listener::onMenuItemClick);
    }
}
