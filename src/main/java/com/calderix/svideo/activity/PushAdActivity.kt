/*
 * Builds a screen for posting a paid video ad: the user picks a cover image and a video, may
 * attach a goods item, chooses an exposure amount, then pays. Picked media are uploaded at once
 * through MainModel, and the returned URLs are kept in string fields. The publish button later
 * sends all of these fields together in one post request. That request returns an order id, which
 * goes to either a WeChat or an Alipay pay call, depending on the dialog choice. Alipay results
 * come back through a listener and WeChat results through an EventBus event; every outcome cancels
 * the loading dialog and calls ActivityStackManager's finish.
 */
package com.calderix.svideo.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView

import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.imageloader.ILFactory
import com.aaron.baselib.imageloader.ILoader
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.tools.EasyToast
import com.aaron.baselib.tools.KeyboardHelper
import com.aaron.baselib.utils.TimeUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.calderix.svideo.R
import com.calderix.svideo.alipay.AliPayHelper
import com.calderix.svideo.base.BaseAppActivity
import com.calderix.svideo.base.EventBean
import com.calderix.svideo.base.EventConstant
import com.calderix.svideo.bean.ExposureBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.PayBean
import com.calderix.svideo.dialog.PayDialog
import com.calderix.svideo.manager.ActivityStackManager
import com.calderix.svideo.manager.model.MainModel
import com.calderix.svideo.utils.GlideEngine
import com.calderix.svideo.wxapi.PayConfig
import com.calderix.svideo.wxapi.WxPayHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureParameterStyle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Form state lives in plain mutable fields. Each starts empty and is filled only by an upload
 * callback, the goods result or the exposure picker, so any field that was never set is posted as
 * an empty string.
 */
class PushAdActivity : BaseAppActivity() {

    /**
     * Load options for the cover image preview in ivImage, carrying the upload-image mipmap that
     * goes with each loadNet call after an upload.
     */
    val option = ILoader.Options(-1, R.mipmap.shangchuantp)
    /**
     * Same role for the video thumbnail in ivVideo, carrying the video mipmap.
     */
    val videoOption = ILoader.Options(-1, R.mipmap.shangchusp)
    /**
     * Every network call on this screen goes through this one model instance and reports back
     * through a BaseCallback.
     */
    val mMainModel= MainModel()
    /**
     * URL returned by the image upload. It is sent as the cover image and stays empty until an
     * upload succeeds.
     */
    var imageUrl=""
    /**
     * URL returned by the video upload. The publish button refuses to continue while it is empty.
     */
    var videoUrl=""
    var imageGoodsUrl=""
    /**
     * Raw string from the goods screen's "imageList" extra, passed through unchanged as the goods
     * description images.
     */
    var imageUrlList=""
    var goodsName=""
    var goodsPrice=""
    var goodsNum=""
    /**
     * Exposure num chosen in the picker. It stays empty if the user never makes a choice.
     */
    var exposure=""

    override fun initView(): Int {
        return R.layout.activity_push_ad
    }

    override fun bindEvent(savedInstanceState: Bundle?) {
        // Registration lets onEvent receive the WeChat pay result; onDestroy removes it.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.ivReturn).setOnClickListener {
            ActivityStackManager.getInstances().finish()
        }

        findViewById<ImageFilterView>(R.id.ivImage).setOnClickListener {
            selectImg()
        }
        findViewById<ImageFilterView>(R.id.ivVideo).setOnClickListener {
            selectVideo()
        }
        findViewById<TextView>(R.id.tvPush).setOnClickListener {
            KeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etContent))
            val content=findViewById<EditText>(R.id.etContent).text.toString()
            // Only the video is required here. Cover image, goods fields and exposure may all
            // still be empty and are sent as they are.
            if(TextUtils.isEmpty(videoUrl)){
                EasyToast.getDEFAULT().show("请选择视频")
            }else{
                // The content text is read before the dialog opens, so edits made while the dialog
                // is showing are not sent.
                PayDialog(mContext).setLabel("选择支付方式").setRightBtn("确定").setLeftBtn("取消")
                    .setEvent(object : PayDialog.Event {
                        override fun onTrue(payType: Int) {
                            // The URL and goods fields are read when the user confirms, so an
                            // upload that finishes while the dialog is open is still included.
                            // payType decides which pay call follows the post.
                            getPostGoodsVideo(content,videoUrl,imageUrl,goodsName,goodsPrice,goodsNum
                                ,imageGoodsUrl,imageUrlList,exposure,payType)
                        }

                    }).showView()

            }
        }

        findViewById<LinearLayout>(R.id.llAddGoods).setOnClickListener {
            // Request code 130 must match the check in onActivityResult, which also expects result
            // code 130 back from AddGoodsActivity.
            openActivity(AddGoodsActivity::class.java,null,130)

        }

    }



    override fun initData() {
        // Loads the ad space price and the exposure options once; the exposure picker is wired up
        // only after this answer arrives.
        getExposurePrice()
    }

    /**
     * 获取上传的图片的地址
     */
    fun selectImg(){

        // The gallery opens only if the camera and storage-read permissions are all granted.
        // Otherwise a toast says some permissions are off.
        getRxPermissions().request(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {
                val selectorStyle = PictureParameterStyle().apply {
                    pictureCompleteTextColor = resources.getColor(R.color.colorPrimary)
                    picturePreviewTextColor = resources.getColor(R.color.colorPrimary)
                    pictureCompleteText = "确认"
                    pictureCheckNumBgStyle = R.drawable.picture_num_oval_home
                    pictureContainerBackgroundColor = resources.getColor(R.color.color_3)
                    picturePreviewBottomBgColor = resources.getColor(R.color.color_3)
                    pictureBottomBgColor = resources.getColor(R.color.color_3)
                    pictureNavBarColor = resources.getColor(R.color.color_3)
                }
                // Up to 9 images can be selected, but onResult uploads only the first entry of the
                // result list.
                PictureSelector.create(this@PushAdActivity)
                    .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .setPictureStyle(selectorStyle)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .theme(R.style.picture_default_style) //主题样式
                    .maxSelectNum(9) //最大选择数量
                    .minSelectNum(1) //最小选择数量
                    .imageSpanCount(4) //每行显示数量
                    .selectionMode(3) //多选 or 单选
                    .isCamera(true) //是否开启拍照按钮
                    .isZoomAnim(true) //图片列表点击缩放效果 默认true
                    .glideOverride(160, 160) //图片大小定义
                    .withAspectRatio(1, 1) //裁剪比例 默认1:1
                    .isGif(false) //是否显示gif图片
                    .previewVideo(true) //是否可预览视频
                    .enablePreviewAudio(true) //是否可播放音频
                    .videoQuality(0) //视频录制质量 0 or 1
                    .recordVideoSecond(60) //录制最大视频秒数 默认60s
                    .isAndroidQTransform(true) // copy the pick into the sandbox: this fills androidQToPath
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(result: MutableList<LocalMedia?>?) {
                            // On Android Q and later the sandbox copy path filled by
                            // isAndroidQTransform is read; on earlier versions the media's own
                            // path is read. A null path skips the upload with no message.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                result?.get(0)?.androidQToPath?.let {
                                    val bitmap = BitmapFactory.decodeFile(it)
                                    // TimeUtil re-encodes the decoded bitmap to Base64, and the
                                    // result is sent as a data URI string labelled png.
                                    getUploadImage("data:image/png;base64,"+TimeUtil.bitmapToBase64(bitmap))
                                }
                            } else {
                                result?.get(0)?.path?.let {
                                    val bitmap = BitmapFactory.decodeFile(it)
                                    getUploadImage("data:image/png;base64,"+TimeUtil.bitmapToBase64(bitmap))
                                }
                            }

                        }

                        override fun onCancel() {}
                    })
            } else {
                EasyToast.getDEFAULT().show("部分权限未开启，会影响功能正常使用")
            }
        }

    }

    /**
     * Shows a loading dialog and uploads the Base64 image. On success it stores the returned
     * image_url and shows it in ivImage; either callback closes the dialog.
     */
    fun getUploadImage(base64:String){
        showLoadingProgress("正在上传")
        mMainModel.getUploadImage(base64,object : BaseCallback<BaseResponse<NullBean>>{
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                // A missing data or image_url leaves imageUrl empty, which then counts as no cover
                // image.
                imageUrl=result.data?.image_url?:""
                ILFactory.getLoader().loadNet(
                    findViewById<ImageFilterView>(R.id.ivImage),imageUrl
                    ,option)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }

        })
    }

    /**
     * 获取上传的视频的地址
     */
    fun selectVideo(){
        // Asks for write-storage permission as well as camera and read, unlike the image picker.
        getRxPermissions().request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {
                val selectorStyle = PictureParameterStyle().apply {
                    pictureCompleteTextColor = resources.getColor(R.color.colorPrimary)
                    picturePreviewTextColor = resources.getColor(R.color.colorPrimary)
                    pictureCompleteText = "确认"
                    pictureCheckNumBgStyle = R.drawable.picture_num_oval_home
                    pictureContainerBackgroundColor = resources.getColor(R.color.color_3)
                    picturePreviewBottomBgColor = resources.getColor(R.color.color_3)
                    pictureBottomBgColor = resources.getColor(R.color.color_3)
                    pictureNavBarColor = resources.getColor(R.color.color_3)

                }

                // Single selection of one video; only the first result entry is used.
                PictureSelector.create(this@PushAdActivity)
                    .openGallery(PictureMimeType.ofVideo()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .setPictureStyle(selectorStyle)
                    .maxSelectNum(1) //最大选择数量
                    .minSelectNum(1) //最小选择数量
                    .imageSpanCount(4) //每行显示数量
                    .selectionMode(1) //多选 or 单选
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isCamera(true) //是否开启拍照按钮
                    .previewImage(true)
                    .previewVideo(true)
                    .isAndroidQTransform(true) // copy the pick into the sandbox: this fills androidQToPath
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            // The file name is the current millisecond clock value plus ".mp4", so
                            // two uploads get different names unless they start in the same
                            // millisecond.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                (result?.get(0)?.androidQToPath )?.let { gteUploadVideo(it,System.currentTimeMillis().toString()+".mp4") }
                            } else {
                                (result?.get(0)?.path)?.let {src->
                                    gteUploadVideo(src,System.currentTimeMillis().toString()+".mp4")
                                }
                            }
                        }

                        override fun onCancel() {

                        }
                    })
            } else {
                EasyToast.getDEFAULT().show("部分权限未开启，会影响功能正常使用")
            }
        }

    }

    /**
     * Uploads the local file under the given name. On success it stores video_url and shows a
     * thumbnail in ivVideo; either callback closes the dialog.
     */
    fun gteUploadVideo(filePath:String,fileName:String){
        showLoadingProgress("正在上传")
        mMainModel.gteUploadVideo(filePath,fileName,object : BaseCallback<BaseResponse<NullBean>>{
            override fun onSuccess(result: BaseResponse<NullBean>) {
                cancelLoadingProgress()
                 videoUrl=result.data?.video_url?:""
                // The query string added to the video URL asks the storage server for a JPEG
                // snapshot at time 0, so the preview shows a still frame instead of loading the
                // video.
                ILFactory.getLoader().loadNet(
                    findViewById<ImageFilterView>(R.id.ivVideo),"$videoUrl?x-oss-process=video/snapshot,t_0,f_jpg",
                    videoOption)
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }

        })
    }

    /**
     * Posts the whole ad form and, when an order id comes back, starts payment for that order.
     */
    fun getPostGoodsVideo(content:String,url:String,coverImg:String,goodsName:String,
                                  goodsPrice:String,goodsNum:String,goodsCoverImg:String,
                                  goodsDescribeImg:String,exposure:String,payType:Int){
        // The loading dialog stays up across both the order creation and the pay request that
        // follows it. It is cancelled in the pay callbacks, in this call's onError, or when no
        // order id comes back.
        showLoadingProgress("正在发布")
        mMainModel.getPostGoodsVideo(content,url,coverImg,goodsName,goodsPrice,goodsNum,goodsCoverImg,
            goodsDescribeImg,exposure,object : BaseCallback<BaseResponse<NullBean>>{
                override fun onSuccess(result: BaseResponse<NullBean>) {
                    // With no order id the server message is shown. Both pay branches below then
                    // do nothing, because their let blocks need a non-null orderid.
                    if (result.data?.orderid == null) { cancelLoadingProgress(); EasyToast.getDEFAULT().show(result.message) }
                    // payType 0 takes the WeChat branch; any other value, for example 1, takes
                    // Alipay.
                    if(payType==0){
                        result.data?.orderid?.let {
                            getWechatPay(it)
                        }
                    }else{
                        result.data?.orderid?.let {
                            getAliPay(it)
                        }

                    }

                }

                override fun onError(message: String) {
                    cancelLoadingProgress()
                    EasyToast.getDEFAULT().show(message)
                }

            })

    }


    /**
     * 获取广告价格
     */
    fun getExposurePrice(){
        // Fills the ad space price label and builds the exposure picker from the returned list.
        mMainModel.getExposurePrice(object : BaseCallback<BaseResponse<ExposureBean>>{
            override fun onSuccess(result: BaseResponse<ExposureBean>) {
                findViewById<TextView>(R.id.tvAdPrice).text="${result.data?.ad_space_price}元"
                val numList= mutableListOf<String>()
                // Entries whose num is null are left out of the picker list, and so out of the
                // list its index reads.
                val exposureList = result.data?.exposure!!.filter { it.num != null }
                for(bean in exposureList){
                    // numList and exposureList share order and length, so a picker index reads the
                    // matching entry. For example, nums "1000", null, "5000" give a two-item
                    // picker in which index 1 is "5000".
                    bean.num?.let { numList.add(it) }
                }

                findViewById<TextView>(R.id.tvBgNum).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // A new picker is built on each tap, with numList as its only level, so
                        // option2 and options3 are never read.
                        val pvOptions = OptionsPickerBuilder(mContext, object : OnOptionsSelectListener {
                            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View) { //返回的分别是三个级别的选中位置
                                    // options1 indexes the shown entries. The chosen num is
                                    // stored in exposure and sent with the post.
                                    exposure=exposureList[options1].num.toString()
                                findViewById<TextView>(R.id.tvBgNum).text=exposureList[options1].num
                                // The price label shows the chosen entry's price followed by the
                                // yuan text.
                                findViewById<TextView>(R.id.tvBgPrice).text="${exposureList[options1].price}元"
                            }
                        }).build()

                        pvOptions.setPicker(numList)
                        pvOptions.setTitleText("选择曝光量")
                        pvOptions.show()
                    }
                })

            }

            override fun onError(message: String) {
                EasyToast.getDEFAULT().show(message)
            }

        })
    }

    /**
     * Asks the server for WeChat pay parameters for this "video" order. On success the dialog is
     * closed and the PayBean goes to WxPayHelper; the final result arrives later through onEvent.
     */
    fun getWechatPay(orderid:String){
        mMainModel.getWechatPay("video",orderid,object : BaseCallback<BaseResponse<PayBean>>{
            override fun onSuccess(result: BaseResponse<PayBean>) {
                cancelLoadingProgress()
                // A null data closes the dialog without any message or pay attempt.
                result.data?.let { wxPay(it) }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must be 130 and data must be present. Any other return leaves the goods
        // fields and the hidden goods row unchanged.
        if(requestCode==130&&resultCode==130&&data!=null){
            findViewById<LinearLayout>(R.id.llGoods).visibility=View.VISIBLE
            // Each extra is asserted non-null, so the goods screen has to send all five of them.
            goodsName= data.getStringExtra("goodsName")!!
            goodsPrice= data.getStringExtra("goodsPrice")!!
            goodsNum= data.getStringExtra("goodsNum")!!
            imageGoodsUrl= data.getStringExtra("imageUrl")!!
            imageUrlList=data.getStringExtra("imageList")!!
            Log.e("打印",imageUrlList)
            // The goods cover uses ILFactory's shared option instead of this screen's own options.
            ILFactory.getLoader().loadNet(
                findViewById<ImageFilterView>(R.id.ivImageGoods),imageGoodsUrl
                ,ILFactory.option)
            findViewById<TextView>(R.id.tvGoodsName).text=goodsName
            findViewById<TextView>(R.id.tvStock).text="库存："+goodsNum
            findViewById<TextView>(R.id.tvPrice).text="￥"+goodsPrice
        }
    }

    /**
     * Alipay counterpart of getWechatPay: the server returns an order string, and aliPay hands it
     * to AliPayHelper.
     */
    fun getAliPay(orderid: String){
        mMainModel.getAliPay("video",orderid,object : BaseCallback<BaseResponse<String>>{
            override fun onSuccess(result: BaseResponse<String>) {
                cancelLoadingProgress()
                result.data?.let { aliPay(it) }
            }

            override fun onError(message: String) {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show(message)
            }

        })
    }


    /**
     * Created on first use, so a screen that never pays with Alipay never builds the helper.
     */
    private val mAliPayHelper: AliPayHelper by lazy { AliPayHelper() }

    /**
     * Each of the three outcomes closes the dialog, shows a toast and ends with the same
     * ActivityStackManager finish call that the back icon uses.
     */
    fun aliPay(orderId: String){
        mAliPayHelper.aliPay(orderId, mContext,object : AliPayHelper.PayListener {
            override fun onSuccess() {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show("支付成功")
                ActivityStackManager.getInstances().finish()
            }

            override fun onError() {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show("支付失败")
                ActivityStackManager.getInstances().finish()
            }

            override fun onCancel() {
                cancelLoadingProgress()
                EasyToast.getDEFAULT().show("用户已取消支付")
                ActivityStackManager.getInstances().finish()
            }

        })
    }

    /**
     * Built lazily with PayConfig.wxAppId on the first WeChat payment.
     */
    private val mWxPayHelper: WxPayHelper by lazy { WxPayHelper(PayConfig.wxAppId) }
    fun wxPay(result: PayBean){
        // Returns at once; the outcome is delivered later as an EventBus event handled by onEvent.
        mWxPayHelper.wxPay(result)
    }

    /**
     * 接收 EventBus 发布的支付结果事件
     * @param bean 事件
     */
    @Subscribe
    fun onEvent(bean: EventBean) {
        // Only query_order_status_by_wx events are acted on; other event types on the bus are
        // ignored.
        when (bean.eventType) {
            EventConstant.query_order_status_by_wx//事件类型

            -> {
                // position carries the WeChat result as text: "0" success, "-1" failure, "-2" user
                // cancel. Any other value does nothing and leaves the loading dialog as it is.
                when(bean.position){
                    "0"->
                    {
                        cancelLoadingProgress()
                        EasyToast. getDEFAULT().show("支付成功")
                        ActivityStackManager.getInstances().finish()
                    }
                    "-1"->
                    {
                        cancelLoadingProgress()
                        EasyToast. getDEFAULT().show("支付失败")
                        ActivityStackManager.getInstances().finish()
                    }
                    "-2"->
                    {
                        cancelLoadingProgress()
                        EasyToast. getDEFAULT().show("用户取消支付")
                        ActivityStackManager.getInstances().finish()
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in bindEvent, so the bus stops delivering pay events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
