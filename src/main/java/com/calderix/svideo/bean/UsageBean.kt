/*
 * Holds one app's usage figures (label, package, time window, last use, launch count, foreground
 * time), all as nullable Strings.
 */
package com.calderix.svideo.bean

class UsageBean {
    /**
     * 应用的应用名称
     */
    var mLabel: String? = null

    /**
     * 应用的包名
     */
    var mPackageName: String? = null

    /**
     * Timestamps are Strings, so comparing them needs parsing first.
     */
    var mBeginTimeStamp: String? = null

    var mEndTimeStamp: String? = null

    /**
     * 用户上次使用的时间戳
     */
    var mLastTimeUsed: String? = null

    /**
     * 应用转到前台的次数（启动的次数）
     */
    var mLaunchCount: String? = null

    /**
     * 当前界面到前台的总时间
     */
    var mTotalTimeInForeground: String? = null

    var mLastEvent: String? = null
}
