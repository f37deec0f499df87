// Stand-in for the Play services internal helper the app borrows to reach the main thread: it
// posts the block to the main looper.
package com.google.android.gms.internal

import android.os.Handler
import android.os.Looper

object zzahn {
    fun runOnUiThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
