/*
 * An activity shown as a dialog that lists comments for the video whose id arrives in the "id"
 * intent extra. It supports pull-to-refresh, paged loading, posting and deleting on long press.
 * The refresh layout drives loading: its listener sets page and calls getCommentList, whose
 * callback fills the shared list, hands it to the adapter and ends the matching indicator. Posting
 * and deleting go through MainModel behind a loading overlay. On success each posts an EventBean
 * for that id, carrying "1" after a post and "0" after a delete. Tapping rlMain finishes the
 * activity.
 */
package com.calderix.svideo.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.adapter.CommentAdapter
import com.calderix.svideo.base.BaseAppDialogActivity
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.base.MJBaseAdapter
import com.calderix.svideo.bean.CommentBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.activity_video_comment.*

import org.greenrobot.eventbus.EventBus

class VideoCommentActivityDialog : BaseAppDialogActivity() {
    private lateinit var mCommentAdapter: CommentAdapter
    val mMainModel = MainModel()
    /**
     * The callbacks use page == 1 to tell a refresh from a load-more, so page must be set before
     * getCommentList is called.
     */
    var page = 1
    /**
     * Holds every page loaded so far and is handed to the adapter on each update. Deletion removes
     * from it by adapter position, so it must match the adapter's items in order.
     */
    val list = mutableListOf<CommentBean>()
    /**
     * Created on the first tap of etComment and reused after that.
     */
    private var mEditViewDialog: EditViewDialog? = null


    override fun initView(): Int {
        return R.layout.activity_video_comment
    }

    override fun initStatusBar() {
        statusBarColorForImageView()
    }

    override fun initData() {
        refreshStyle(refreshView, mContext, true, true)
        refreshView.setFloatRefresh(true)
        refreshView.setOnRefreshListener(RefreshListener())
        // Starting a refresh runs the listener's onRefresh, which loads the first page.
        refreshView.startRefresh()
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        rlMain.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityStackManager.instances.finish(this@VideoCommentActivityDialog)
            }
        })
        // The adapter starts with its own empty list, and comments arrive later through
        // updateData.
        mCommentAdapter = CommentAdapter(
            mContext, mutableListOf<CommentBean>(),
            R.layout.adapter_comment
        )
        mCommentAdapter.setOnLongItemClickListener(object : MJBaseAdapter.MJLongItemClickListener {
            override fun onLongItemClick(view: View, position: Int) {
                // The long-pressed position is captured here and used only if the user confirms,
                // which then deletes that comment.
                MessageDialog(mContext)
                    .setLabel("温馨提示")
                    .setMessage("确定要删除吗？")
                    .setRightBtn("确定")
                    .setGravity(Gravity.CENTER)
                    .setLeftBtn("取消")
                    .setEvent(object : MessageDialog.Event {
                        override fun onCancel() {
                            super.onCancel()
                        }

                        override fun onTrue() {
                            getDelComment(position)
                        }
                    }).showView()

            }
        })
        dataView.adapter = mCommentAdapter
        // A zero change duration makes item change animations instant.
        dataView.itemAnimator?.changeDuration = 0
        etComment.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The video id goes along with the hint, so a submitted comment is posted against
                // this video.
                showEditViewDialog("请输入...",intent.getStringExtra("id")!!)

            }
        })
    }

    inner class RefreshListener : RefreshListenerAdapter() {
        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
            // The page is advanced before the request; an empty result or a failure rolls it back.
            page += 1
            getCommentList(intent.getStringExtra("id")!!)
        }

        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
            // Resetting page to 1 makes the callback replace the list instead of appending to it.
            page = 1
            getCommentList(intent.getStringExtra("id")!!)

        }
    }

    /**
     * The callback checks page as it is when the reply arrives, not as it was when the request was
     * sent.
     */
    fun getCommentList(id: String) {
        mMainModel.getCommentList(page, id,
            object : BaseCallback<BaseResponse<List<CommentBean>>> {
                override fun onSuccess(result: BaseResponse<List<CommentBean>>) {
                    // On a refresh the list is cleared and the adapter updated even when the
                    // result is empty, so an empty first page shows an empty list.
                    if (page == 1) {
                        list.clear()
                        refreshView?.finishRefreshing()
                        // A null data counts as size 0, so it is handled like an empty page.
                        if (result.data?.size?:0 > 0) {
                            result.data!!.forEach {
                                list.add(it)
                            }
                        }
                        mCommentAdapter.updateData(list)
                    } else {
                        refreshView?.finishLoadmore()
                        if (result.data?.size?:0 > 0) {
                            result.data!!.forEach {
                                list.add(it)
                            }
                            mCommentAdapter.updateData(list)
                        } else {
                            // For example, an empty reply to page 3 sets page back to 2 and shows
                            // the server message, so the next load-more asks for page 3 again.
                            page -= 1
                            EasyToast.DEFAULT.show(result.message)
                        }
                    }
                }

                override fun onError(message: String) {
                    EasyToast.DEFAULT.show(message)
                    // Ends whichever indicator matches the kind of request that failed; a failed
                    // load-more rolls the page back so the next one asks for it again.
                    if (page == 1) {
                        refreshView?.finishRefreshing()
                    } else {
                        refreshView?.finishLoadmore()
                        page -= 1
                    }
                }
            })
    }


    /**
     * One EditViewDialog is reused, with a fresh callback on each show. Cancel clears etComment,
     * and submit posts the content for the given id.
     */
    fun showEditViewDialog(text: String, id: String) {
        if (mEditViewDialog == null) {
            mEditViewDialog = EditViewDialog(mContext)
        }
        mEditViewDialog?.showView(text, object : EditViewDialog.DialogEvent {

            override fun onCancel() {
                etComment.text = ""
            }

            override fun onStart(content: String) {
                getVideoComment(content = content, id = id)
            }


        })

    }

    fun getVideoComment(content: String, id: String) {
        showLoadingProgress("")
        mMainModel.getVideoComment(content, id, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                // Refreshing reloads from page 1 so the new comment appears. The event then tells
                // RefreshStartVideoNewsNum subscribers about this id with "1".
                refreshView.startRefresh()
                 EventBus.getDefault().post(EventBean(EventConstant.RefreshStartVideoNewsNum, intent.getStringExtra("id"),"1"))

            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    /**
     * An item without an id sends an empty string. On success the row is removed locally by
     * position instead of reloading the list.
     */
    fun getDelComment(position: Int) {
        showLoadingProgress("")
        mMainModel.getDelComment(intent.getStringExtra("id")!!, mCommentAdapter.getItem(position).id?:"", object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                list.removeAt(position)
                // Only the removed row is notified, so the other rows keep their positions without
                // a full rebind.
                mCommentAdapter.notifyItemRemoved(position)
                EventBus.getDefault().post(EventBean(EventConstant.RefreshStartVideoNewsNum, intent.getStringExtra("id"),"0"))
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
}
