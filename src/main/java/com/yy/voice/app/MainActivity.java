/*
 * Hands itself to the shared Environment when created and passes runtime permission results on to
 * PermissionHelper.
 */
package com.yy.voice.app;

import android.app.Activity;
import android.os.Bundle;

import com.yy.appbase.permission.helper.PermissionHelper;

/** The app's window: Environment.getActivity() returns it, and its content view is the external layer. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Environment is built in VoiceApplication.onCreate, which runs before any activity,
        // so it is set by now.
        VoiceApplication.getEnvironment().setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework's own handling, so PermissionHelper sees every result this
        // activity receives.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
