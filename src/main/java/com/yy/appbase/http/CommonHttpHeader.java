/*
 * Reads the account token, the app's version name and code, and the device's ANDROID_ID for
 * requests to the app's servers. The version values come from the package manager on each call,
 * with no caching.
 */
package com.yy.appbase.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.yy.appbase.account.AccountUtil;
import com.yy.base.env.RuntimeContext;

/** Values every request to the app's servers carries. */
public final class CommonHttpHeader {
    private CommonHttpHeader() {
    }

    public static String getAuthToken() {
        return AccountUtil.getToken();
    }

    /** The app's version name. */
    public static String getHagoAppVer() {
        // Reads the versionName of the app's own package from a fresh lookup on each call.
        return packageInfo().versionName;
    }

    /** The app's version code. */
    public static String getAppAppVer() {
        // The long version code is turned into a decimal string, e.g. 1234 becomes "1234".
        return String.valueOf(packageInfo().getLongVersionCode());
    }

    public static String getHagoDeviceId() {
        return Settings.Secure.getString(RuntimeContext.sApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Looks up this app's package with flags 0; a NameNotFoundException is rethrown unchecked, so
     * callers see no checked exception.
     */
    private static PackageInfo packageInfo() {
        Context ctx = RuntimeContext.sApplicationContext;
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
