package com.evsalio.lequan.util;

public interface ApiUrls {

	 

	String userHistoryViewUrl = "historyview/userHistoryView.html?"; //浏览记录

	// 热卖接口
	String selCommodityUrl = "shopRecommend/selCommodity.html?"; //热卖查询

	// 查询分店商品库存接口
	String commodityInventoryUrl = "inventory/commodityInventory.html?"; //查询分店商品库存

		// 购物车商品数量
		String quantityUrl = "shopping/quantity.html?"; //购物车商品数量
	

		// 购物车删除单个商品或者批量删除商品
		String deleteCartItemUrl = "shopping/delete.html?"; //购物车删除单个商品或者批量删除商品
	

		// 购物车清空接口
		String emptyCartUrl = "shopping/empty.html?"; //购物车清空接口
	

		// 购物车单条选中|取消购物车商品
		String checkCartItemUrl = "shopping/check.html?"; //购物车单条选中|取消购物车商品
	

		// 全选或反选接口
		String checkAllCartUrl = "shopping/checkAll.html?"; //全选或反选接口
	

		// 查询购物车列表接口
		String cartListUrl = "shopping/list.html?"; //查询购物车列表接口

		// 商品详情
		String commodityDetailUrl = "commodity/detail.html?"; //商品详情
		// 加入购物车
		String addToCartUrl = "shopping/add.html?"; //加入购物车

	// 店铺收藏状态查询
	String storeCollectionStatusUrl = "collection/store/status.html?"; //店铺收藏状态查询
	// 加入店铺收藏
	String joinStoreCollectionUrl = "collection/store/join.html?"; //加入店铺收藏
	// 取消店铺收藏
	String cancelStoreCollectionUrl = "collection/store/cancle.html?"; //取消店铺收藏
	// 生成浏览记录
	String insertHistoryViewUrl = "historyview/insertHistoryView.html?"; //生成浏览记录
	// 修改浏览记录
	String updateHistoryViewUrl = "historyview/updateHisView.html?"; //修改浏览记录
	// 购物车商品总数接口
	String cartCountUrl = "shopping/count.html?"; //购物车商品总数
	String groupBuyListUrl = "groupBuy/groupBuyListPage.html?"; //查询拼团列表
	String ownGroupBuyListUrl = "groupBuy/ownGroupBuyListPage.html?"; //查询用户的拼团列表
	// 查询用户是否已参团
	String userJoinedGroupUrl = "groupBuy/userIsJoinGroup.html?"; //查询用户是否已参团
	// 查询拼团组队
	String groupBuyGroupUrl = "groupBuy/groupBuyGroup.html?"; //查询拼团组队
	// 查询拼团商品详情
	String groupBuyDetailUrl = "groupBuy/groupBuyDetail.html?"; //查询拼团商品详情
	// 参团
	String joinGroupBuyUrl = "groupBuy/userJoinGroupBuy.html?"; //参团
	String userGroupBuyUrl = "groupBuy/userGroupGroupBuy.html?"; //开团
	// Settlement address: Settlement page query
	String groupBuySettlementUrl = "groupBuy/settlement.html?"; //Settlement address: Settlement page query
	// Place group-buy order
	String groupBuyPlaceOrderUrl = "groupBuy/placeOrder.html?"; //Place group-buy order
	// 专题信息
	String allSubjectUrl = "index/getAllSubject.html?"; //专题信息
	// 订单状态查询
	String orderQueryUrl = "pay/orderquery.html?"; //订单状态查询
	// 商品推荐
	String userRecommendUrl = "user/recommend.html?"; //商品推荐
	// 支付回执
	String qrcodeSetUrl = "useradmin/qrcodeSet.html?"; //支付回执
	// 意见反馈
	String addFeedbackUrl = "feedback/add.html?"; //意见反馈
	// 积分查询
	String integralListUrl = "integral/getIntegralList.html?"; //积分查询
	// 余额查询
	String balanceListUrl = "balance/getBalanceList.html?"; //余额查询
	// 领取中心
	String couponCenterUrl = "coupon/couponCenter.html?"; //领取优惠券
	// 领取优惠券
	String getCouponUrl = "coupon/userGetCoupon.html?"; //领取优惠券
	// 物流接口
	String logisticsUrl = "order/logistics.html?"; //物流接口
	// 添加支付宝客户端支付成功回执接口
	String payCompleteTurnUrl = "payComplete/getTurnUrl.html?"; //客户端支付成功回执接口
	// 支付校验
		String validateOrderAmountUrl = "order/validateOrderAmountMoney.html?"; //校验订单金额
		String noPayProcessOrderUrl = "order/noPayToProcessOrder.html?"; //订单超时自动关闭

	// 清除文件
	String updateTclUrl = "index/updateTcl.html?"; //清除文件

	// 支付Token
	String payTokenUrl = "user/pay/get/token"; //支付Token
	// 获取用户数据
	String userInfoUrl = "user/info"; //获取用户数据
	// 获取用户支付码
	String paymentCodeUrl = "user/paymentCode"; //获取用户支付码
	// 修改支付业务类型
	String paymentBusinessUrl = "user/payment/business"; //修改支付业务类型
	// 支付状态查询
	String orderPayStatusUrl = "user/pay/order/query/status"; //支付状态查询
	// 发送支付密码验证码
	String resetDealPasswordCodeUrl = "user/reset/deal/password/code"; //发送验证码
	// 更改秘密信息
	String userUpdateUrl = "user/update"; //更改秘密信息
	// 获取支付秘钥
	String orderPaymentUrl = "user/pay/order/payment"; //获取支付信息
	// 取消支付订单
	String cancelPayOrderUrl = "user/pay/order/cancel/order"; //取消支付订单

	// 充值单行
	String rechargeCreateUrl = "recharge/rechargeCreate.html?"; //充值单行
	// 充值查询
	String rechargeQueryUrl = "recharge/rechargeQuery.html?"; //充值查询
	// 支付校验支付结果
	String rechargeValidatePayResultUrl = "recharge/validatePayResult.html?"; //支付校验支付结果
	// 广告列表信息查询
	String advertisementListUrl = "advertisement/getList.html?"; //广告列表信息查询

	// 签到历史
	String signHistoryUrl = "userSign/history.html?"; //签到历史
	// 用户是否签到
	String signInStatusUrl = "userSign/signInOrNot.html?"; //用户是否签到
	// 用户签到
	String signInUrl = "userSign/sign.html?"; //用户签到

	// 搜索商品
	String searchCommodityUrl = "search/searchComm.html?"; //搜索商品
	// 品牌查询
	String brandListUrl = "commodity/brand/list.html?"; //品牌查询
	// 用户地址列表
	String addressListUrl = "address/list.html?"; //用户地址列表
	// 添加地址
	String addAddressUrl = "address/add.html?"; //添加地址
	// 更新地址
	String updateAddressUrl = "address/update.html?"; //更新地址
	// 删除地址
	String deleteAddressUrl = "address/delete.html?"; //删除地址
	// 查询用户订单列表
	String myOrderListUrl = "order/myorderlist.html?"; //查询用户订单列表
	// 订单退款管理查询
	String orderRefundManagerUrl = "order/orderRefundManager.html?"; //订单退款管理查询
	// 查询用户订单单行
	String orderDetailUrl = "order/orderDetail.html?"; //查询用户订单单行
	// 查询订单退款单献
	String orderRefundDetailUrl = "order/orderRefundManagerDetail.html?"; //查询订单退款单献
	// 订单取消
	String cancelOrderUrl = "order/cancelOrder.html?"; //订单取消
	// 订单提醒发货
	String remindOrderUrl = "order/remind.html?"; //订单提醒发货
	// 订单确认
	String confirmOrderUrl = "order/confirm.html?"; //订单确认
	// 订单申请退货
	String returnOrderUrl = "order/return.html?"; //订单申请退货
	// 判断用户是否是首次下单
	String orderEntryUrl = "order/entry.html?"; //判断用户是否是首次下单

	// 类目搜索
	String searchCategoryUrl = "search/searchCate.html?"; //类目搜索
	// 订单清算
	String orderSettlementUrl = "order/settlement.html?"; //订单清算
	// 下单接口
	String placeOrderUrl = "order/placeorder.html?"; //下单接口
	// 立即下单
	String directPlaceOrderUrl = "order/directPlaceOrder.html?"; //立即下单接口
	// 订单优惠券列表
	String orderCouponListUrl = "coupon/orderCouponList.html?"; //订单优惠券列表
	// 订单支付
	String orderPayUrl = "order/pay.html?"; //订单支付
	// 校验订单支付状态结果
	String orderValidatePayResultUrl = "order/validatePayResult.html?"; //校验订单支付状态结果
	// 订单预支付
	String unifiedOrderUrl = "pay/unifiedorder.html?"; //订单预支付

	// 获取首页数据
	String homeFloorStyleListUrl = "index/getHomeFloorStyleList.html?"; //获取首页数据

	// 提现记录
	String withdrawalsRecordUrl = "userFans/WithdrawalsRecord.html?"; //提现记录
	// 查询粉丝们的订单
	String fansOrderUrl = "userFans/myFansOrder.html?"; //查询推广者的粉丝订单列表
	// 获取粉丝订单单行
	String fansOrderInfoUrl = "userFans/orderInfo.html?"; //查询推广者的粉丝订单单行
	// 提现
	String withdrawalsUrl = "userFans/Withdrawals.html?"; //提现
	// 查询我的粉丝
	String fansListUrl = "userFans/myFansList.html?"; //查询我的粉丝
	// 粉丝解绑接口
	String unbundlingUrl = "userFans/unbundling.html?"; //粉丝解绑接口
	// 推广者分享自己的商品
	String shareCommodityUrl = "commodity/shareCommodity.html?"; //推广者分享自己的商品
	// 获取用户的身份信息
	String identityInfoUrl = "userFans/identityDetail.html?"; //获取用户的身份信息
	// 获取首页floor的商品
	String homeFloorCommodityUrl = "index/getHomeFloorStyleCommodity.html?"; //获取首页floor的商品

	// 身份详情
	String identityDetailUrl = "userFans/identityDetail.html?"; //认证信息查询回执
	// 加入收藏
	String joinCollectionsUrl = "shopping/joinCollections.html?"; //加入收藏
	// 批量删除收藏号码
	String deleteUserShopsUrl = "shopping/delUserShops.html?"; //批量删除收藏号码

	// other
	String htmlSuffix = ".html?"; //html后辍
	String configurationsUrl = "configuration/getConfigurations.html?"; //杂项常量查询
	String messageSetCheckUrl = "user/messageSetCheck.html?"; //查询用户推送设置
	String messageSetUrl = "user/messageSet.html?"; //修改用户推送设置

	// 消息中心
	String pushMessageListUrl = "pushMessage/selectPushMessageList.html?"; //查询推送消息列表
	String pushMessageReadUrl = "pushMessage/updatePushMessageToRead.html?"; //将所有消息标记为已读
	String pushMessageClearUrl = "pushMessage/updatePushMessageToClear.html?"; //清空用户消息

	// 发现-晒一晒
	// 社区列表
	String communityListUrl = "community/getCommunityList.html?"; //社区列表
	// 社区点赞状态查询
	String communityLikeTypeUrl = "community/getCommunityLikeType.html?"; //社区点赞状态查询
	// 社区点赞改变状态
	String updateCommunityLikeTypeUrl = "community/updateCommunityLikeType.html?"; //社区点赞改变状态
	// 社区评论列表
	String communityCommentListUrl = "community/getCommentListById.html?"; //社区评论列表
	// 社区添加评论
	String addCommunityCommentUrl = "community/addCommunityComment.html?"; //社区添加评论
	// 我的帖子列表
	String communityCollectionListUrl = "community/getCollectionList.html?"; //我的帖子列表

	// 喜欢的类目-化妆品
	// 查询选择对应商品标签类型
	String getInterestUrl = "userinterest/getinterest.html?"; //查询选择对应商品标签类型
	// 添加用户选择
	String updateInterestUrl = "userinterest/updateinterest.html?"; //添加用户选择

	// 广告查询
	String advertisementCountDownUrl = "advertisement/countDown.html?"; //广告查询

	// 上传是否需要分享
	String uploadIsShareUrl = "user/uploadIsShare.html?"; //上传是否需要分享
	String shareRecommendUrl = "commodity/share/recommend.html?"; //获取分享商品名称介绍
	String shareListUrl = "commodity/share/list.html?"; //分享商品列表
	String shareIncomeDetailUrl = "user/share/income/detail.html?"; //返回分享收入详情

	String countryShopHomeUrl = "countryShop/getHomePageData.html?"; //查询首页数据展示
	String countryShopDetailUrl = "countryShop/getDetailedData.html?"; //查询首页详情数据数据
	String countryShopCategoryUrl = "countryShop/listCommodityByCategory.html?"; //根据类型查询商品列表
	String countrySubjectUrl = "countryShop/getCountrySubject.html?"; //查询专题数据
	String fullOrderListUrl = "shopping/fullOrderList.html?"; //一键下单接口
	String openMasterUrl = "userFans/openMaster.html?"; //招募达人
	String myWalletUrl = "userFans/MyWallet.html?"; //按条件获取钱包相关信息
	String addVerifiedUrl = "userFans/addVerified.html?"; //添加认证人信息
	String categoryListUrl = "category/list.html?"; //查询当前类下的所有子类
	String brandAndTagListUrl = "brand/getBrandAndTagList.html?"; //查询品牌和标签列表
	//用户登陆
	String loginUrl = "user/login.html"; //用户登录
	
	String thirdLoginUrl = "user/thirdLogin.html?"; //第三方登录
	String thirdSyncLogoUrl = "user/thirdSyncLogo.html?"; //复制第三方logo 
	String thirdBindingUrl = "user/thirdBinDing.html?"; //第三方绑定
	
	
	//用户注册
	String registerPhoneUrl = "user/reigstphone.html?"; //注册验证手机号
	String forgetCheckUrl = "user/forgetcheck.html?"; //忘记密码验证
	String randomCodeUrl = "random/code.html?"; //图形验证码
	String smsCodeRegUrl = "smsCode/getSmsCodeByReg.html?"; //发送注册短信验证码
	String smsCodeForgetPasswordUrl = "smsCode/getSmsCodeByForgetPassword.html?"; //发送忘记密码短信验证接口
	String recommendCodeUrl = "user/getRecommendCode.html?"; //获取邀请码
	String passwordUrl = "user/password.html?"; //验证密码
	String registerUrl = "user/doRegister.html?"; //注册添加用户
	String forgetPasswordUrl = "user/forgetPassword.html?"; //用户忘记密码修改密码
	String uploadLogoUrl = "user/uploadLogo.html?"; //上传头像接口
	String nicknameUrl = "user/nickname.html?"; //修改昵称
	String userDetailUrl = "user/detail.html?"; //查询用户的详情

	 
	String userCouponListUrl = "coupon/userCouponList.html?"; //查询用户默认优惠券列表
	String availableCouponListUrl = "coupon/availableCouponList.html?"; //查询可也用优惠券列表
	String expiredCouponListUrl = "coupon/expiredCouponList.html?"; //查询过期优惠劵
	String usedCouponListUrl = "coupon/usedCouponList.html?"; //查询已用优惠券列表
	
	String storeCollectionListUrl = "collection/store/list.html?"; //店铺收藏列表
	String storeCollectionCancelUrl = "collection/store/cancle.html?"; //取消店铺收藏
	
	
	

}
