package app.browser;

import android.content.Context;
import android.os.Build;

public class PermissionChecker {
    public PermissionCallback callback;
    public Context context;
    public String permission;

    public PermissionChecker(PermissionCallback callback, String permission) {
        this.callback = callback;
        this.permission = permission;
        // The callback must also be a Context, since it is cast to one here.
        context = (Context) callback;
    }

    public void checkPermission() {
        // No callback runs below API level 23, or when this check returns 0.
        boolean requiresCheck = (Build.VERSION.SDK_INT >= 23 && b.h.e.a_2.a(context, permission) != 0);
        if (!requiresCheck) {
            return;
        }

        // The context, and so the callback, must also be a b.a.k.n for this cast.
        if (b.h.d.a_2.a((b.a.k.n) context, permission)) {
            callback.onShowRationale();
        } else {
            // a stored flag for the permission, true when nothing was saved yet
            boolean justInstalled = PrefsHelper.getBooleanPref(permission, true);
            if (justInstalled) {
                // With no saved value, the default true leads to onPermissionGranted.
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        void onShowRationale();
    }


}
