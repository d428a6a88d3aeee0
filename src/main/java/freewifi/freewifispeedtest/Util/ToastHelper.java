/*
 * Shows a long toast for a string resource id. It uses the context stored on the first newInstance
 * call; later calls return the same helper and keep that context.
 */
package freewifi.freewifispeedtest.Util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static ToastHelper toastHelper = null;
    public static Context context;

    public ToastHelper() {
    }

    public static ToastHelper newInstance(Context con) {
        if (toastHelper == null) {
            toastHelper = new ToastHelper();
            context = con;
            return toastHelper;
        }
        return toastHelper;
    }

    /**
     * m must be a string resource id, and newInstance must have run first so that context is set.
     */
    public void show(int m) {
        Toast.makeText(context, context.getString(m), Toast.LENGTH_LONG).show();
    }

}
