package com.calderix.svideo

import android.os.Looper
import backend.Backend
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in backend on a loopback port and points the app's client at it. */
fun startBackend(): Backend {
    val backend = Backend.start(0)
    System.setProperty("baselib.baseUrl", backend.baseUrl())
    return backend
}

/** Runs the main looper until [done] holds, letting requests finish on their worker threads. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}
