/*
 * Wraps a set of server endpoints behind one model class. Most public methods pack their arguments
 * into an ArrayMap under fixed field names, then hand that map to the matching method of the
 * shared api proxy. Write-style calls first convert the map with
 * Client.INSTANCE.responseBodyFormData, while list and detail lookups pass it as is. Each returned
 * observable goes through the inherited observe and is subscribed with an observer built around
 * the caller's listener. No method returns a value, so a caller learns the outcome only through
 * the BaseCallback it supplied. The only state the methods share is the api proxy, and nothing in
 * the class enforces an order between calls.
 */
package com.calderix.svideo.manager.model

import android.util.ArrayMap
import com.aaron.baselib.client.BaseResponse
import com.aaron.baselib.client.Client
import com.aaron.baselib.client.ClientLoader
import com.aaron.baselib.client.ClientToken
import com.aaron.baselib.imp.BaseCallback
import com.aaron.baselib.utils.GsonUtils
import com.calderix.svideo.bean.AddressBean
import com.calderix.svideo.bean.BalanceBean
import com.calderix.svideo.bean.CartListBean
import com.calderix.svideo.bean.CommentBean
import com.calderix.svideo.bean.ExposureBean
import com.calderix.svideo.bean.GoodsBean
import com.calderix.svideo.bean.GoodsPayBean
import com.calderix.svideo.bean.MerchantInfoBean
import com.calderix.svideo.bean.MessageBean
import com.calderix.svideo.bean.MyVideoBean
import com.calderix.svideo.bean.NullBean
import com.calderix.svideo.bean.OrderBean
import com.calderix.svideo.bean.PayBean
import com.calderix.svideo.bean.TaskBean
import com.calderix.svideo.bean.UserBean
import com.calderix.svideo.bean.VideoListBean
import com.calderix.svideo.manager.API
import com.lljjcoder.citypickerview.model.ProvinceModel

/**
 * Inherits observe from ClientLoader, and every request method below routes its observable through
 * it before subscribing, so a change there affects every call in this class.
 */
class MainModel : ClientLoader() {

    /**
     * Proxy for the API interface, built once per MainModel by ClientToken.INSTANCE against a
     * fixed base address; all request methods share it, so changing the address or the interface
     * here moves every call.
     */
    private val api = ClientToken.INSTANCE.create("https://api.svideo.example/", API::class.java)

    /**
     * Stores the page number as an Int and passes the map straight to the api method without
     * form-data conversion; the list of VideoListBean reaches the caller only through the listener
     * held by the observer.
     */
    fun getVideoList(page:Int, listener: BaseCallback<BaseResponse<List<VideoListBean>>>) {
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val observable = api.getVideoList(ary)
        observe(observable).subscribe(MainModelVideoListObserver(listener))
    }



    //上传
    fun getUploadImage(base64:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // The image travels as a single field named image_base64, and the caller must already have
        // produced the base64 text, since nothing here encodes or checks it.
        val ary = ArrayMap<String, Any>()
        ary["image_base64"] = base64
        val observable = api.getUploadImage(Client.INSTANCE.responseBodyFormData(ary))
        observe(observable).subscribe(MainModelUploadImageObserver(listener))
    }

    //上传视频
    fun gteUploadVideo(filePath:String, fileName:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // No ArrayMap is built here: the file path and file name go straight to
        // ClientToken.INSTANCE.responseBodyFncVideoFile, and whatever body that returns is what
        // the api call receives.
        val observable = api.gteUploadVideo(ClientToken.INSTANCE.responseBodyFncVideoFile(filePath, fileName))
        observe(observable).subscribe(UploadVideoObserver(listener))
    }

    //推送视频
    fun getPushVideo(content:String, url:String, coverImg:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // The three fields use the server names content, url and cover_img, and the values are
        // sent exactly as given, with no check here that any of them is non-empty.
        val ary = ArrayMap<String, Any>()
        ary["content"] = content
        ary["url"] = url
        ary["cover_img"] = coverImg
        val observable = api.getPushVideo(Client.INSTANCE.responseBodyFormData(ary))
        observe(observable).subscribe(PushVideoObserver(listener))
    }

    //视频曝光
    fun getVideoLook(videoId:String, listener: BaseCallback<BaseResponse<NullBean>>){
        // Sends only the video id, as form data; getWatchVideo below builds the same one-field map
        // but calls a different api method and observer, so the two requests stay independent.
        val ary = ArrayMap<String, Any>()
        ary["video_id"] = videoId
        val ob = api.getVideoLook(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelVideoLookObserver(listener))
    }

    //统计观看
    fun getWatchVideo(videoId: String, listener: BaseCallback<BaseResponse<NullBean>>){
        val ary = ArrayMap<String, Any>()
        ary["video_id"] = videoId
        val ob = api.getWatchVideo(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(WatchVideoObserver(listener))
    }

    //获取用户信息
    fun getUserInfo(listener: BaseCallback<BaseResponse<UserBean>>){
        // Takes no arguments and sends no parameters, so nothing in this method identifies which
        // user is returned.
        val ob = api.getUserInfo()
        observe(ob).subscribe(MainModelUserInfoObserver(listener))
    }

    //获取用户信息详情
    fun getUserDetails(userId:String, listener: BaseCallback<BaseResponse<UserBean>>){
        // Unlike getUserInfo, this method looks a user up by user_id, and it passes the map
        // directly instead of converting it to form data.
        val ary = ArrayMap<String, Any>()
        ary["user_id"] = userId
        val ob = api.getUserDetails(ary)
        observe(ob).subscribe(MainModelUserDetailsObserver(listener))
    }

    //修改属性
    fun getUpdateInfo(nickname:String, sex:String, signature:String, listener: BaseCallback<BaseResponse<NullBean>>){
        // All three profile fields are always included, so this method offers no way to send only
        // one of them; a caller changing just the nickname still supplies sex and signature.
        val ary = ArrayMap<String, Any>()
        ary["nickname"] = nickname
        ary["sex"] = sex
        ary["signature"] = signature
        val ob = api.getUpdateInfo(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelUpdateInfoObserver(listener))
    }
    //修改头像
    fun getUpdateHeadimg(headimg:String, listener: BaseCallback<BaseResponse<NullBean>>){
        // Sends the head image as one string field named headimg, taken as given; no file data
        // travels with this call.
        val ary = ArrayMap<String, Any>()
        ary["headimg"] = headimg
        val ob = api.getUpdateHeadimg(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelUpdateHeadimgObserver(listener))
    }

    //获取视频列表
    fun getMyVideoList(page: Int, listener: BaseCallback<BaseResponse<MyVideoBean>>) {
        // Keeps page as an Int, while getUserVideoList below converts it with toString, so page 3
        // goes into this map as the Int 3 and into that one as the text "3".
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob = api.getMyVideoList(ary)
        observe(ob).subscribe(MyVideoListObserver(listener))
    }

    //获取用户视频列表
    fun getUserVideoList(page:Int,userId: String, listener: BaseCallback<BaseResponse<MyVideoBean>>) {
        // Builds two fields, page as text (page 1 becomes "1") and user_id, and passes the map
        // directly without form-data conversion.
        val ary = ArrayMap<String, Any>()
        ary["page"] = page.toString()
        ary["user_id"] = userId
        val ob = api.getUserVideoList(ary)
        observe(ob).subscribe(MainModelUserVideoListObserver(listener))
    }


    //获取我的粉丝列表
    fun getMyFans(page: Int, listener: BaseCallback<BaseResponse<List<UserBean>>>) {
        // getMyFans, getMyFollow, getMyPraise and getMyCollection share one shape: a single Int
        // page field passed directly to the api, with only the api method, the observer and the
        // result type differing.
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob  = api.getMyFans(ary)
        observe(ob).subscribe(MyFansObserver(listener))
    }

    //获取关注表
    fun getMyFollow(page: Int, listener: BaseCallback<BaseResponse<List<UserBean>>>) {
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob  = api.getMyFollow(ary)
        observe(ob).subscribe(MyFollowObserver(listener))
    }

    //获取我的点赞
    fun getMyPraise(page: Int,  listener: BaseCallback<BaseResponse<List<MyVideoBean.VideoBean>>>) {
        // The result is a list of the nested MyVideoBean.VideoBean rather than MyVideoBean itself,
        // unlike getMyVideoList.
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob  = api.getMyPraise(ary)
        observe(ob).subscribe(MyPraiseObserver(listener))
    }

    //获取我的收藏
    fun getMyCollection(page: Int, listener: BaseCallback<BaseResponse<List<MyVideoBean.VideoBean>>>) {
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob  = api.getMyCollection(ary)
        observe(ob).subscribe(MyCollectionObserver(listener))
    }

    //退出登录
    fun getLogout(listener: BaseCallback<BaseResponse<NullBean>>) {
        // Converts an empty String-to-String ArrayMap to form data, so the api call still receives
        // a body even though no field is set.
        val ary = ArrayMap<String, String>()
        val ob = api.getLogout(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(LogoutObserver(listener))
    }

    //签到
    fun getSignIn( listener: BaseCallback<BaseResponse<NullBean>>) {
        // Follows the same empty-body pattern as getLogout: no fields, but the map is still
        // converted before the call.
        val ary = ArrayMap<String, String>()
        val ob = api.getSignIn(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(SignInObserver(listener))
    }

    //获取我的商户信息
    fun getMerchantInfo(listener: BaseCallback<BaseResponse<MerchantInfoBean>>) {
        // Takes no parameters, so no merchant id is passed from here.
        val ob = api.getMerchantInfo()
        observe(ob).subscribe(MerchantInfoObserver(listener))
    }
    //商家流水
    fun getBalanceLog(page: Int, listener: BaseCallback<BaseResponse<List<BalanceBean>>>){
        // Passes page as an Int directly and expects a BalanceBean list, the same result type that
        // getCoinLog and getTaskBalanceLog use.
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob = api.getBalanceLog(ary)
        observe(ob).subscribe(BalanceLogObserver(listener))
    }

    //获取商家订单列表
    fun getCenterOrderList(page: Int, status:String,listener: BaseCallback<BaseResponse<List<OrderBean>>>) {
        // Sends page as text and status as any string the caller gives; nothing here restricts
        // status to known values.
        val ary = ArrayMap<String, Any>()
        ary["page"] = page.toString()
        ary["status"] = status
        val ob = api.getCenterOrderList(ary)
        observe(ob).subscribe(CenterOrderListObserver(listener))
    }
    //获取我的订单
    fun getMyOrderList(page: Int, status:String,listener: BaseCallback<BaseResponse<List<OrderBean>>>) {
        // Builds the same two fields as getCenterOrderList but uses a different api method and
        // observer, so the two order lists can change independently.
        val ary = ArrayMap<String, Any>()
        ary["page"] = page.toString()
        ary["status"] = status
        val ob = api.getMyOrderList(ary)
        observe(ob).subscribe(OrderListObserver(listener))
    }

    //获取金币流水
    fun getCoinLog(page: Int, listener: BaseCallback<BaseResponse<List<BalanceBean>>>) {
        // Shares its map shape and result type with getBalanceLog and getTaskBalanceLog; only the
        // api method and observer tell these three apart.
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob = api.getCoinLog(ary)
        observe(ob).subscribe(CoinLogObserver(listener))
    }

    //获取余额流水
    fun getTaskBalanceLog(page: Int, listener: BaseCallback<BaseResponse<List<BalanceBean>>>) {
        val ary = ArrayMap<String, Any>()
        ary["page"] = page
        val ob = api.getTaskBalanceLog(ary)
        observe(ob).subscribe(TaskBalanceLogObserver(listener))
    }

    //获取任务列表
    fun getTaskList(listener: BaseCallback<BaseResponse<TaskBean>>) {
        // Takes no parameters, and the whole TaskBean arrives in one response.
        val ob = api.getTaskList()
        observe(ob).subscribe(TaskListObserver(listener))
    }

    //填写邀请码
    fun getFillInviteCode(inviteCode: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends the invite code as form data exactly as typed, with no trimming or validation
        // here.
        val ary = ArrayMap<String, Any>()
        ary["invite_code"] = inviteCode
        val ob = api.getFillInviteCode(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(FillInviteCodeObserver(listener))
    }

    //通知后端下载完成
    fun getDownLoadApp(appId: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Unlike most of the write-style calls in this class, passes the app_id map straight to
        // the api without form-data conversion.
        val ary = ArrayMap<String, Any>()
        ary["app_id"] = appId
        val ob = api.getDownLoadApp(ary)
        observe(ob).subscribe(DownLoadAppObserver(listener))
    }

    //获取曝光报价
    fun getExposurePrice(listener: BaseCallback<BaseResponse<ExposureBean>>) {
        // Takes no parameters; the prices come back inside one ExposureBean.
        val ob = api.getExposurePrice()
        observe(ob).subscribe(ExposurePriceObserver(listener))
    }

    //发布视频
    fun getPostGoodsVideo(content: String, url: String, coverImg: String, goodsName:String, goodsPrice:String,
                          goodsNum:String, goodsCoverImg: String, goodsDescribeImg: String, exposure: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends all nine fields as strings exactly as given, including goods_price and goods_num,
        // so any number formatting is the caller's job.
        val ary = ArrayMap<String, Any>()
        ary["content"]= content
        ary["url"]= url
        ary["cover_img"]= coverImg
        ary["goods_name"]= goodsName
        ary["goods_price"]= goodsPrice
        ary["goods_num"]= goodsNum
        ary["goods_cover_img"]= goodsCoverImg
        ary["goods_describe_img"]= goodsDescribeImg
        ary["exposure"]= exposure
        val ob = api.getPostGoodsVideo(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(PostGoodsVideoObserver(listener))
    }

    //发起微信支付
    fun getWechatPay(payFrom: String, orderid:String ,listener: BaseCallback<BaseResponse<PayBean>>) {
        // Sends pay_from and orderid as form data; getAliPay below builds the identical map but
        // expects a plain String result instead of PayBean.
        val ary = ArrayMap<String, Any>()
        ary["pay_from"]= payFrom
        ary["orderid"]= orderid
        val ob = api.getWechatPay(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(WechatPayObserver(listener))
    }

    //阿里发起支付
    fun getAliPay(payFrom: String, orderid:String ,listener: BaseCallback<BaseResponse<String>>) {
        // Builds the same two fields as getWechatPay, and its result is a BaseResponse carrying a
        // String.
        val ary = ArrayMap<String, Any>()
        ary["pay_from"]= payFrom
        ary["orderid"]= orderid
        val ob = api.getAliPay(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(AliPayObserver(listener))
    }

    //商品详情
    fun getGoodsDetails(goodsId: String, listener: BaseCallback<BaseResponse<GoodsBean>>) {
        // Passes the goods id directly, without form data, and receives a single GoodsBean.
        val ary = ArrayMap<String, Any>()
        ary["goods_id"]= goodsId
        val ob = api.getGoodsDetails(ary)
        observe(ob).subscribe(GoodsDetailsObserver(listener))
    }
    //加入购物车
    fun getAddCart(goodsId: String, goodsNum: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Takes goods_num as a String here, while getUpCarNum takes an Int and converts it, so a
        // quantity of 2 is sent as "2" either way.
        val ary = ArrayMap<String, Any>()
        ary["goods_id"]= goodsId
        ary["goods_num"]= goodsNum
        val ob = api.getAddCart(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(AddCartObserver(listener))
    }

    //获取购物车列表
    fun getCartList(listener: BaseCallback<BaseResponse<List<CartListBean>>>) {
        val ob = api.getCartList()
        observe(ob).subscribe(CartListObserver(listener))
    }

    //删除购物车
    fun getUserCarDel(goodsId: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends the single goodsId string under the plural key goods_ids; a caller removing
        // several items has to combine them into that one string itself, in whatever form the
        // server accepts.
        val ary = ArrayMap<String, Any>()
        ary["goods_ids"]= goodsId
        val ob = api.getUserCarDel(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelUserCarDelObserver(listener))
    }

    //修改购物车
    fun getUpCarNum(goodsId: String, goodsNum: Int, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Converts goodsNum with toString before storing it, so every value in this form map is
        // text.
        val ary = ArrayMap<String, Any>()
        ary["goods_id"]= goodsId
        ary["goods_num"]= goodsNum.toString()
        val ob = api.getUpCarNum(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(UpCarNumObserver(listener))
    }

    //获取地址列表
    fun getAddressList(listener: BaseCallback<BaseResponse<List<AddressBean>>>) {
        // Takes no parameters and returns every address as one list of AddressBean.
        val ob = api.getAddressList()
        observe(ob).subscribe(AddressListObserver(listener))
    }

    //获取省市县
    fun getAddressRegion(listener: BaseCallback<BaseResponse<List<ProvinceModel>>>) {
        // Types the result as ProvinceModel from the citypickerview library rather than as a bean
        // of this app.
        val ob = api.getAddressRegion()
        observe(ob).subscribe(AddressRegionObserver(listener))
    }

    //添加地址
    fun getAddressAdd(consignee: String, phone: String, provinceId: String,
                      cityId:String, districtId:String, address:String, isDefault:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends seven string fields, including the province, city and district ids and is_default,
        // which is a String here rather than a Boolean.
        val ary = ArrayMap<String, Any>()
        ary["consignee"]= consignee
        ary["phone"]= phone
        ary["province_id"]= provinceId
        ary["city_id"]= cityId
        ary["district_id"]= districtId
        ary["address"]= address
        ary["is_default"]= isDefault
        val ob = api.getAddressAdd(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(AddressAddObserver(listener))
    }

    //删除收货地址
    fun getAddressDel(addressId: String,  listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        ary["address_id"]= addressId
        val ob = api.getAddressDel(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(AddressDelObserver(listener))
    }

    //修改地址
    fun getAddressUpdate(addressId: String, consignee: String, phone: String, provinceId:String,
                         cityId:String, districtId:String, address:String, isDefault:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends the same seven fields as getAddressAdd plus address_id, so both methods must
        // change together if the address form gains a field.
        val ary = ArrayMap<String, Any>()
        ary["address_id"]= addressId
        ary["consignee"]= consignee
        ary["phone"]= phone
        ary["province_id"]= provinceId
        ary["city_id"]= cityId
        ary["district_id"]= districtId
        ary["address"]= address
        ary["is_default"]= isDefault
        val ob = api.getAddressUpdate(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(AddressUpdateObserver(listener))
    }

    //生成订单
    fun getCreateOrder(addressId: String, payType: String,
                      fromcart:String, goods:List<GoodsPayBean>, remarks:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // The goods list is the only value that is not passed through as is: GsonUtils.toJson
        // turns the whole GoodsPayBean list into one JSON string, which is then sent as the single
        // form field goods.
        val ary = ArrayMap<String, Any>()
        ary["address_id"]= addressId
        ary["pay_type"]= payType
        ary["fromcart"]= fromcart
        ary["goods"] = GsonUtils.toJson(goods)
        ary["remarks"]= remarks
        val ob = api.getCreateOrder(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(CreateOrderObserver(listener))
    }


    //取消订单
    fun getCancelOrder(orderid: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends only orderid as form data; getConfirmOrder below builds the identical map and
        // differs only in its api method and observer.
        val ary = ArrayMap<String, Any>()
        ary["orderid"]= orderid
        val ob = api.getCancelOrder(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(CancelOrderObserver(listener))
    }

    //确认订单
    fun getConfirmOrder(orderid: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        ary["orderid"]= orderid
        val ob = api.getConfirmOrder(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(ConfirmOrderObserver(listener))
    }

    //获取消息通知
    fun getNewsList(page: Int,listener: BaseCallback<BaseResponse<List<MessageBean>>>) {
        // Stores page as text before passing the map directly, in the same way as the order and
        // comment lists.
        val ary = ArrayMap<String, Any>()
        ary["page"]= page.toString()
        val ob = api.getNewsList(ary)
        observe(ob).subscribe(NewsListObserver(listener))
    }

    //读取消息通知
    fun getReadNews(newsId: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends only news_id, as form data, to mark one message.
        val ary = ArrayMap<String, Any>()
        ary["news_id"]= newsId
        val ob = api.getReadNews(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(ReadNewsObserver(listener))
    }

    //获取物流列表
    fun getCourierCompanyList(listener: BaseCallback<BaseResponse<List<String>>>) {
        // The result is a list of plain strings rather than beans.
        val ob = api.getCourierCompanyList()
        observe(ob).subscribe(CourierCompanyListObserver(listener))
    }

    //发货
    fun getSendOutGoods(orderid: String, courierCompany:String,courierNumber: String,listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends the order id, courier company and courier number as strings in one form-data body.
        val ary = ArrayMap<String, Any>()
        ary["orderid"]= orderid
        ary["courier_company"]= courierCompany
        ary["necourier_numberws_id"]= courierNumber
        val ob = api.getSendOutGoods(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(SendOutGoodsObserver(listener))
    }

    //视频详情
    fun getVideoDetails(videoId: String, listener: BaseCallback<BaseResponse<VideoListBean>>) {
        // Passes the video id directly and receives a single VideoListBean, the same element type
        // that getVideoList returns a list of.
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= videoId
        val ob = api.getVideoDetails(ary)
        observe(ob).subscribe(MainModelVideoDetailsObserver(listener))
    }
    //用户关注
    fun getUserFollow(userId: String, unionid: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends both unionid and user_id; getUserCancleFollow below builds the identical map, so
        // the two differ only in their api method and observer.
        val ary = ArrayMap<String, Any>()
        ary["unionid"]= unionid
        ary["user_id"]= userId
        val ob = api.getUserFollow(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelUserFollowObserver(listener))
    }
    //取消关注
    fun getUserCancleFollow(userId: String, unionid: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        ary["unionid"]= unionid
        ary["user_id"]= userId
        val ob = api.getUserCancleFollow(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelUserCancleFollowObserver(listener))
    }
    //点赞
    fun getVideoPraise(videoId: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends only video_id; getCancelPraise below sends the identical form map to its own
        // endpoint.
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= videoId
        val ob = api.getVideoPraise(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(VideoPraiseObserver(listener))
    }
    //取消点赞
    fun getCancelPraise(videoId: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= videoId
        val ob = api.getCancelPraise(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(CancelPraiseObserver(listener))
    }
    //收藏
    fun getVideoCollect(videoId: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Builds the same single video_id form map as the praise calls, paired with
        // getVideoCancelCollect below.
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= videoId
        val ob = api.getVideoCollect(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelVideoCollectObserver(listener))
    }

    //取消收藏
    fun getVideoCancelCollect(videoId: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= videoId
        val ob = api.getVideoCancelCollect(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelVideoCancelCollectObserver(listener))
    }

    //评论列表
    fun getCommentList(page: Int, id: String, listener: BaseCallback<BaseResponse<List<CommentBean>>>) {
        // Sends page as text alongside video_id, and passes the map directly rather than as form
        // data.
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= id
        ary["page"]= page.toString()
        val ob = api.getCommentList(ary)
        observe(ob).subscribe(CommentListObserver(listener))
    }

    //评论
    fun getVideoComment(content: String, id: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends the comment text as given, so an empty content string is not rejected here.
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= id
        ary["content"]= content
        val ob = api.getVideoComment(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(MainModelVideoCommentObserver(listener))
    }
    //删除我的视频
    fun getDelMyVideo(id: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends only video_id as form data; there is no owner check in this method.
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= id
        val ob = api.getDelMyVideo(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(DelMyVideoObserver(listener))
    }
    //删除评论
    fun getDelComment(id: String,commentId:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Sends both video_id and comment_id, so the caller must know which video the comment
        // belongs to.
        val ary = ArrayMap<String, Any>()
        ary["video_id"]= id
        ary["comment_id"]= commentId
        val ob = api.getDelComment(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(DelCommentObserver(listener))
    }
    //上报经纬度
    fun getPushLngLat(lng:String, lat:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        // Longitude and latitude are already strings, so their precision is whatever the caller
        // formatted.
        val ary = ArrayMap<String, Any>()
        ary["lgn"]= lng
        ary["lat"]= lat
        val ob = api.getPushLngLat(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(PushLngLatObserver(listener))
    }
    //商品访问日志
    fun getAccessLog( data:String, listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        // Sends data as one opaque string, so any structure inside it must be encoded by the
        // caller.
        ary["data"]= data
        val ob = api.getAccessLog(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(AccessLogObserver(listener))
    }

    //绑定微信
    fun getBindWx(code: String, listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        // Sends the code as given in a single form field.
        ary["code"]= code
        val ob = api.getBindWx(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(BindWxObserver(listener))
    }
    //余额提现
    fun getTaskTixian(money: String,  listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        // The amount is a string, so no numeric parsing or range check happens in this method.
        ary["money"]= money
        val ob = api.getTaskTixian(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(TaskTixianObserver(listener))
    }
    //领取
    fun getTaskReceive(type: String,  listener: BaseCallback<BaseResponse<NullBean>>) {
        val ary = ArrayMap<String, Any>()
        // The reward type is an arbitrary string that this method forwards without mapping.
        ary["type"]= type
        val ob = api.getTaskReceive(Client.INSTANCE.responseBodyFormData(ary))
        observe(ob).subscribe(TaskReceiveObserver(listener))
    }

}
