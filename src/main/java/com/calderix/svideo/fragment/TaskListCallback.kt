/*
 * Fills the task-center screen of TaskCenterFragment from one BaseResponse<TaskBean>: balance,
 * coin and nickname, a five-day sign-in strip, and up to ten task rows, each shown or hidden by
 * whether its task_N field is null. For rows with a status, onSuccess picks the button's text,
 * background drawable and click listener from the task's flags. Each listener gets this callback
 * plus the task it belongs to, or the whole response for the withdraw button. Each status branch
 * sets those three together, so a later response bound to the same views replaces what an earlier
 * one left. onError only stops the pull-to-refresh and shows the message, leaving the last bound
 * values on screen.
 */
package com.calderix.svideo.fragment

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.calderix.svideo.R
import com.calderix.svideo.bean.TaskBean
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * Binds one task-center response onto the views of fragment. Every lookup goes through
 * requireView(), which throws IllegalStateException when the fragment has no view. So onSuccess
 * and onError return at once when the view is gone (the screen was left before the answer came).
 * Every row is addressed by a fixed view id, so the layout must contain all of them.
 */
class TaskListCallback(val fragment: TaskCenterFragment) : BaseCallback<BaseResponse<TaskBean>> {

    /**
     * Works through the response from top to bottom: the header figures first, then task_1 to
     * task_10 in order, each task touching only its own row ids. When data is null every ?. yields
     * null, so the header falls back to "0", "0" and an empty nickname, and all ten rows are
     * hidden. When data is present, only the rows whose task is null are hidden.
     */
    override fun onSuccess(result: BaseResponse<TaskBean>) {
        if (fragment.view == null) return
        // The refresh indicator is stopped before any binding, so it has already finished if a
        // later lookup throws. The ?. lets a layout without refreshView pass here, but none of the
        // lookups below has that guard.
        fragment.requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
        // balance and coin are shown as text just as they arrive; a null value becomes "0", while
        // a null nickname becomes an empty string.
        fragment.requireView().findViewById<TextView>(R.id.tvBalance).text = result.data?.balance ?: "0"
        fragment.requireView().findViewById<TextView>(R.id.tvCoin).text = result.data?.coin ?: "0"
        // The withdraw listener gets the whole response rather than one task, and a new one is
        // attached on each success, so it holds the response of the latest bind.
        fragment.requireView().findViewById<TextView>(R.id.tvWithdrawal).setOnClickListener(WithdrawClickListener(this, result))
        fragment.requireView().findViewById<TextView>(R.id.tvNickName).text = result.data?.nickname ?: ""
        // task_1 drives the sign-in row. Unlike tasks 2 to 5 it has no is_receive_task step.
        // is_complete 1 with is_receive 0 gives the claim button. Both flags at 1 give the grey
        // button with no listener. Any other pair, for example is_complete 0, gives the sign-in
        // button wired to TaskListSignInClick.
        val task1 = result.data?.task_1
        if (task1 != null) {
            // VISIBLE is set on every bind because an earlier response with a null task_1 may have
            // hidden this row.
            fragment.requireView().findViewById<LinearLayout>(R.id.llQd).visibility = View.VISIBLE
            // A null title or describe shows as an empty line rather than keeping text from an
            // earlier bind.
            fragment.requireView().findViewById<TextView>(R.id.tvTitleQd).text = task1.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentQd).text = task1.describe ?: ""
            if (task1.is_complete == 1 && task1.is_receive == 0) {
                fragment.requireView().findViewById<TextView>(R.id.tvSign).text = "领取"
                fragment.requireView().findViewById<TextView>(R.id.tvSign).setBackgroundResource(R.drawable.text_bg)
                // ClaimCoinClickListener gets task1 itself; the same class serves the reward state
                // of tasks 2 to 5 and task_7, each time with its own task.
                fragment.requireView().findViewById<TextView>(R.id.tvSign).setOnClickListener(ClaimCoinClickListener(this, task1))
            } else if (task1.is_complete == 1 && task1.is_receive == 1) {
                fragment.requireView().findViewById<TextView>(R.id.tvSign).text = "已签到"
                fragment.requireView().findViewById<TextView>(R.id.tvSign).setBackgroundResource(R.drawable.text_bg_e)
                // Clearing the listener matters because these views outlive one response. Without
                // it, a claim or sign-in listener from an earlier bind would still fire on the
                // greyed button.
                fragment.requireView().findViewById<TextView>(R.id.tvSign).setOnClickListener(null)
            } else {
                fragment.requireView().findViewById<TextView>(R.id.tvSign).text = "签到"
                fragment.requireView().findViewById<TextView>(R.id.tvSign).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvSign).setOnClickListener(
                        TaskListSignInClick(
                                this
                        )
                )
            }
            // sign_in_day n lights the first n day icons with zaubdad and the first n connecting
            // lines with color_ff91; the rest stay on weihco and color_e. Example: sign_in_day = 3
            // gives Day1 to Day3 zaubdad, Day4 and Day5 weihco, Line1 to Line3 color_ff91 and
            // Line4 color_e. Values below 1, negatives included, light nothing.
            if (task1.sign_in_day < 1) {
                // Every branch writes all five icons and all four lines, not only the ones that
                // change, so a lower count after a refresh dims what a higher count had lit.
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay1), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay2), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay3), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay4), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay5), R.mipmap.weihco, ILFactory.getOption())
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine1).setBackgroundResource(R.color.color_e)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine2).setBackgroundResource(R.color.color_e)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine3).setBackgroundResource(R.color.color_e)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine4).setBackgroundResource(R.color.color_e)
            } else if (task1.sign_in_day == 1) {
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay1), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay2), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay3), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay4), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay5), R.mipmap.weihco, ILFactory.getOption())
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine1).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine2).setBackgroundResource(R.color.color_e)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine3).setBackgroundResource(R.color.color_e)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine4).setBackgroundResource(R.color.color_e)
            } else if (task1.sign_in_day == 2) {
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay1), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay2), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay3), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay4), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay5), R.mipmap.weihco, ILFactory.getOption())
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine1).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine2).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine3).setBackgroundResource(R.color.color_e)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine4).setBackgroundResource(R.color.color_e)
            } else if (task1.sign_in_day == 3) {
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay1), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay2), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay3), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay4), R.mipmap.weihco, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay5), R.mipmap.weihco, ILFactory.getOption())
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine1).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine2).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine3).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine4).setBackgroundResource(R.color.color_e)
            } else if (task1.sign_in_day == 4) {
                // At day 4 all four lines are already lit; this branch differs from the >= 5
                // branch only in Day5.
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay1), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay2), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay3), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay4), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay5), R.mipmap.weihco, ILFactory.getOption())
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine1).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine2).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine3).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine4).setBackgroundResource(R.color.color_ff91)
            } else if (task1.sign_in_day >= 5) {
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay1), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay2), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay3), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay4), R.mipmap.zaubdad, ILFactory.getOption())
                ILFactory.getLoader().loadResource(fragment.requireView().findViewById<ImageView>(R.id.ivImageDay5), R.mipmap.zaubdad, ILFactory.getOption())
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine1).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine2).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine3).setBackgroundResource(R.color.color_ff91)
                fragment.requireView().findViewById<ImageView>(R.id.ivImageLine4).setBackgroundResource(R.color.color_ff91)
            }
        } else {
            // Only the container is hidden; its children keep whatever an earlier response wrote
            // until task_1 comes back.
            fragment.requireView().findViewById<LinearLayout>(R.id.llQd).visibility = View.GONE
        }
        // Tasks 2 to 5 share one row pattern: title, describe, a num / total_num pair with a
        // progress bar, and then a status button.
        val task2 = result.data?.task_2
        if (task2 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llVideo).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleVideo).text = task2.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentVideo).text = task2.describe ?: ""
            // num and total_num are shown as plain numbers next to the bar, with no formatting.
            fragment.requireView().findViewById<TextView>(R.id.tvMixVideo).text = task2.num.toString()
            fragment.requireView().findViewById<TextView>(R.id.tvMaxVideo).text = task2.total_num.toString()
            // max is set before progress because ProgressBar clamps progress to the current max.
            // Example: if an earlier bind left max at 5 and this response has num 7 and total_num
            // 10, setting progress first would store 5 and show half a bar instead of 7 of 10. A
            // num above total_num still shows a full bar.
            fragment.requireView().findViewById<ProgressBar>(R.id.psVideo).max = task2.total_num
            fragment.requireView().findViewById<ProgressBar>(R.id.psVideo).progress = task2.num
            // The order of checks matters here. is_receive_task == 0 is tested first, so a task
            // that has not been taken shows the take-task button whatever its complete and receive
            // flags say. Only a taken task reaches the later branches. Completed and not yet
            // received goes to the reward button, completed and received goes to the grey finished
            // state, and anything else (taken but not complete) gets the button that sends the
            // user to do the action.
            if (task2.is_receive_task == 0) {//  是否被领取 0未被领取 1已被领取   是否完成 0未完成 1完成   是否领取 0未领取 1领取
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).text = "领取任务"
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setBackgroundResource(R.drawable.text_bg)
                // ReceiveTaskClickListener is built with this row's own task, so each row's
                // take-task button carries the task it was bound with.
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setOnClickListener(ReceiveTaskClickListener(this, task2))
            } else if (task2.is_complete == 1 && task2.is_receive == 0) {
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).text = "领取奖励"
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setOnClickListener(ClaimCoinClickListener(this, task2))
            } else if (task2.is_complete == 1 && task2.is_receive == 1) {
                // text_bg_e is used only for the finished states here; every clickable state uses
                // text_bg.
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).text = "已完成"
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setBackgroundResource(R.drawable.text_bg_e)
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setOnClickListener(null)
            } else {
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).text = "去观看"
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setBackgroundResource(R.drawable.text_bg)
                // GoHomeClickListener is passed without arguments, so the same instance is
                // attached to the tvVideo, tvPl, tvDz and tvSc buttons and is given no task.
                fragment.requireView().findViewById<TextView>(R.id.tvVideo).setOnClickListener(GoHomeClickListener)
            }
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llVideo).visibility = View.GONE
        }
        // task_3 follows the same four-way order as task_2: is_receive_task first, then the two
        // is_complete / is_receive pairs, with its own ids and its own label for the last branch.
        val task3 = result.data?.task_3
        if (task3 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llPl).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitlePl).text = task3.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentPl).text = task3.describe ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvMixPl).text = task3.num.toString()
            fragment.requireView().findViewById<TextView>(R.id.tvMaxPl).text = task3.total_num.toString()
            fragment.requireView().findViewById<ProgressBar>(R.id.psPl).max = task3.total_num
            fragment.requireView().findViewById<ProgressBar>(R.id.psPl).progress = task3.num
            if (task3.is_receive_task == 0) {//  是否被领取 0未被领取 1已被领取   是否完成 0未完成 1完成   是否领取 0未领取 1领取
                fragment.requireView().findViewById<TextView>(R.id.tvPl).text = "领取任务"
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setOnClickListener(ReceiveTaskClickListener(this, task3))
            } else if (task3.is_complete == 1 && task3.is_receive == 0) {
                fragment.requireView().findViewById<TextView>(R.id.tvPl).text = "领取奖励"
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setOnClickListener(ClaimCoinClickListener(this, task3))
            } else if (task3.is_complete == 1 && task3.is_receive == 1) {
                fragment.requireView().findViewById<TextView>(R.id.tvPl).text = "已完成"
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setBackgroundResource(R.drawable.text_bg_e)
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setOnClickListener(null)
            } else {
                fragment.requireView().findViewById<TextView>(R.id.tvPl).text = "去评论"
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvPl).setOnClickListener(GoHomeClickListener)
            }
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llPl).visibility = View.GONE
        }
        // task_4 repeats the task_2 order on the Dz ids. A task whose is_receive_task is 0 never
        // reaches the reward check, even with is_complete 1.
        val task4 = result.data?.task_4
        if (task4 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llDz).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleDz).text = task4.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentDz).text = task4.describe ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvMixDz).text = task4.num.toString()
            fragment.requireView().findViewById<TextView>(R.id.tvMaxDz).text = task4.total_num.toString()
            fragment.requireView().findViewById<ProgressBar>(R.id.psDz).max = task4.total_num
            fragment.requireView().findViewById<ProgressBar>(R.id.psDz).progress = task4.num
            if (task4.is_receive_task == 0) {//  是否被领取 0未被领取 1已被领取   是否完成 0未完成 1完成   是否领取 0未领取 1领取
                fragment.requireView().findViewById<TextView>(R.id.tvDz).text = "领取任务"
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setOnClickListener(ReceiveTaskClickListener(this, task4))
            } else if (task4.is_complete == 1 && task4.is_receive == 0) {
                fragment.requireView().findViewById<TextView>(R.id.tvDz).text = "领取奖励"
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setOnClickListener(ClaimCoinClickListener(this, task4))
            } else if (task4.is_complete == 1 && task4.is_receive == 1) {
                fragment.requireView().findViewById<TextView>(R.id.tvDz).text = "已完成"
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setBackgroundResource(R.drawable.text_bg_e)
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setOnClickListener(null)
            } else {
                fragment.requireView().findViewById<TextView>(R.id.tvDz).text = "去点赞"
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvDz).setOnClickListener(GoHomeClickListener)
            }
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llDz).visibility = View.GONE
        }
        // task_5 has no inline flag note, but its checks and branch order are the same as for
        // tasks 2 to 4.
        val task5 = result.data?.task_5
        if (task5 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llSc).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleSc).text = task5.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentSc).text = task5.describe ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvMixSc).text = task5.num.toString()
            fragment.requireView().findViewById<TextView>(R.id.tvMaxSc).text = task5.total_num.toString()
            fragment.requireView().findViewById<ProgressBar>(R.id.psSc).max = task5.total_num
            fragment.requireView().findViewById<ProgressBar>(R.id.psSc).progress = task5.num
            if (task5.is_receive_task == 0) {
                fragment.requireView().findViewById<TextView>(R.id.tvSc).text = "领取任务"
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setOnClickListener(ReceiveTaskClickListener(this, task5))
            } else if (task5.is_complete == 1 && task5.is_receive == 0) {
                fragment.requireView().findViewById<TextView>(R.id.tvSc).text = "领取奖励"
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setOnClickListener(ClaimCoinClickListener(this, task5))
            } else if (task5.is_complete == 1 && task5.is_receive == 1) {
                fragment.requireView().findViewById<TextView>(R.id.tvSc).text = "已完成"
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setBackgroundResource(R.drawable.text_bg_e)
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setOnClickListener(null)
            } else {
                fragment.requireView().findViewById<TextView>(R.id.tvSc).text = "去收藏"
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvSc).setOnClickListener(GoHomeClickListener)
            }
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llSc).visibility = View.GONE
        }
        // The invite row has no state branches. Whatever its flags, the button gets the same label
        // and an InvitationClickListener with task6. Its background is not set here, so it keeps
        // what the layout gives it.
        val task6 = result.data?.task_6
        if (task6 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llYq).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleYq).text = task6.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentYq).text = task6.describe ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvInvitation).text = "去邀请"
            fragment.requireView().findViewById<TextView>(R.id.tvInvitation).setOnClickListener(InvitationClickListener(this, task6))
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llYq).visibility = View.GONE
        }
        // The invite-code row reads only is_complete and is_receive. In both complete branches
        // etContentTx is filled with the prefix plus p_invite_code, or the prefix alone when the
        // code is null, and is made non-focusable so it cannot be typed into. The two branches
        // differ only in the button.
        val task7 = result.data?.task_7
        if (task7 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llTx).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleTx).text = task7.title ?: ""
            if (task7.is_complete == 1 && task7.is_receive == 0) {
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).setText("邀请人：" + (task7.p_invite_code ?: ""))
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).setFocusable(false)
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).setFocusableInTouchMode(false)
                fragment.requireView().findViewById<TextView>(R.id.tvTx).text = "领取"
                fragment.requireView().findViewById<TextView>(R.id.tvTx).setBackgroundResource(R.drawable.text_bg)
                fragment.requireView().findViewById<TextView>(R.id.tvTx).setOnClickListener(ClaimCoinClickListener(this, task7))
            } else if (task7.is_complete == 1 && task7.is_receive == 1) {
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).setText("邀请人：" + (task7.p_invite_code ?: ""))
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).setFocusable(false)
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).setFocusableInTouchMode(false)
                fragment.requireView().findViewById<TextView>(R.id.tvTx).text = "已完成"
                fragment.requireView().findViewById<TextView>(R.id.tvTx).setBackgroundResource(R.drawable.text_bg_e)
                fragment.requireView().findViewById<TextView>(R.id.tvTx).setOnClickListener(null)
            } else {
                // In the open branch the field becomes focusable again, undoing a lock left by a
                // complete branch on an earlier bind. Its text is not touched, so whatever it
                // already holds stays.
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).isFocusable = true
                fragment.requireView().findViewById<EditText>(R.id.etContentTx).isFocusableInTouchMode = true
                fragment.requireView().findViewById<TextView>(R.id.tvTx).text = "确定"
                fragment.requireView().findViewById<TextView>(R.id.tvTx).setBackgroundResource(R.drawable.text_bg)
                // FillInviteCodeClickListener gets only this callback, not task7.
                fragment.requireView().findViewById<TextView>(R.id.tvTx).setOnClickListener(FillInviteCodeClickListener(this))
            }
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llTx).visibility = View.GONE
        }

        // The download rows have no state branches. The content line shows download_url as plain
        // text, or nothing when it is null, and the button keeps the label and background from the
        // layout.
        val task8 = result.data?.task_8
        if (task8 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llXz1).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleXz1).text = task8.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentXz1).text = task8.download_url ?: ""
            // Each download row gets its own listener with its own task (task8, task9,
            // task10). This keeps the three buttons from sharing state.
            fragment.requireView().findViewById<TextView>(R.id.tvXz1).setOnClickListener(DownloadAppClickListener(this, task8))
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llXz1).visibility = View.GONE
        }

        val task9 = result.data?.task_9
        if (task9 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llXz2).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleXz2).text = task9.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentXz2).text = task9.download_url ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvXz2).setOnClickListener(DownloadAppClickListener(this, task9))
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llXz2).visibility = View.GONE
        }

        // task_10 is the last row bound. Because the rows run in sequence, a lookup that throws
        // here still leaves every earlier row already written.
        val task10 = result.data?.task_10
        if (task10 != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llXz3).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.tvTitleXz3).text = task10.title ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvContentXz3).text = task10.download_url ?: ""
            fragment.requireView().findViewById<TextView>(R.id.tvXz3).setOnClickListener(DownloadAppClickListener(this, task10))
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.llXz3).visibility = View.GONE
        }
    }

    /**
     * On the error path no row is changed, so the screen keeps the values of the last successful
     * bind, or the layout's defaults if there was none.
     */
    override fun onError(message: String) {
        if (fragment.view == null) return
        // Stopping the indicator here as well keeps a failed pull-to-refresh from spinning with
        // nothing left to end it.
        fragment.requireView().findViewById<TwinklingRefreshLayout>(R.id.refreshView)?.finishRefreshing()
        // The message is shown exactly as passed in, through the shared toast helper.
        EasyToast.DEFAULT.show(message)
    }
}
