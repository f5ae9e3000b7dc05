/*
 * Follows the first play of a reward video for the fragment held by callback. onRewardVerify
 * stores the SDK's verdict in fragment.verify and, if the reward is verified, claims reward type
 * "5". onAdClose then shows the coin dialog only when that flag is set, and uses fragment.coin.
 * This works only if verify is written before the ad closes and coin was set before the video, as
 * ClaimCoinClickListener does. The other callbacks only log.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import android.util.Log
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class RewardVideoListener(private val callback: LoadAdCallback): TTRewardVideoAd.RewardAdInteractionListener{
    override fun onAdShow() {
        Log.d(callback.fragment.TAG, "Callback --> rewardVideoAd show")
    }

    override fun onAdVideoBarClick() {
        Log.d(callback.fragment.TAG, "Callback --> rewardVideoAd bar click")
    }

    override fun onAdClose() {
        Log.d(callback.fragment.TAG, "Callback --> rewardVideoAd close")
        // verify is set by onRewardVerify, so the coin message appears only after the SDK has
        // confirmed the reward.
        if(callback.fragment.verify){
            // Cleared before the dialog, so a later close with no new confirmation shows nothing.
            callback.fragment.verify = false
            callback.fragment.showGordAdDialog("恭喜你获得金币${callback.fragment.coin}")
        }
    }

    override fun onVideoComplete() {
        Log.d(callback.fragment.TAG, "Devon --> rewardVideoAd complete")
    }

    override fun onVideoError() {
        Log.e(callback.fragment.TAG, "Callback --> rewardVideoAd error")
    }

    /**
     * Records the confirmation result here so that onAdClose can act on it, and claims the reward.
     */
    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, errorCode: Int, errorMsg: String) {
        callback.fragment.verify = rewardVerify
        // A verified reward is claimed at once, as type "5" (the reward-video claim).
        if (rewardVerify) callback.fragment.getTaskReceive("5")
        // When rewardVerify is false the claim is skipped, and only this log line records
        // errorCode and errorMsg.
        val log = "verify:" + rewardVerify + " amount:" + rewardAmount +
                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg
        Log.e(callback.fragment.TAG, "Callback123 --> $log")
    }

    /**
     * The reward result is taken from onRewardVerify only, so this callback is left empty.
     */
    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle) {

    }

    override fun onSkippedVideo() {
        Log.e(callback.fragment.TAG, "Callback --> rewardVideoAd has onSkippedVideo")
    }
}
