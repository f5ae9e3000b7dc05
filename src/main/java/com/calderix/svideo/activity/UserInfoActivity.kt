/*
 * Shows and edits the user's profile: nickname, signature, sex and avatar. initData loads the
 * profile through MainModel and fills the views. The two checkboxes work as a pair that writes the
 * sex field, and Save sends that field along with the two text fields. Changing the avatar runs a
 * chain: permission request, gallery picker, base64 encoding, upload, then a second call that
 * stores the returned URL as the head image and reloads the view. The imageUrl and sex fields
 * carry state between these callbacks.
 */
package com.calderix.svideo.activity

import android.Manifest
import android.os.Bundle
import android.os.Build
import android.graphics.BitmapFactory
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.utils.TimeUtil
import com.calderix.svideo.R
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureParameterStyle

class UserInfoActivity : BaseAppActivity() {
    /**
     * One model instance serves every network call on this screen.
     */
    val mMainModel = MainModel()
    var imageUrl = ""
    /**
     * Sex code sent on save. "0" ticks cbMan and any other value ticks cbWMan. It starts as "0"
     * until the profile load or a checkbox click changes it.
     */
    var sex = "0"


    override fun initView(): Int {
        return R.layout.activity_user_info
    }

    override fun initData() {
        getUserInfo()
    }

    fun getUserInfo() {
        mMainModel.getUserInfo(object : BaseCallback<BaseResponse<UserBean>> {
            override fun onSuccess(t: BaseResponse<UserBean>) {
                etName.setText(t?.data?.nickname ?:"")
                etContent.setText(t?.data?.signature ?: "")
                // A missing sex becomes "", which takes the else branch. With null data, for
                // example, cbWMan shows as checked and sex stays "" for a later save.
                sex = t?.data?.sex ?:""
                if (sex == "0"){
                    cbMan.isChecked = true
                    cbWMan.isChecked = false
                }else{
                    cbMan.isChecked = false
                    cbWMan.isChecked = true
                }

                ILFactory.getLoader().loadNet(ivHead, t?.data?.headimg ?: "", ILFactory.getOption())


            }


            override fun onError(msg: String) {
                EasyToast.DEFAULT.show(msg)
            }

        })

    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        tvTitle.text = "个人信息"
        ivReturn.visibility = View.VISIBLE

        ivReturn.setOnClickListener {
            ActivityStackManager.instances.finish()
        }

        // The text fields are read at click time, but sex is whatever the profile load or the last
        // checkbox click set.
        tvSave.setOnClickListener {
            val name = etName.text.toString()
            val content = etContent.text.toString()

            getUpdateInfo(name, sex, content)
        }

        ivHead.setOnClickListener {
            selectImg()

        }

        // Both checked states are set by hand so the two boxes act like radio buttons, leaving
        // exactly one checked after either click.
        cbMan.setOnClickListener {
            sex = "0"
            cbMan.isChecked = true
            cbWMan.isChecked = false
        }

        cbWMan.setOnClickListener {
            sex = "1"
            cbMan.isChecked = false
            cbWMan.isChecked = true
        }
    }

    fun selectImg() {
    // Camera and storage are requested together, and the subscriber gets one boolean that is true
    // only when every permission is granted.
    getRxPermissions().request(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE
    ).subscribe {
        if (it) {
            val selectorStyle = PictureParameterStyle()
            selectorStyle.pictureCompleteTextColor =
                resources.getColor(R.color.colorPrimary)  //自定义确认按钮字体颜色
            selectorStyle.picturePreviewTextColor =
                resources.getColor(R.color.colorPrimary)   //自定义预览字体颜色
            selectorStyle.pictureCompleteText = "确认"
            selectorStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval_home
            selectorStyle.pictureContainerBackgroundColor = resources.getColor(R.color.color_3)
            selectorStyle.picturePreviewBottomBgColor = resources.getColor(R.color.color_3)

            selectorStyle.pictureBottomBgColor = resources.getColor(R.color.color_3)
            selectorStyle.pictureNavBarColor = resources.getColor(R.color.color_3)
            PictureSelector.create(this@UserInfoActivity)
                .openGallery(PictureMimeType.ofImage())
                .setPictureStyle(selectorStyle)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .maxSelectNum(9) // 最大图片选择数量 int
                .minSelectNum(1) // 最小选择数量 int
                .imageSpanCount(4) // 每行显示个数 int
                .selectionMode(3)
                .isCamera(true) // 是否显示拍照按钮 true or false
                .isZoomAnim(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .isGif(false)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .videoQuality(0)
                .recordVideoSecond(60)
                .isAndroidQTransform(true) // copy the pick into the sandbox: this fills androidQToPath
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    // From API 29 the sandbox copy made by the picker is decoded. Below that, the
                    // file at the original path is decoded directly.
                    override fun onResult(result: MutableList<LocalMedia?>?) {
                        // Only the first selected image is uploaded as the avatar
                        if (Build.VERSION.SDK_INT>=29) {
                            val path = result?.get(0)?.androidQToPath
                            if (path != null) {
                                val bitmap = BitmapFactory.decodeFile(path)

                                // The encoded bitmap is sent as a data URI string with a png MIME
                                // prefix.
                                getUploadImage("data:image/png;base64," + TimeUtil.bitmapToBase64(bitmap))
                            }
                        }else{
                            val path = result?.get(0)?.path
                            if (path != null) {
                                val bitmap = BitmapFactory.decodeFile(path)

                                getUploadImage("data:image/png;base64," + TimeUtil.bitmapToBase64(bitmap))
                            }
                        }
                    }

                    // Cancelling the picker leaves the avatar and imageUrl unchanged.
                    override fun onCancel() {
                    }

                })

        } else {
            EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
        }
    }


}

/**
 * First step of an avatar change: it uploads the encoded image behind a progress dialog, keeps the
 * returned URL in imageUrl, then passes it to getUpdateHeadimg. The dialog is closed on both
 * outcomes before anything else runs.
 */
fun getUploadImage(base64: String) {
    showLoadingProgress("正在上传")
    mMainModel.getUploadImage(base64, object : BaseCallback<BaseResponse<NullBean>> {
        override fun onSuccess(t: BaseResponse<NullBean>) {
            cancelLoadingProgress()
            // When no URL comes back, imageUrl becomes "" and that empty value is still passed on.
            imageUrl = t?.data?.image_url ?: ""
            getUpdateHeadimg(imageUrl)

        }

        override fun onError(msg: String) {
            cancelLoadingProgress()
            EasyToast.DEFAULT.show(msg)
        }


    })
}

/**
 * Second step: it records the uploaded URL as the profile head image. On success the avatar
 * reloads from the imageUrl field rather than the parameter, so both must hold the same URL. No
 * progress dialog is shown during this call.
 */
fun getUpdateHeadimg(headimg: String) {
    mMainModel.getUpdateHeadimg(headimg, object : BaseCallback<BaseResponse<NullBean>> {
        override fun onSuccess(t: BaseResponse<NullBean>) {
            ILFactory.getLoader().loadNet(ivHead, imageUrl, ILFactory.getOption())
        }


        override fun onError(msg: String) {
            EasyToast.DEFAULT.show(msg)

        }

    })
}

/**
 * Saves nickname, sex and signature. On success it shows the server's message and closes the
 * screen. On error the screen stays open with the edits intact.
 */
fun getUpdateInfo(nickname: String, sex: String, signature: String) {
    mMainModel.getUpdateInfo(nickname, sex, signature, object : BaseCallback<BaseResponse<NullBean>> {
        override fun onSuccess(t: BaseResponse<NullBean>) {
            EasyToast.DEFAULT.show(t.message)
            ActivityStackManager.instances.finish()
        }


        override fun onError(msg: String) {
            EasyToast.DEFAULT.show(msg)
        }

    })
}

/**
 * Each view is looked up on its first read and then cached. That first read must come after the
 * layout returned by initView is in place.
 */
private val etName: EditText by lazy {
    findViewById(R.id.etName)
}
private val etContent: EditText by lazy {
    findViewById(R.id.etContent)
}
private val ivHead: ImageFilterView by lazy {
    findViewById(R.id.ivHead)
}
private val tvTitle: TextView by lazy {
    findViewById(R.id.tvTitle)
}
private val tvSave: TextView by lazy {
    findViewById(R.id.tvSave)
}
private val ivReturn: ImageView by lazy {
    findViewById(R.id.ivReturn)
}
private val cbMan: CheckBox by lazy {
    findViewById(R.id.cbMan)
}
private val cbWMan: CheckBox by lazy {
    findViewById(R.id.cbWMan)
}


}
