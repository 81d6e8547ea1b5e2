// Stand-in for the maker's utility library com.ralvalor.eoa.commonutil: runtime permission check.
package com.ralvalor.eoa.commonutil.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    public static final String[] FILESELECT_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when every permission is held; otherwise asks for the missing ones with requestCode,
     * shows tip (if any) and returns false.
     */
    public static boolean havePermissionWithRequest(Activity activity, int requestCode, String tip, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (tip != null) {
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
