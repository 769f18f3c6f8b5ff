// Stand-in for the NativePHP Mobile host (not served here): the host would hand the event to its page;
// this logs the event and its payload instead.
package com.nativephp.mobile.utils

import android.app.Activity
import android.util.Log

object NativeActionCoordinator {
    fun dispatchEvent(activity: Activity, event: String, payload: String) {
        Log.i("NativeActionCoordinator", "$event $payload")
    }
}
