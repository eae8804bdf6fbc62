/*
 * Answer to a permission request, given the permissions that were asked for.
 */
package com.yy.appbase.permission.helper;

public interface IPermissionListener {
    void onPermissionGranted(String[] permissions);

    void onPermissionDenied(String[] permissions);
}
