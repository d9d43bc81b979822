// Replacement for EasyPermissions 1.x (pub.devrel:easypermissions, support-library build not served): the permission checks the app calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class EasyPermissions {

    /**
     * A screen that hears which of the permissions it asked for were granted and which denied.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /**
     * True when every permission is granted. Below API 23 permissions are granted at install.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(@NonNull Activity host, @NonNull String rationale, int requestCode,
                                          @NonNull String... perms) {
        if (hasPermissions(host, perms)) {
            int[] granted = new int[perms.length];
            if (host instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ((ActivityCompat.OnRequestPermissionsResultCallback) host)
                        .onRequestPermissionsResult(requestCode, perms, granted);
            }
            return;
        }
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    public static void requestPermissions(@NonNull Fragment host, @NonNull String rationale, int requestCode,
                                          @NonNull String... perms) {
        host.requestPermissions(perms, requestCode);
    }

    /**
     * A permission is permanently denied when it is not granted and the system no longer shows a
     * rationale for it ("never ask again").
     */
    public static boolean permissionPermanentlyDenied(@NonNull Activity host, @NonNull String deniedPermission) {
        return !hasPermissions(host, deniedPermission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(host, deniedPermission);
    }
}
