/*
 * Shows one message passed in the intent (image, title, content) and then tells the server it has
 * been read through MainModel.
 */
package com.calderix.svideo.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.MessageBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel

class MessageActivity : BaseAppActivity() {

    val mMainModel = MainModel()
    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "系统消息"
        // Back goes through the stack manager's no-argument finish().
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }
    }

    override fun initData() {
        // The launching intent must carry a MessageBean under "data"; a missing extra makes the
        // non-null cast throw.
        var bean = intent.getSerializableExtra("data") as MessageBean
        ILFactory.getLoader().loadNet(
            findViewById<ImageFilterView>(R.id.ivImage),
            bean.img,
            ILFactory.getOption()
        )
        findViewById<TextView>(R.id.tvName).text = bean.title
        findViewById<TextView>(R.id.tvContent).text = bean.content
        // A null id is sent as an empty string, so the read request is made on every open.
        getReadNews(bean.id ?: "")
    }

    fun getReadNews(newsId : String){
        // Only failures reach the user, as a toast; success changes nothing on screen.
        mMainModel.getReadNews(newsId, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onError(message: String) {
                EasyToast.DEFAULT.show(message)
            }

            override fun onSuccess(result: BaseResponse<NullBean>) {

            }

        })
    }

    override fun initView(): Int {
        return R.layout.activity_message
    }
}
