/*
 * Activity that asks for write access to external storage when created and, once the system
 * reports it granted, restarts the device scan held by AppState. onCreate builds a
 * PermissionChecker for that permission and calls checkPermission; the PermissionCallback methods
 * here show a rationale dialog or a settings dialog, or issue the system request. Every system
 * request uses code 1010, the only code onRequestPermissionsResult acts on. Only one dialog is
 * kept in alertDialog, and one still showing is dismissed before a new one replaces it.
 */
package app.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermissionActivity extends AppCompatActivity implements PermissionChecker.PermissionCallback {
    public AlertDialog alertDialog;
    public PermissionChecker permissionHelper;

    @Override
    public void onPermissionDenied() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        AlertDialog.Builder sbuilder = new AlertDialog.Builder(this);
        sbuilder.setMessage("Without the permission to write file on disk, our app would not be able to create the output files. Request you to goto settings & grant the permission.");
        sbuilder.setCancelable(true);
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionActivity.this.openAppSettings();
                dialog.dismiss();
            }
        };
        sbuilder.setPositiveButton("Goto Settings", positive);
        this.alertDialog = sbuilder.create();
        this.alertDialog.show();
    }

    @Override
    public void onShowRationale() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        AlertDialog.Builder sbuilder = new AlertDialog.Builder(this);
        sbuilder.setMessage("Without the permission to write file on disk, our app would not be able to create the output files. Request you to grant the permission.");
        sbuilder.setCancelable(true);
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ask the system for the permission again
                PermissionChecker checker = PermissionActivity.this.permissionHelper;
                ActivityCompat.requestPermissions((Activity) checker.context, new String[]{checker.permission}, 1010);
                dialog.dismiss();
            }
        };
        sbuilder.setPositiveButton("Sure", positive);
        this.alertDialog = sbuilder.create();
        this.alertDialog.show();
    }

    @Override
    public void onPermissionGranted() {
        // Issues the system request even in this callback, so the scan starts only from
        // onRequestPermissionsResult, not here.
        PermissionChecker checker = this.permissionHelper;
        ActivityCompat.requestPermissions((Activity) checker.context, new String[]{checker.permission}, 1010);
    }

    /**
     * Opens the application details settings screen for this package, addressed by a package: URI.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionHelper = new PermissionChecker(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        this.permissionHelper.checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1010:
                // An empty grantResults, as from a cancelled request, skips both branches.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onWritePermissionGranted();
                }
                if (grantResults.length > 0) {
                    // The preference keyed by the permission name is set to false after any
                    // non-empty result, granted or denied.
                    PrefsHelper.setBooleanPref("android.permission.WRITE_EXTERNAL_STORAGE", false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Relies on AppState.instance having been set in AppState.onCreate; startScanning resets
     * scanState and rebuilds both file lists.
     */
    public void onWritePermissionGranted() {
        AppState.instance.startScanning();
    }
}
