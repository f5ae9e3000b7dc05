/*
 * Every callback of the play-again round is empty, so that round logs nothing, claims no reward
 * and shows no dialog. RewardVideoListener handles the first play.
 */
package com.calderix.svideo.fragment

import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * No-op listener for the play-again reward video.
 */
class RewardPlayAgainListener: TTRewardVideoAd.RewardAdInteractionListener{
    override fun onAdShow() {

    }

    override fun onAdVideoBarClick() {

    }

    override fun onAdClose() {

    }

    override fun onVideoComplete() {

    }

    override fun onVideoError() {

    }

    /**
     * Play-again rewards are ignored here, so fragment.verify and the coin dialog depend only on
     * the first play.
     */
    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, errorCode: Int, errorMsg: String) {
        
    }

    /**
     * Left empty here, as it is in RewardVideoListener.
     */
    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle) {

    }

    override fun onSkippedVideo() {

    }
}
