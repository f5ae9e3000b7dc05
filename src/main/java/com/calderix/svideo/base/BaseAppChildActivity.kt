/*
 * Base activity that shows one fragment at a time inside the container id a subclass supplies,
 * keeping the others alive but hidden.
 */
package com.calderix.svideo.base

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

abstract class BaseAppChildActivity : BaseAppActivity() {


    @IdRes
    protected abstract fun getContentId(): Int

    /**
     * 展示或显示
     */
    protected fun toggleFragment(c: Class<out Fragment>) {
        // The class name is the tag, so each fragment class gets at most one instance; a missing
        // one is created with its no-arg constructor and added.
        val name = c.name
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(name)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        if (fragment == null) {
            try {
                fragment = c.newInstance()
            } catch (e: Exception) {
            }
            // If construction failed, fragment stays null, the !! throws into the empty catch, and
            // the loop below then hides every fragment while none is shown.
            try {
                if (!fragment!!.isAdded)
                    transaction.add(getContentId(), fragment, name)
            } catch (e: Exception) {
            }

        }
        val fragments = supportFragmentManager.fragments
        for (f in fragments) {
            if (f !== fragment)
                transaction.hide(f)
        }
        if (fragment != null) {
            transaction.show(fragment)
        }
        transaction.commitAllowingStateLoss()
    }
}
