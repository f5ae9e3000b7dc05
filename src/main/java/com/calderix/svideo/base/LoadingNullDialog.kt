package com.calderix.svideo.base

import android.content.Context

/**
 * The progress dialog without a text: BaseAppActivity gives it an empty title.
 */
class LoadingNullDialog(context: Context) : LoadingDialog(context)
