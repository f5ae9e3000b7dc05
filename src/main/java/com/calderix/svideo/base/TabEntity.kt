/*
 * Returns its title and 0 for both icons; 0 is not a valid resource ID, so no icon can be loaded
 * from it.
 */
package com.calderix.svideo.base

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A text-only tab of CommonTabLayout (the layouts turn its icons off).
 */
class TabEntity(private val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
