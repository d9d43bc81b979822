/*
 * Produces a persistent device id. getDeviceId reuses the value stored under "new_device_id_v2"
 * and builds and stores a new one only when that value is empty; resetDeviceId always rebuilds it
 * and overwrites the stored value. A built id is a version digit, then the upper-cased
 * manufacturer, then a digest of device data. In the test environment the digest is replaced by a
 * fixed string.
 */
package com.sollenex.android.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.AccountGate;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.StringUtils;

import java.util.UUID;

public class DeviceIdProvider {

    public static String getDeviceId(Context context) {

        String deviceId = SnowballPreferences.getString(context, "new_device_id_v2", "");
        // A non-empty stored id is returned as is, which keeps the random-UUID path stable after
        // its first build.
        if (deviceId.length() > 0) {
            return deviceId;
        }
        deviceId = buildDeviceId(context);
        SnowballPreferences.putString(context, "new_device_id_v2", deviceId);

        return deviceId;
    }

    public static String resetDeviceId(Context context) {

        String deviceId = buildDeviceId(context);
        SnowballPreferences.putString(context, "new_device_id_v2", deviceId);

        return deviceId;
    }

    private static String buildDeviceId(Context context) {

        int deviceIdVersion = 1;

        String manufacturer = getManufacturer();
        String deviceFingerprint = buildDeviceFingerprint(context);
        // With version 1 and manufacturer "acme" the id starts "1ACME", followed by the
        // fingerprint digest.
        String deviceId = String.valueOf(deviceIdVersion) + manufacturer + deviceFingerprint;

        return deviceId;
    }

    private static String buildDeviceFingerprint(Context context) {

        if (AccountGate.getInstance().isTestEnvironment()) {
            return "test_device_id";
        }

        // The leading "" makes each length % 10 append a digit instead of adding numbers; a BRAND
        // of length 12 contributes "2". The result has one digit for each of the 13 fields.
        String buildFingerprint = "" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 + Build.USER.length() % 10;

        String wifiMacAddress = getWifiMacAddress(context);
        String imei = getTelephonyDeviceId(context);
        String deviceId = "";

        // From Android O on, only the IMEI (or a random UUID) is hashed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(imei)) {
                // With no readable IMEI, a new random UUID is used, so each rebuild (for example
                // through resetDeviceId) produces a different id.
                imei = UUID.randomUUID().toString();
            }
            deviceId = imei;
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null part, such as an IMEI the telephony manager did not return, is concatenated
            // as the text "null".
            deviceId = imei + buildFingerprint + androidId + wifiMacAddress;
        }

        return StringUtils.digest(deviceId);
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER.toUpperCase();
    }

    private static String getTelephonyDeviceId(Context context) {

        String deviceId = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the needed permission getDeviceId throws SecurityException; it is swallowed,
            // so the empty default is returned.
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException ignored) {
        }

        return deviceId;
    }

    private static String getWifiMacAddress(Context context) {

        String wifiMacAddress = "";

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Any Throwable, such as a missing service or null connection info, is logged, and the
            // empty default is returned.
            wifiMacAddress = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Throwable throwable) {
            Logger.instance.error(throwable);
        }

        return wifiMacAddress;
    }
}
