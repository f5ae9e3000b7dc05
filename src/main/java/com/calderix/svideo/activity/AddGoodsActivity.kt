/*
 * Collects a goods entry (a main image, name, price, quantity and description images) and returns
 * it to the calling screen. The main image is uploaded as soon as it is picked, and only its
 * returned URL is kept in imageUrl. Description images stay as local paths in images and in the
 * picker's matching imagesLocalMedia list, shown in the grid through NewsAlbumAdapter. On push,
 * the fields are validated, then the description images are uploaded one after another and their
 * URLs are joined. The form is handed back with result code 130 and saved to SharedPreferences as
 * a draft, which initData restores. initData calls mNewsAlbumAdapter.update, and that lateinit
 * field is only assigned in bindEvent, so bindEvent must run before initData.
 */
package com.calderix.svideo.activity

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imageloader.ILoader
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.manager.SharedPreferencesManager
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.ZeroEditInputFilter
import com.aaron.baselib.utils.GsonUtils
import com.aaron.baselib.utils.TimeUtil
import com.aaron.baselib.view.NoSlideGridView
import com.calderix.svideo.R
import com.calderix.svideo.adapter.NewsAlbumAdapter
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

class AddGoodsActivity : BaseAppActivity() {
    lateinit var mNewsAlbumAdapter: NewsAlbumAdapter
    /**
     * Load options shared by the two main-image loads, in initData and in getUploadImage.
     */
    val option: ILoader.Options = ILoader.Options(-1,R.mipmap.shangchuantp)
    /**
     * Local file paths of the description images, kept index-aligned with imagesLocalMedia:
     * onDelete removes the same index from both.
     */
    var images= ArrayList<String>()
    /**
     * The picker's own selection entries, passed back through selectionData so reopening the
     * picker starts from the current choice.
     */
    var imagesLocalMedia= ArrayList<LocalMedia>()

    override fun initView(): Int {
        return R.layout.activity_add_goods
    }

    override fun initData() {
        val etPrice=findViewById<EditText>(R.id.etPrice)
        etPrice.filters = arrayOf<InputFilter>(ZeroEditInputFilter(2))
        val etNum=findViewById<EditText>(R.id.etNum)
        etNum.filters = arrayOf<InputFilter>(ZeroEditInputFilter(0))

        val etTitle=findViewById<EditText>(R.id.etTitle)
        // Draft restore: these keys must match the ones written in getUploadImageList after a
        // successful push, otherwise the fields open empty.
        etTitle.setText(SharedPreferencesManager.loadString("goodsName",""))
        etPrice.setText(SharedPreferencesManager.loadString("goodsPrice",""))
        etNum.setText(SharedPreferencesManager.loadString("goodsNum",""))
        imageUrl= SharedPreferencesManager.loadString("imageUrl","")!!
        if (!TextUtils.isEmpty(imageUrl)){
            ILFactory.getLoader().loadNet(findViewById<ImageFilterView>(R.id.ivImage),imageUrl,option)
        }
        val mImages=SharedPreferencesManager.loadString("images","")
        if (!TextUtils.isEmpty(mImages)){
            // Both lists come from the JSON written at the end of getUploadImageList, so they are
            // restored together, in the same order.
            images=GsonUtils.fromJsonList(mImages, String::class.java) as ArrayList<String>
            imagesLocalMedia=GsonUtils.fromJsonList(SharedPreferencesManager.loadString("imagesLocalMedia",""), LocalMedia::class.java) as ArrayList<LocalMedia>
             // Needs the adapter created in bindEvent; an earlier call would fail on the
             // uninitialized lateinit field.
             mNewsAlbumAdapter.update(images)
        }
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.instances.finish()
        }
        findViewById<ImageFilterView>(R.id.ivImage).setOnClickListener {
            selectOneImg()
        }
        // Deleting removes index i from both lists before refreshing, so paths and picker entries
        // keep the same positions.
        mNewsAlbumAdapter = NewsAlbumAdapter(mContext, object : NewsAlbumAdapter.AdapterEvent {
            override fun onDelete(i: Int) {
                images.removeAt(i)
                imagesLocalMedia.removeAt(i)
                mNewsAlbumAdapter.update(images) }
        })
        findViewById<NoSlideGridView>(R.id.albumResult).adapter = mNewsAlbumAdapter
        // Only a tap on the last child of the grid opens the picker, and not when images holds
        // exactly 6 entries; with 4 children, only position 3 does.
        findViewById<NoSlideGridView>(R.id.albumResult).setOnItemClickListener { parent, view, position, _ ->
            if (position ==  parent.childCount - 1&&images.size!=6) {
                selectImg()
            }
        }
        // Field values are copied into properties here so the asynchronous upload callbacks send
        // what was on screen at the tap. Checks run in order (main image, name, price, quantity,
        // at least one description image), and the first failure shows a toast and stops.
        findViewById<TextView>(R.id.tvPush).setOnClickListener {
            goodsName=findViewById<EditText>(R.id.etTitle).text.toString()
            goodsPrice=findViewById<EditText>(R.id.etPrice).text.toString()
            goodsNum=findViewById<EditText>(R.id.etNum).text.toString()
            if (TextUtils.isEmpty(imageUrl)){
                EasyToast.DEFAULT.show("请上传商品主图")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(goodsName)){
                EasyToast.DEFAULT.show("请输入商品名称")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(goodsPrice)){
                EasyToast.DEFAULT.show("请输入商品价格")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(goodsNum)){
                EasyToast.DEFAULT.show("请输入数量")
                return@setOnClickListener
            }
            if (images.size<=0){
                EasyToast.DEFAULT.show("请上传至少一张描述图片")
                return@setOnClickListener
            }
            // Starts the sequential upload chain at the first description image.
            getUploadImageList(0)
        }

    }
/**
 * Comma-joined URLs returned for the description images, built up across the recursive uploads.
 */
var imageUrlList=""
    var goodsName=""
    var goodsPrice=""
    var goodsNum=""
    /**
     * Uploads images[num] and, on success, calls itself with num+1, so uploads run one at a time
     * and the URL order follows images. With two images returning a and b, the list becomes "a,b,"
     * and the final extra is "a,b". An error ends the chain, and a later push starts again from
     * index 0.
     */
    fun  getUploadImageList(num:Int){
        // The progress dialog opens only for the first image and closes only at the end of the
        // chain or on an error, so it stays up across all uploads.
        if (num==0){
            showLoadingProgress("正在上传")
        }
        // Each path is decoded into a full bitmap and sent as a base64 data URI through the same
        // MainModel call the main image uses.
        val bitmap = BitmapFactory.decodeFile(images[num])
        mMainModel.getUploadImage(
            "data:image/png;base64,${TimeUtil.bitmapToBase64(bitmap)}", object : BaseCallback<BaseResponse<NullBean>> {
            override fun onSuccess(result: BaseResponse<NullBean>) {
                if (num==0){
                    // Clearing at index 0 stops URLs from an earlier failed attempt leaking into a
                    // retried push.
                    imageUrlList=""
                }
                imageUrlList=imageUrlList+result.data?.image_url.toString()+","

                val nextInt=num+1
                if (nextInt<images.size){
                    getUploadImageList(
                        nextInt
                    )
                }else{
                    cancelLoadingProgress()
                    val intent = Intent()
                    intent.putExtra("goodsName",goodsName)
                    intent.putExtra("goodsPrice",goodsPrice)
                    intent.putExtra("goodsNum",goodsNum)
                    intent.putExtra("imageUrl",imageUrl)
                    // Drops the trailing comma. The push check guarantees at least one image, so
                    // the string is never empty here.
                    intent.putExtra("imageList",imageUrlList.substring(0,imageUrlList.length-1))
                    // Result code 130 plus these extra keys form the contract with the screen that
                    // opened this one.
                    setResult(130, intent)

                    // Saves the whole form, including both image lists, so the next visit restores
                    // it in initData.
                    SharedPreferencesManager.putString("goodsName",goodsName)
                    SharedPreferencesManager.putString("goodsPrice",goodsPrice)
                    SharedPreferencesManager.putString("goodsNum",goodsNum)
                    SharedPreferencesManager.putString("imageUrl",imageUrl)
                    SharedPreferencesManager.putString("images",GsonUtils.toJson(images))
                    SharedPreferencesManager.putString("imagesLocalMedia",GsonUtils.toJson(imagesLocalMedia))

                    ActivityStackManager.instances.finish()
                }
            }
            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.DEFAULT.show(message)
            }
        })
    }
    /**
     * Asks for camera and storage access, then opens a multi-image picker seeded with the current
     * selection; without both permissions, only a toast is shown.
     */
    fun selectImg(){
        getRxPermissions().request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {
                val mPictureParameterStyle=PictureParameterStyle()
                mPictureParameterStyle.pictureCompleteTextColor =resources.getColor(R.color.colorPrimary);
                mPictureParameterStyle.picturePreviewTextColor =resources.getColor(R.color.colorPrimary);
                mPictureParameterStyle.pictureCompleteText = "确认"
                mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval_home
                mPictureParameterStyle.pictureContainerBackgroundColor =
                    resources.getColor(R.color.color_3)
                mPictureParameterStyle.picturePreviewBottomBgColor=resources.getColor(R.color.color_3)
                mPictureParameterStyle.pictureBottomBgColor=resources.getColor(R.color.color_3)
                mPictureParameterStyle.pictureNavBarColor=resources.getColor(R.color.color_3)

                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .setPictureStyle(mPictureParameterStyle)
                    .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                    .maxSelectNum(9)
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(3)
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .glideOverride(160,160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1,1)// 裁剪比例 如16:9 4:3 1:1 可自定义
                    .isGif(false)// 是否显示gif图片
                    .previewVideo(true)
                    .enablePreviewAudio(true)
                    .videoQuality(0)
                    .recordVideoSecond(60)// 录视频大秒数
                    .selectionData(imagesLocalMedia)
                    .isAndroidQTransform(true) // copy the pick into the sandbox: this fills androidQToPath
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: List<LocalMedia>) {
                            // The result replaces both lists instead of appending, because the
                            // picker opened with the previous selection already chosen.
                            imagesLocalMedia= result as ArrayList<LocalMedia>
                            images.clear()
                            // From Android Q on, the sandbox copy in androidQToPath is used
                            // (filled because isAndroidQTransform is on); earlier versions use
                            // path. Entries without a path are skipped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                for (localMedia in imagesLocalMedia) {
                                    if (localMedia.androidQToPath != null) {
                                        images.add(localMedia.androidQToPath)
                                    }
                                }
                                mNewsAlbumAdapter.update(images)
                            } else {
                                for (localMedia in imagesLocalMedia) {
                                    if (localMedia.path != null) {
                                        images.add(localMedia.path)
                                    }
                                }
                                mNewsAlbumAdapter.update(images)
                            }
                        }
                        override fun onCancel() {
                        }
                    })
            } else {
                EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
            }
        }
    }
    /**
     * Same permission request and picker style as selectImg, but with no prior selection. Only the
     * first picked item is used, and it is uploaded at once as the main image.
     */
    fun selectOneImg(){
        getRxPermissions().request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {
                val mPictureParameterStyle=PictureParameterStyle()
                mPictureParameterStyle.pictureCompleteTextColor =resources.getColor(R.color.colorPrimary);
                mPictureParameterStyle.picturePreviewTextColor =resources.getColor(R.color.colorPrimary);
                mPictureParameterStyle.pictureCompleteText = "确认"
                mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval_home
                mPictureParameterStyle.pictureContainerBackgroundColor =
                    resources.getColor(R.color.color_3)
                mPictureParameterStyle.picturePreviewBottomBgColor=resources.getColor(R.color.color_3)
                mPictureParameterStyle.pictureBottomBgColor=resources.getColor(R.color.color_3)
                mPictureParameterStyle.pictureNavBarColor=resources.getColor(R.color.color_3)

                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .setPictureStyle(mPictureParameterStyle)
                    .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                    .maxSelectNum(9)
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(3)
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .glideOverride(160,160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1,1)// 裁剪比例 如16:9 4:3 1:1 可自定义
                    .isGif(false)// 是否显示gif图片
                    .previewVideo(true)
                    .enablePreviewAudio(true)
                    .videoQuality(0)
                    .recordVideoSecond(60)// 录视频大秒数
                    .isAndroidQTransform(true) // copy the pick into the sandbox: this fills androidQToPath
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: List<LocalMedia>?) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (result!=null){
                                    // Only the first item is read, even though the picker allows
                                    // up to 9 selections.
                                    if (result[0] != null&& result[0].androidQToPath != null){
                                        val bitmap = BitmapFactory.decodeFile(result[0].androidQToPath)
                                        getUploadImage("data:image/png;base64,${TimeUtil.bitmapToBase64(bitmap)}")
                                    }
                                }
                            } else {
                                if (result!=null){
                                    if (result[0] != null&& result[0].path != null){
                                        val bitmap = BitmapFactory.decodeFile(result[0].path)
                                        getUploadImage("data:image/png;base64,${TimeUtil.bitmapToBase64(bitmap)}")
                                    }
                                }
                            }
                        }
                        override fun onCancel() {
                        }
                    })
            } else {
                EasyToast.DEFAULT.show("部分权限未开启，会影响功能正常使用")
            }
        }
    }
  /**
   * Server URL of the uploaded main image; while it is empty, push refuses to continue.
   */
  var imageUrl=""
    /**
     * Network model shared by the main-image and description-image uploads.
     */
    val mMainModel: MainModel = MainModel()

    /**
     * Uploads the main image under its own progress dialog. On success it stores the returned URL
     * and shows that remote image in ivImage. On error, imageUrl keeps its previous value, so an
     * earlier main image stays valid.
     */
    fun  getUploadImage(base64:String){
        showLoadingProgress("正在上传")
        mMainModel.getUploadImage(
            base64, object : BaseCallback<BaseResponse<NullBean>> {
                override fun onSuccess(result: BaseResponse<NullBean>) {
                    cancelLoadingProgress()
                    // A response without data leaves imageUrl empty, which the push check then
                    // rejects.
                    imageUrl = result.data?.image_url ?: ""
                    ILFactory.getLoader().loadNet(findViewById<ImageFilterView>(R.id.ivImage),imageUrl,option)
                }
                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.DEFAULT.show(message)
                }
            })
    }
}
