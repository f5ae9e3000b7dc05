/*
 * Handles reward-video load events for a TaskCenterFragment. Errors and cache notifications are
 * only logged under the fragment's TAG. A successful load stores the ad on the fragment, plays it
 * at once in the fragment's context, and then attaches the interaction and play-again listeners.
 */
package com.calderix.svideo.fragment

import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class LoadAdCallback(val fragment: TaskCenterFragment): TTAdNative.RewardVideoAdListener{
    override fun onError(code: Int, message: String) {
        Log.e(fragment.TAG, "Callback --> onError: $code, $message")
    }

    override fun onRewardVideoCached() {
        Log.e(fragment.TAG, "Callback --> onRewardVideoCached")
    }

    override fun onRewardVideoCached(ad: TTRewardVideoAd) {
        Log.e(fragment.TAG,"Callback --> onRewardVideoCached")
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        Log.e(fragment.TAG,"Callback --> onRewardVideoAdLoad")
        // The ad is kept in the fragment's mttRewardVideoAd, so the null-checked calls below act
        // on that stored reference.
        fragment.mttRewardVideoAd = ad
        fragment.mttRewardVideoAd?.showRewardVideoAd(fragment.mContext, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
        fragment.mttRewardVideoAd?.setRewardAdInteractionListener(RewardVideoListener(this))
        fragment.mttRewardVideoAd?.setRewardPlayAgainInteractionListener(RewardPlayAgainListener())
    }
}
