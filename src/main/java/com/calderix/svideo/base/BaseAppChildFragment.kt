/*
 * Fragment counterpart of the child-activity base that manages fragments nested in its own child
 * fragment manager. It either toggles them with hide and show, keeping one instance per class, or
 * replaces the container's content.
 */
package com.calderix.svideo.base

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

abstract class BaseAppChildFragment : BaseAppFragment() {

    @IdRes
    protected abstract fun getContentId(): Int

    /**
     * 展示或显示
     */
    protected fun toggleFragment(c: Class<out Fragment>) {
        // Tags are class names, so a class is created only once; every other child fragment is
        // hidden, and the commit allows state loss.
        val name = c.name
        var fragment: Fragment? = childFragmentManager.findFragmentByTag(name)
        val transaction = childFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        if (fragment == null) {
            try {
                fragment = c.newInstance()
            } catch (e: Exception) {
            }
            try {
                if (!fragment!!.isAdded)
                    transaction.add(getContentId(), fragment, name)
            } catch (e: Exception) {
            }

        }
        val fragments = childFragmentManager.fragments
        for (f in fragments) {
            if (f !== fragment)
                transaction.hide(f)
        }
        if (fragment != null) {
            transaction.show(fragment)
        }
        transaction.commitAllowingStateLoss()
    }


    /**
     * Replaces whatever sits in the container only when no child fragment uses this class name as
     * its tag; if one exists, even a hidden one, nothing happens and the passed instance is
     * ignored.
     */
    protected fun switchFragment(controlFragment: Fragment) {
        val tag = controlFragment.javaClass.name
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(getContentId(), controlFragment, tag)
            transaction.commitAllowingStateLoss()
        }
    }
}
