package cn.com.torvania.phone12a;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's SDK 35 asks the SDK sandbox about every intent that an ActivityGroup starts, and
 * fails there; no intent of this app is a sandbox activity's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Answers false for every context and intent, so no intent these tests start is ever treated
     * as a sandbox activity's.
     */
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
