/*
 * Binds a list of image URL strings, loading each string as a network image into the row's
 * imgHeader. The row has no text and sets no click handlers.
 */
package com.calderix.svideo.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.aaron.baselib.imageloader.ILFactory
import com.calderix.svideo.R
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.base.MJBaseViewHolder

class ImageAdapter(context: Context, resources: List<String>, layout : Int) : MJBaseAdapter<String>(context, resources, layout) {

    private var mItemClickListener: BtnClickListener? = null

    override fun convert(mContext: Context, holder: MJBaseViewHolder, t: String, position: Int) {
        // CENTER_INSIDE scales the whole picture down to fit inside the view without cropping,
        // unlike the CENTER_CROP used for cart rows.
        ILFactory.getLoader().loadNet(holder.getView(R.id.imgHeader), t, ILFactory.getOption().scaleType(ImageView.ScaleType.CENTER_INSIDE))

    }


    fun setOnItemBtnClickListener(listener: BtnClickListener) {
        mItemClickListener = listener
    }

    interface BtnClickListener {
        fun onItemClick(v : View, position: Int, num : Int)
    }
}
