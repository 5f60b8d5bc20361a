// Stand-in for Firebase Crash Reporting: writes each reported throwable to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "non-fatal report", throwable);
    }
}
