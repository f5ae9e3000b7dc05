/*
 * Shows the cart: it fetches the cart through MainModel, feeds it to GoCarAdapter in a
 * RecyclerView, and keeps a running total of the checked items. Every reload, on resume or when
 * the fragment is shown again, resets the footer to settle mode and recomputes the total. Checkbox
 * changes in the adapter come back through onCheckChangeEvent, which syncs the select-all box and
 * calls total, and total stores the checked items in goodsList. The delete and settlement buttons
 * both act on goodsList, so they see only what total last recorded.
 */
package com.calderix.svideo.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.Arith
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.activity.ConfirmOrderActivity
import com.calderix.svideo.activity.MyOrderActivity
import com.calderix.svideo.adapter.GoCarAdapter
import com.calderix.svideo.base.BaseAppFragment
import com.calderix.svideo.bean.CartListBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.model.MainModel
import kotlinx.android.synthetic.main.fragment_gocar.*
import java.io.Serializable

class GoCarFragment : BaseAppFragment() {

    /**
     * Checked items as last computed by total; empty until the first total call.
     */
    var goodsList: MutableList<CartListBean> = arrayListOf()
    val mMainModel = MainModel()
    private lateinit var mGoCarAdapter: GoCarAdapter

    override fun initView(): Int {
        return R.layout.fragment_gocar
    }

    override fun initData() {
    }

    override fun bindEvent() {
        tvTitle.text = "购物车"

        tvRight.visibility = View.VISIBLE
        tvRight.text = "订单中心"
        val drawable: Drawable? = ContextCompat.getDrawable(mContext, R.mipmap.order)
        tvRight.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        tvRight.run {
            setOnClickListener {
                openActivity(MyOrderActivity::class.java)
            }
        }

        // The toggle switches the footer between settle mode (checked, settlement shown) and
        // delete mode (unchecked, delete button shown).
        btnOperation.setOnCheckedChangeListener { buttonView, isChecked ->
            run {
                if (isChecked) {
                    tvSettlement.visibility = View.VISIBLE
                    btnDelete.visibility = View.GONE
                } else {
                    tvSettlement.visibility = View.GONE
                    btnDelete.visibility = View.VISIBLE
                }
            }
        }

        btnDelete.run {
            setOnClickListener {
                if (goodsList.size > 0) {
                    // Joins the checked goods ids with commas and strips the trailing one, e.g.
                    // ids 3 and 7 become "3,7"; the size check above keeps the substring from
                    // running on an empty buffer.
                    var sb = StringBuffer()
                    goodsList.forEach { item ->
                        run {
                            sb.append("${item.goods_id},")
                        }
                    }

                    getUserCarDel(sb.substring(0, sb.length - 1))
                } else {
                    EasyToast.DEFAULT.show("请选择商品")
                }
            }
        }

        cbHui.run {
            setOnClickListener {
                // Pushes the select-all box's new state to every adapter item.
                if (cbHui.isChecked) {
                    mGoCarAdapter.setCheckedBatch(true)
                } else {
                    mGoCarAdapter.setCheckedBatch(false)
                }
            }
        }
        tvSettlement.run {
            setOnClickListener {
                if (goodsList.size > 0) {
                    val bundle = Bundle()
                    // The checked items go to the order screen as a serializable list under
                    // "list", together with type 1.
                    bundle.putSerializable("list", goodsList as Serializable)
                    bundle.putInt("type", 1)
                    openActivity(
                        ConfirmOrderActivity::class.java,
                        bundle
                    )
                } else {
                    EasyToast.DEFAULT.show(
                        "请选择商品"
                    )
                }
            }
        }

        mGoCarAdapter = GoCarAdapter(mContext, mutableListOf(), R.layout.adapter_gocar)
        mGoCarAdapter.setOnItemBtnClickListener(object : GoCarAdapter.BtnClickListener {
            override fun onCheckChangeEvent() {
                // Select-all ends up checked only when every item is checked; an empty cart gives
                // 0 == 0, so it is checked then too.
                var list = mGoCarAdapter.resource.filter { item -> item.checked }.toMutableList()
                setSelectAll(list.size == mGoCarAdapter.resource.size)
                total(list)
            }

            // The new count is sent to the server first; the row's count changes only in the
            // success callback of getUpCarNum.
            override fun onItemPushClick(view: View, position: Int, num: Int) {
                getUpCarNum(
                    mGoCarAdapter.getItem(position).goods_id.toString(),
                    num + 1, position
                )
            }

            override fun onItemLessClick(view: View, position: Int, num: Int) {
                // A count of 1 is the floor; going lower shows a toast and sends nothing.
                if (num > 1) {
                    getUpCarNum(
                        mGoCarAdapter.getItem(position).goods_id.toString(),
                        num - 1, position
                    )
                } else {
                    EasyToast.DEFAULT.show("不能再少了！")
                }
            }
        })
        rvGoCar.run {
            adapter = this@GoCarFragment.mGoCarAdapter
            // A zero change duration makes item change animations finish at once when rows are
            // refreshed.
            rvGoCar.itemAnimator?.changeDuration = 0
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads the cart each time the fragment resumes, so changes made on other screens
        // appear.
        getCartList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Showing a hidden fragment does not resume it, so the cart is reloaded here as well.
            getCartList()
        }
    }

    //商品列表
    fun getCartList() {

        mMainModel.getCartList(object : BaseCallback<BaseResponse<List<CartListBean>>> {
            override fun onSuccess(result: BaseResponse<List<CartListBean>>) {

                if (result.data != null) {
                    // The response list is cast to MutableList for the adapter; a null data field
                    // becomes an empty list.
                    mGoCarAdapter.updateData(result.data as MutableList<CartListBean>)
                } else {
                    mGoCarAdapter.updateData(arrayListOf())
                }
                // After each reload the footer returns to settle mode, select-all is cleared and
                // the total is recomputed from whichever items arrive checked.
                btnOperation.isChecked = true
                tvSettlement.visibility = View.VISIBLE
                btnDelete.visibility = View.GONE
                setSelectAll(false)
                var list = mGoCarAdapter.resource.filter { item -> item.checked }.toMutableList()
                total(list)
            }

            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    //删除
    fun getUserCarDel(goodsId: String) {
        showLoadingProgress("正在删除")
        mMainModel.getUserCarDel(goodsId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                // A successful delete reloads the whole cart rather than removing rows locally.
                getCartList()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    //修改数量
    fun getUpCarNum(goodsId: String, goodsNum: Int, position: Int) {
        showLoadingProgress("正在修改")
        mMainModel.getUpCarNum(
            goodsId,
            goodsNum,
            object : BaseCallback<BaseResponse<NullBean>> {
                override fun onSuccess(result: BaseResponse<NullBean>) {
                    cancelLoadingProgress()
                    // position is the one captured when the button was pressed; the item's count
                    // is set locally, then the checked total is recomputed.
                    mGoCarAdapter.getItem(position).goods_num = goodsNum
                    mGoCarAdapter.notifyDataSetChanged()
                    var list = mGoCarAdapter.resource.filter { item -> item.checked }.toMutableList()
                    total(list)
                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }

    fun setSelectAll(isCheck: Boolean) {
        cbHui.isChecked = isCheck
    }

    /**
     * Builds the total from each item's price times its count through Arith, e.g. 12.5 × 2 plus 3
     * × 1 gives 28.0, shown as "¥28.00"; an empty list shows "¥0.00". Every price must be
     * non-null, or the !! throws.
     */
    fun total(list: MutableList<CartListBean>) {
        goodsList = list
        var sum = 0.0
        list.forEach({ item ->
            run {
                sum = Arith.add(
                    sum,
                    Arith.mul(item.price!!.toDouble(), item.goods_num.toDouble())
                )
            }
        })
        tvTotalPrice.text = "¥" + String.format("%.2f", sum)
    }
}
