/*
 * Shows an order screen where four OrderFragment pages, created with the filters "all", "1", "2"
 * and "3", sit in a ViewPager under a matching row of four tabs. Two listeners keep the tab row
 * and the pager in step in both directions, and the back arrow calls
 * ActivityStackManager.instances.finish().
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.MainPagerAdapter
import com.calderix.svideo.base.TabEntity
import com.calderix.svideo.fragment.OrderFragment
import com.calderix.svideo.manager.ActivityStackManager

import kotlinx.android.synthetic.main.activity_order_manage.*

class OrderManageActivity : BaseAppActivity() {

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "订单中心"
        ivReturn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityStackManager.instances.finish()
            }
        })

        // The order of these adds must match the tab labels below, because tab position N switches
        // to page N; reordering one list without the other would show one filter under another
        // filter's tab.
        val mFragmentList = mutableListOf<Fragment>()
        mFragmentList.add(OrderFragment.newInstance("all"))
        mFragmentList.add(OrderFragment.newInstance("1"))
        mFragmentList.add(OrderFragment.newInstance("2"))
        mFragmentList.add(OrderFragment.newInstance("3"))

        val tabItems = arrayListOf<CustomTabEntity>(
            TabEntity("全部"),
            TabEntity("待发货"),
            TabEntity("待收货"),
            TabEntity("已完成")
        )
        mViewPager.adapter = MainPagerAdapter(supportFragmentManager, mFragmentList)
        // A limit equal to the page count (4) keeps every order page alive once it has been
        // created, so moving between tabs does not rebuild a page's view.
        mViewPager.offscreenPageLimit = mFragmentList.size
        mTabLayout.setTabData(tabItems)
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Swipes move the tab highlight here, the mirror of onTabSelect above, which moves
                // the pager when a tab is tapped.
                mTabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }

    override fun initData() {

    }

    override fun initView(): Int {
        return R.layout.activity_order_manage
    }
}
