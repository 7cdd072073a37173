// Stand-in for the StartApp ad SDK's StartAppAd (not served here): every call does nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public void onBackPressed() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
