/*
 * Reports whether the device brand equals the fixed brand string, ignoring case; a null brand
 * gives false.
 */
package com.sollenex.android.push;

import com.sollenex.android.base.util.DeviceUtils;

/**
 * 检查手机是否为华为手机
 */

public class HuaweiChecker {

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(DeviceUtils.getBrand());
    }
}
