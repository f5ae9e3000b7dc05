/*
 * Lets the user publish a video post: pick a cover image and a video, upload each one, then send
 * the text together with the URLs the server returned. Each pick runs through a runtime permission
 * request, then a styled PictureSelector, then an upload through MainModel whose success stores
 * the returned URL in imageUrl or videoUrl and shows a preview. Publishing reads those two fields,
 * so the uploads have to finish before tvPush is tapped; only the video is required, and the cover
 * may still be empty. Each network call shows a progress dialog and clears it on both success and
 * error.
 */
package com.calderix.svideo.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Build
import android.text.TextUtils
import android.view.View

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imageloader.ILoader
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.aaron.baselib.utils.TimeUtil
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureParameterStyle

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_push_works.*

class PushWorksActivity : BaseAppActivity() {

    val option = ILoader.Options(-1, R.mipmap.shangchuantp)
    val videoOption = ILoader.Options(-1, R.mipmap.shangchusp)
    val mMainModel = MainModel()
    // These hold the server URLs from the latest successful uploads; they start empty, are
    // replaced only by a later upload's result, and fall back to an empty string when the response
    // carries no data.
    var imageUrl = ""
    var videoUrl = ""

    override fun bindEvent(savedInstanceState: Bundle?) {
        ivReturn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActivityStackManager.instances.finish()
            }
        })
        ivImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectImg()
            }
        })
        ivVideo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectVideo()
            }
        })
        tvPush.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardHelper.hideKeyboard(etContent)
                val content = etContent.text.toString()
                // An empty videoUrl means no video upload has succeeded yet, so publishing stops
                // here; imageUrl is not checked, so a post can go out with an empty cover.
                if (TextUtils.isEmpty(videoUrl)) {
                    EasyToast.DEFAULT.show("请选择视频")
                    return
                }
                getPushVideo(content, videoUrl, imageUrl)
            }
        })
    }

    fun selectImg() {
        // The picker opens only when the user grants both permissions; a refusal shows a toast and
        // nothing else happens.
        getRxPermissions().request(
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE"
        ).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean?) {
                if (granted!!) {
                    // The same selector style is built again in selectVideo, so a change to the
                    // picker's colours or confirm text has to be made in both places.
                    val selectorStyle = PictureParameterStyle()
                    selectorStyle.pictureCompleteTextColor = resources.getColor(R.color.colorPrimary)
                    selectorStyle.picturePreviewTextColor = resources.getColor(R.color.colorPrimary)
                    selectorStyle.pictureCompleteText = "确认"
                    selectorStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval_home
                    selectorStyle.pictureContainerBackgroundColor = resources.getColor(R.color.color_3)
                    selectorStyle.picturePreviewBottomBgColor = resources.getColor(R.color.color_3)
                    selectorStyle.pictureBottomBgColor = resources.getColor(R.color.color_3)
                    selectorStyle.pictureNavBarColor = resources.getColor(R.color.color_3)

                    PictureSelector.create(this@PushWorksActivity)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .setPictureStyle(selectorStyle)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(9)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(3)
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .glideOverride(160, 160)// glide 加载宽高
                        .withAspectRatio(1, 1)
                        .isGif(false)
                        .previewVideo(true)
                        .enablePreviewAudio(true) // 是否可播放音频
                        .videoQuality(0)// 视频录制质量
                        .recordVideoSecond(60)// 视频秒数录制
                        .isAndroidQTransform(true) // copy the pick into the sandbox: this fills androidQToPath
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                // From Android 10 (Q) on, the picked file is read from its sandbox
                                // copy, and on older versions from its original path; in both
                                // cases only the first item of the result is used, and a missing
                                // path skips the upload.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    result?.get(0)?.androidQToPath?.let {
                                        // The file is decoded into a bitmap and encoded as Base64,
                                        // then prefixed so the server receives a data URI: the
                                        // text "data:image/png;base64," followed by the encoded
                                        // bytes.
                                        val bitmap = BitmapFactory.decodeFile(it)
                                        getUploadImage("data:image/png;base64," + TimeUtil.bitmapToBase64(bitmap))
                                    }
                                } else {
                                    result?.get(0)?.path?.let {
                                        val bitmap = BitmapFactory.decodeFile(it)
                                        getUploadImage("data:image/png;base64," + TimeUtil.bitmapToBase64(bitmap))
                                    }
                                }
                            }

                            override fun onCancel() {}
                        })
                } else {
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }
        })
    }

    // Uploads the encoded cover and, on success, stores the returned image_url and shows it in
    // ivImage; on error only a toast appears, and imageUrl keeps its previous value.
    fun getUploadImage(base64: String) {
        showLoadingProgress("正在上传")
        mMainModel.getUploadImage(base64, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                imageUrl = result.data?.image_url ?: ""
                ILFactory.getLoader().loadNet(ivImage, imageUrl, option)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    fun selectVideo() {
        // Video picking also asks for write access to storage, on top of the two permissions the
        // image picker requests.
        getRxPermissions().request(
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean?) {
                if (granted!!) {
                    val selectorStyle = PictureParameterStyle()
                    selectorStyle.pictureCompleteTextColor = resources.getColor(R.color.colorPrimary)
                    selectorStyle.picturePreviewTextColor = resources.getColor(R.color.colorPrimary)
                    selectorStyle.pictureCompleteText = "确认"
                    selectorStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval_home
                    selectorStyle.pictureContainerBackgroundColor = resources.getColor(R.color.color_3)
                    selectorStyle.picturePreviewBottomBgColor = resources.getColor(R.color.color_3)
                    selectorStyle.pictureBottomBgColor = resources.getColor(R.color.color_3)
                    selectorStyle.pictureNavBarColor = resources.getColor(R.color.color_3)
                    // The picker is limited to one item in single selection mode, so a confirmed
                    // result holds one video.
                    PictureSelector.create(this@PushWorksActivity)
                        .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .setPictureStyle(selectorStyle)
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(1)// 多选 or 单选
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .isCamera(true)// 是否显示拍照按钮
                        .previewImage(true)
                        .previewVideo(true)
                        .isAndroidQTransform(true) // copy the pick into the sandbox: this fills androidQToPath
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    result?.get(0)?.androidQToPath?.let {
                                        // The upload name is built from the current time in
                                        // milliseconds, so a pick at 1700000000123 ms is sent as
                                        // "1700000000123.mp4"; the extension is .mp4 whatever the
                                        // picked file's format is.
                                        gteUploadVideo(
                                            it,
                                            System.currentTimeMillis().toString() + ".mp4"
                                        )
                                    }
                                } else {
                                    result?.get(0)?.path?.let {
                                        gteUploadVideo(
                                            it,
                                            System.currentTimeMillis().toString() + ".mp4"
                                        )
                                    }
                                }
                            }

                            override fun onCancel() {}

                        })
                } else {
                    EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
                }
            }
        })
    }

    // Uploads the video file under fileName; its success is the only place videoUrl is set, and a
    // non-empty videoUrl is what lets the tvPush handler publish.
    fun gteUploadVideo(filePath: String, fileName: String) {
        showLoadingProgress("正在上传")
        mMainModel.gteUploadVideo(filePath, fileName, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                videoUrl = result.data?.video_url ?: ""
                // show the first frame of the uploaded video as its thumbnail
                ILFactory.getLoader()
                    .loadNet(ivVideo, videoUrl + "?x-oss-process=video/snapshot,t_0,f_jpg", videoOption)
            }

            // A failed upload leaves any earlier videoUrl in place, so a video from a previous
            // successful upload can still be published.
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }

        })
    }

    // Sends the text, the video URL and the cover URL in one request; on success it shows the
    // server's message and closes the screen, while on error the screen stays open with the inputs
    // intact so the user can try again.
    fun getPushVideo(content: String, url: String, coverImg: String) {
        showLoadingProgress("正在发布")
        mMainModel.getPushVideo(content, url, coverImg, object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(result.message)
                ActivityStackManager.instances.finish()
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }

    override fun initData() {
    }

    // Returns the layout resource for this screen; the views used through the synthetic import
    // come from this layout.
    override fun initView(): Int {
        return R.layout.activity_push_works
    }
}
