package com.calderix.svideo.manager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * App-wide work off the main thread.
 */
class AppManager private constructor() {
    private val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()

    fun applyCachedThreadPool(runnable: Runnable) {
        cachedThreadPool.execute(runnable)
    }

    companion object {
        private val instances = AppManager()

        @JvmStatic
        fun getInstances(): AppManager = instances
    }
}
