/*
 * Declares the backend's calls for Retrofit to implement at runtime. Each call returns an RxJava
 * Observable that emits one BaseResponse, whose type argument is the payload the caller reads;
 * NullBean stands where only the response's status matters. The request goes out when the
 * Observable is subscribed, not when the method is called. @JvmSuppressWildcards on every query
 * map keeps Kotlin from compiling Map<String, Any> to a wildcard type, which Retrofit rejects when
 * it reads the interface.
 */
package com.calderix.svideo.manager

import com.aaron.baselib.client.BaseResponse
import com.calderix.svideo.bean.AddressBean
import com.calderix.svideo.bean.BalanceBean
import com.calderix.svideo.bean.CartListBean
import com.calderix.svideo.bean.CommentBean
import com.calderix.svideo.bean.ExposureBean
import com.calderix.svideo.bean.GoodsBean
import com.calderix.svideo.bean.MerchantInfoBean
import com.calderix.svideo.bean.MessageBean
import com.calderix.svideo.bean.MyVideoBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.OrderBean
import com.calderix.svideo.bean.PayBean
import com.calderix.svideo.bean.TaskBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.bean.VideoListBean
import com.lljjcoder.citypickerview.model.ProvinceModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Retrofit endpoints of LoginModel and MainModel, each at "api/<method name>". A method that gets the
 * raw map sends it as query parameters (GET); one that gets a body posts the form or multipart body
 * built by Client/ClientToken (POST); one with no argument is a plain GET.
 */
interface API {

    /**
     * This call and the three login calls after it post a body and decode NullBean, so a caller
     * learns only from the BaseResponse itself whether it worked.
     */
    @POST("api/getCodeByPhone")
    fun getCodeByPhone(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    @POST("api/getLogin")
    fun getLogin(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    @POST("api/getThirdLogin")
    fun getThirdLogin(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    @POST("api/getBindPhone")
    fun getBindPhone(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    /**
     * Each map entry becomes one query parameter, written as its value's toString(); the payload
     * is a list with one VideoListBean per video, the same type that getVideoDetails returns
     * singly.
     */
    @GET("api/getVideoList")
    fun getVideoList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<VideoListBean>>>

    //上传
    @POST("api/getUploadImage")
    fun getUploadImage(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //上传视频
    @POST("api/gteUploadVideo")
    fun gteUploadVideo(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //推送视频
    @POST("api/getPushVideo")
    fun getPushVideo(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //视频曝光
    @POST("api/getVideoLook")
    fun getVideoLook(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //统计观看
    @POST("api/getWatchVideo")
    fun getWatchVideo(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //获取用户信息
    @GET("api/getUserInfo")
    fun getUserInfo(): Observable<BaseResponse<UserBean>>

    //获取用户信息详情
    @GET("api/getUserDetails")
    fun getUserDetails(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<UserBean>>

    //修改属性
    @POST("api/getUpdateInfo")
    fun getUpdateInfo(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //修改头像
    @POST("api/getUpdateHeadimg")
    fun getUpdateHeadimg(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //获取视频列表
    @GET("api/getMyVideoList")
    fun getMyVideoList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<MyVideoBean>>

    //获取用户视频列表
    @GET("api/getUserVideoList")
    fun getUserVideoList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<MyVideoBean>>

    //获取我的粉丝列表
    @GET("api/getMyFans")
    fun getMyFans(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<UserBean>>>

    //获取关注表
    @GET("api/getMyFollow")
    fun getMyFollow(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<UserBean>>>

    //获取我的点赞
    @GET("api/getMyPraise")
    fun getMyPraise(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<MyVideoBean.VideoBean>>>

    //获取我的收藏
    @GET("api/getMyCollection")
    fun getMyCollection(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<MyVideoBean.VideoBean>>>

    //退出登录
    @POST("api/getLogout")
    fun getLogout(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //签到
    @POST("api/getSignIn")
    fun getSignIn(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //获取我的商户信息
    @GET("api/getMerchantInfo")
    fun getMerchantInfo(): Observable<BaseResponse<MerchantInfoBean>>

    //商家流水
    @GET("api/getBalanceLog")
    fun getBalanceLog(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<BalanceBean>>>

    //获取商家订单列表
    @GET("api/getCenterOrderList")
    fun getCenterOrderList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<OrderBean>>>

    //获取我的订单
    @GET("api/getMyOrderList")
    fun getMyOrderList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<OrderBean>>>

    //获取金币流水
    @GET("api/getCoinLog")
    fun getCoinLog(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<BalanceBean>>>

    //获取余额流水
    @GET("api/getTaskBalanceLog")
    fun getTaskBalanceLog(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<BalanceBean>>>

    //获取任务列表
    @GET("api/getTaskList")
    fun getTaskList(): Observable<BaseResponse<TaskBean>>

    //填写邀请码
    @POST("api/getFillInviteCode")
    fun getFillInviteCode(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //通知后端下载完成
    @GET("api/getDownLoadApp")
    fun getDownLoadApp(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<NullBean>>

    //获取曝光报价
    @GET("api/getExposurePrice")
    fun getExposurePrice(): Observable<BaseResponse<ExposureBean>>

    //发布视频
    @POST("api/getPostGoodsVideo")
    fun getPostGoodsVideo(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //发起微信支付
    @POST("api/getWechatPay")
    fun getWechatPay(@Body body: RequestBody): Observable<BaseResponse<PayBean>>

    //阿里发起支付
    @POST("api/getAliPay")
    fun getAliPay(@Body body: RequestBody): Observable<BaseResponse<String>>

    //商品详情
    @GET("api/getGoodsDetails")
    fun getGoodsDetails(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<GoodsBean>>

    //加入购物车
    @POST("api/getAddCart")
    fun getAddCart(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //获取购物车列表
    @GET("api/getCartList")
    fun getCartList(): Observable<BaseResponse<List<CartListBean>>>

    //删除购物车
    @POST("api/getUserCarDel")
    fun getUserCarDel(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //修改购物车
    @POST("api/getUpCarNum")
    fun getUpCarNum(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //获取地址列表
    @GET("api/getAddressList")
    fun getAddressList(): Observable<BaseResponse<List<AddressBean>>>

    //获取省市县
    @GET("api/getAddressRegion")
    fun getAddressRegion(): Observable<BaseResponse<List<ProvinceModel>>>

    //添加地址
    @POST("api/getAddressAdd")
    fun getAddressAdd(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //删除收货地址
    @POST("api/getAddressDel")
    fun getAddressDel(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //修改地址
    @POST("api/getAddressUpdate")
    fun getAddressUpdate(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //生成订单
    @POST("api/getCreateOrder")
    fun getCreateOrder(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //取消订单
    @POST("api/getCancelOrder")
    fun getCancelOrder(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //确认订单
    @POST("api/getConfirmOrder")
    fun getConfirmOrder(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //获取消息通知
    @GET("api/getNewsList")
    fun getNewsList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<MessageBean>>>

    //读取消息通知
    @POST("api/getReadNews")
    fun getReadNews(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //获取物流列表
    @GET("api/getCourierCompanyList")
    fun getCourierCompanyList(): Observable<BaseResponse<List<String>>>

    //发货
    @POST("api/getSendOutGoods")
    fun getSendOutGoods(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //视频详情
    @GET("api/getVideoDetails")
    fun getVideoDetails(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<VideoListBean>>

    //用户关注
    @POST("api/getUserFollow")
    fun getUserFollow(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //取消关注
    @POST("api/getUserCancleFollow")
    fun getUserCancleFollow(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //点赞
    @POST("api/getVideoPraise")
    fun getVideoPraise(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //取消点赞
    @POST("api/getCancelPraise")
    fun getCancelPraise(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //收藏
    @POST("api/getVideoCollect")
    fun getVideoCollect(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //取消收藏
    @POST("api/getVideoCancelCollect")
    fun getVideoCancelCollect(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //评论列表
    @GET("api/getCommentList")
    fun getCommentList(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<List<CommentBean>>>

    //评论
    @POST("api/getVideoComment")
    fun getVideoComment(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //删除我的视频
    @POST("api/getDelMyVideo")
    fun getDelMyVideo(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //删除评论
    @POST("api/getDelComment")
    fun getDelComment(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //上报经纬度
    @POST("api/getPushLngLat")
    fun getPushLngLat(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //商品访问日志
    @POST("api/getAccessLog")
    fun getAccessLog(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //绑定微信
    @POST("api/getBindWx")
    fun getBindWx(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //余额提现
    @POST("api/getTaskTixian")
    fun getTaskTixian(@Body body: RequestBody): Observable<BaseResponse<NullBean>>

    //领取
    @POST("api/getTaskReceive")
    fun getTaskReceive(@Body body: RequestBody): Observable<BaseResponse<NullBean>>
}
