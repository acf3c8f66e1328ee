/*
 * Decides which callback method to call for one runtime permission. checkPermission returns
 * without calling anything when the API level is below 23 or the permission is held. Otherwise it
 * calls onShowRationale when the system asks for a rationale, and if not, a stored preference
 * chooses between onPermissionGranted and onPermissionDenied.
 */
package app.browser;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionChecker {
    public PermissionCallback callback;
    public Context context;
    public String permission;

    public PermissionChecker(PermissionCallback callback, String permission) {
        this.callback = callback;
        this.permission = permission;
        // The callback doubles as the Context, so it must be a Context or this cast throws
        // ClassCastException.
        context = (Context) callback;
    }

    public void checkPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED.
        boolean requiresCheck = (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, permission) != 0);
        if (!requiresCheck) {
            return;
        }

        // The context, and so the callback, must also be an AppCompatActivity for this cast.
        if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) context, permission)) {
            callback.onShowRationale();
        } else {
            // a stored flag for the permission, true when nothing was saved yet
            boolean justInstalled = PrefsHelper.getBooleanPref(permission, true);
            if (justInstalled) {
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
