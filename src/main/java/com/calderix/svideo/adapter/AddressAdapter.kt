/*
 * Fills each address row with the consignee, the phone, and one address line made from province,
 * city, district and street. A null part becomes empty, so a null city gives
 * province+district+street. The edit and delete icons report the clicked position to the listener
 * set through setOnItemBtnClickListener.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View

import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder
import com.calderix.svideo.bean.AddressBean

class AddressAdapter(context: Context, resources: List<AddressBean>, layoutId: Int) :
    MJBaseAdapter<AddressBean>(context, resources, layoutId) {

    /**
     * This stays null until a listener is set, and until then the icon clicks do nothing.
     */
    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: AddressBean, position: Int) {
        holder.setText(R.id.tvName, t.consignee ?: "")
            .setText(R.id.tvPhone, t.phone ?: "")
            .setText(R.id.tvAddress, (t.province ?: "") + (t.city ?: "") + (t.district ?: "") + (t.address ?: ""))
            .setOnClickListener(
                R.id.ivEdit,
                View.OnClickListener { mItemClickListener?.onItemEditClick(it, position) })
            .setOnClickListener(
                R.id.ivDel,
                View.OnClickListener { mItemClickListener?.onItemDelClick(it, position) })
    }

    interface BtnClickListener {
        fun onItemEditClick(v: View, position: Int)
        fun onItemDelClick(v: View, position: Int)
    }

    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        this.mItemClickListener = listener
    }

}
