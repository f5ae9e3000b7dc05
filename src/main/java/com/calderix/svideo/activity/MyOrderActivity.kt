/*
 * Order list screen with six MyOrderFragment pages in a ViewPager under a CommonTabLayout. Two
 * listeners keep them in step: a tab tap moves the pager, and a page swipe moves the selected tab.
 * On creation it also finishes any open ConfirmOrderActivity and GoodsDetailsActivity through the
 * stack manager.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.MainPagerAdapter
import com.calderix.svideo.base.TabEntity
import com.calderix.svideo.fragment.MyOrderFragment
import com.calderix.svideo.manager.ActivityStackManager

class MyOrderActivity : BaseAppActivity() {
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的订单"
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        // Pages pair with titles by index. Page 0 loads status "all", and pages 1 to 5 load
        // statuses "0" to "4". Any added page needs a title at the same position, or the tab and
        // page indices drift apart.
        var list = mutableListOf<Fragment>(
            MyOrderFragment.newInstance("all"),
            MyOrderFragment.newInstance("0"),
            MyOrderFragment.newInstance("1"),
            MyOrderFragment.newInstance("2"),
            MyOrderFragment.newInstance("3"),
            MyOrderFragment.newInstance("4")
        )

        var mTitles = arrayListOf<CustomTabEntity>(
            TabEntity("全部"),
            TabEntity("待付款"),
            TabEntity("待发货"),
            TabEntity("待收货"),
            TabEntity("已完成"),
            TabEntity("已取消")
        )


        findViewById<ViewPager>(R.id.mViewPager).apply {
            adapter = MainPagerAdapter(supportFragmentManager, list)
            // The limit is 6, which is at least the number of pages on either side of any page.
            // All six fragments stay alive instead of being rebuilt while swiping.
            offscreenPageLimit = list.size
        }
        findViewById<CommonTabLayout>(R.id.mTabLayout).apply {
            setTabData(mTitles)
            setOnTabSelectListener(object : OnTabSelectListener {
                // A tab tap sets the pager's currentItem to the same index; the pager is looked up
                // again on every tap.
                override fun onTabSelect(position: Int) {
                    this@MyOrderActivity.findViewById<ViewPager>(R.id.mViewPager).apply {
                        currentItem = position
                    }
                }

                override fun onTabReselect(position: Int) {
                }
            })
        }

        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // A swipe selects the matching tab, which completes the two-way sync with onTabSelect.
            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(R.id.mTabLayout).apply {
                    currentTab = position
                }
            }

        })
    }


    override fun initView(): Int {
        return R.layout.activity_my_order
    }

    override fun initData() {
        // Closes those two screens by class when this one loads, so Back from here does not lead
        // back to them.
        ActivityStackManager.getInstances().finish(ConfirmOrderActivity::class.java)
        ActivityStackManager.getInstances().finish(GoodsDetailsActivity::class.java)
    }

}
