/*
 * Holds app-wide constants as implicit public static final interface fields. They cover the
 * version label, SharedPreferences file names, the platform tag, service base addresses, and H5
 * page addresses used for sharing and promotions.
 */
package com.evsalio.lequan.util;

/**
 * App相关常量
 */
public interface AppConstants {
    //app版本号
    String appVersion = "V2.8.1";

    //SharedPreferences相关
    String activityPreferences = "com.evsalio.lequan.activity_preferences";
    /**
     * Each distinct name opens a separate preference file; the shared package prefix keeps them
     * apart from other apps' files.
     */
    String activityUser = "com.evsalio.lequan.activity_user";
    String activityHistory = "com.evsalio.lequan.activity_history";
    //用于临时保存用户在编辑页面的输入的数据
    String activityTemp = "com.evsalio.lequan.activity_temp";
    //app平台
    String platform = "Android";
    //微信appId
    String wechatAppId = "YOUR_WECHAT_APP_ID";
    //app服务器接口地址
    String appBaseUrl = "http://app.mall.example/";
    //app支付服务器接口地址
    String payBaseUrl = "http://pay.mall.example/";
    //app图片服务器接口地址
    String imageBaseUrl = "http://img.mall.example";
    /**
     * Same image host as imageBaseUrl but with a trailing slash, for joining relative paths
     * without adding one.
     */
    String imageBaseUrlSlash = "http://img.mall.example/";
    //H5服务器接口地址
    String h5BaseUrl = "http://h5.mall.example/";
    //商品详情分享地址
    String commodityDetailUrl = "http://h5.mall.example/commodity/detail.html?c=";
    //余额拼团成功分享链接
    String groupBuyDetailUrl = "http://h5.mall.example/groupBuy/groupBuyDetail.html?groupBuyId=";
    //分类商品列表
    String categoryListUrl = "http://h5.mall.example/category/list.html";
    //app促销活动首页
    String activityIndexUrl = "http://h5.mall.example/activityconfig/activityIndex.html?id=";
    //app在应用宝所在链接地址
    String qqAppDetailUrl = "http://app.qq.com/#id=detail&appid=YOUR_APP_ID";

    //推荐多好券
    String recommendCouponUrl = "http://h5.mall.example/activityRecommendCoupon/activityRecommendGetCoupon.html?userId=";

    //微信公众号的照片
    String officialAccountUrl = "http://resource.mall.example/template/site_1/ad201611/promo.html";

    //下面两个链接，区域选择，分享给好友的
    String shareToFriendUrl = "http://h5.mall.example/share/shareToFriendPage.html?userId=";
    /**
     * Same page as shareToFriendUrl but without the userId query, for cases where no id is
     * appended.
     */
    String shareToFriendPageUrl = "http://h5.mall.example/share/shareToFriendPage.html";


    /**
     * Addresses ending in '=' are prefixes: the caller appends the id value, here a community id.
     */
    String communityAppUrl="http://h5.mall.example/community/getCommunityApp.html?communityId=";


    //推荐记录链接
    String recommendRecordUrl = "http://h5.mall.example/activityRecommendRecord/activityRecommendGetCoupon.html?userId=";


    //毫秒转换为秒
    int millisPerSecond = 1000;


}
