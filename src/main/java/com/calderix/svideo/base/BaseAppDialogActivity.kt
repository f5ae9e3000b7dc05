package com.calderix.svideo.base

/**
 * Base of the activities shown as a sheet over the screen that opened them (a translucent theme in
 * the manifest). Layout, setup order, loading dialogs and the refresh style are BaseAppActivity's;
 * a subclass may style the status bar itself (initStatusBar).
 */
abstract class BaseAppDialogActivity : BaseAppActivity()
