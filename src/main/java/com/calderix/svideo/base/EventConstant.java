/*
 * Integer event codes from 90001 upward, the kind of value EventBean and EventLoginBean carry as
 * their int eventType, plus one order-status code and one String key.
 */
package com.calderix.svideo.base;

public class EventConstant {
    /**
     * 首页刷新
     */

    public static final int RefreshStartHome = 90001;

    /**
     *震动
     */

    public static final int RefreshStart = 90002;

    /**
     *个人刷新
     */


    public static final int PersonalRefreshStart = 90003;


    public static final int RefreshStartPay = 90004;//充值
    public static final int RefreshStartStop = 90005;//关闭

    public static final int RefreshStartVIP = 90006;//vip开通成功

    /**
     * RefreshStartSort and RefreshStartSortList are separate codes, so a receiver must check each
     * value it means to handle.
     */
    public static final int RefreshStartSort = 90007;//其它排序

    public static final int RefreshStartOrderList = 90008;//视频

    public static final int RefreshStartPaySuccess = 90009;//充值成功

    public static final int RefreshStartGoldSuccess = 90010;//金币充值成功

    public static final int RefreshStartSortList = 90011;//排序

    public static final int RefreshStartVideoNewsNum = 90012;//新视屏数量改变

    public static final int RefreshStartMenu= 90013;// 主页顶部菜单改变
    public static final int RefreshStartColorBlack = 90014;//颜色改变
    public static final int RefreshStartColorWhite = 90015;//颜色改变
    public static final int RefreshStartColorVideo = 90016;//视频颜色改变

    public static final int RefreshStartAttention = 90017;//1v1关注

    public static final int RefreshStartDelVideoWorks = 90018;//删除视频  作品
    public static final int RefreshStartDelVideoLisk = 90019;//删除视频 喜欢

    public static final int RefreshStartNews = 90020;//是否有新消息

    public static final int RefreshStartIsPay = 90021;

    public static final int RefreshStartMute = 90022;//静音

    public static final int RefreshStartSetRoomPrice = 90023;//设置房间聊天

    public static final int RefreshStartUnMute = 90024;//取消静音

    public static final int RefreshStartShielded = 90025;//拉截

    public static final int RefreshStartUnShielded = 90026;//取消拉截

    public static final int RefreshStartSF = 90027;//关注

    public static final int RefreshStartChat = 90028;

    /**
     * 90029 is not assigned; codes are matched by value, so any new code must differ from every
     * other one here.
     */
    public static final int RefreshStartLogin = 90030;//登陆


    /**
     * Lies outside the 900xx block, so new 900xx codes cannot collide with it.
     */
    public static final int   query_order_status_by_wx = 33; // 查询单个微信充值订单状态


    /**
     * A String, not an int code, so it cannot stand in where an int eventType is expected.
     */
    public static final String  SUANXIN= "shuaxinOrder"; // 确认支付状态
}
