/*
 * Collects the app's string constants: option lists for the goods filters, storage keys and status
 * codes for login, cart and orders, and endpoint names for the mobile services. The static URL
 * methods join a host prefix to one of those names. Some go through getHostUrl, which returns
 * commonTestUrl, while others join ip and "services/" directly. Both routes give the same prefix
 * today, because commonTestUrl spells out ip followed by services/, but only the getHostUrl group
 * would follow a change there.
 */
package com.dorsario.wyyf.coom;

public class Constant {
	
	/**
	 * 下载目录
	 */
	public static final String downloadPath = "";//更新apk后的更改位置
	
	/**
	 * Each of the five option arrays holds six labels and ends with the catch-all "不限", so index 5
	 * is the unrestricted choice in every one of them.
	 */
	public static final String[] packings = { "家具", "建材", "智能家居",
			"软装配饰", "其他类型", "不限" };

	public static final String[] flavors = { "实木", "金属", "玻璃", "塑料",
			"其他材质", "不限" };

	public static final String[] degrees = { "中式", "现代", "古典", "田园",
			"其他风格", "不限" };

	public static final String[] areas = { "成都", "宜宾", "泸州", "资阳", "其他地区",
			"不限" };

	public static final String[] years = { "1980-1990", "1990-2000",
			"2000-2010", "2010-至今", "其他类别", "不限" };

	/**
	 * Five headings, one for each option array above, in the order packings, flavors, degrees,
	 * areas, years.
	 */
	public static final String[] goods_choices = { "商品类型", "材质", "风格", "产地", "生产日期" };

	/**
	 * 登录信息
	 */
	public static final String WYYF_LOGIN_INFO = "wyyf_loginInfo";

	/**
	 * 用户id
	 */
	public static final String WYYF_USER_ID = "userid";

	/**
	 * 用户名字
	 */
	public static final String WYYF_USER_NAME = "username";

	/**
	 * 搜索历史
	 */
	public static final String WYYF_SEARCH_HISTORY = "wyyf_searchhistory";

	/**
	 * 商品类型
	 */
	public static final String WYYF_GOODS_ALL = "1";
	/**
	 * Shares the value "1" with WYYF_GOODS_ALL, so a string comparison against either constant
	 * also matches the other.
	 */
	public static final String WYYF_GOODS_TYPE_WINE = "1";
	public static final String WYYF_GOODS_TJZQ_TEA = "2";
	public static final String WYYF_GOODS_TJZQ = "3";

	/**
	 * Equal to WYYF_GOODS_TJZQ_TEA ("2"), so the two cannot be told apart by value.
	 */
	public static final String WYYF_GOODS_XSQJ = "2";

	/**
	 * 订单状态
	 */
	public static final String WYYF_ORDER_ALL = "0";
	/**
	 * Order statuses run from "1" to "6" after "0" for all orders. The refund codes below go on
	 * with "7" and "8", so no two status values overlap.
	 */
	public static final String WYYF_ORDER_WAITPAY = "1";
	public static final String WYYF_ORDER_WAITTRANS = "2";
	public static final String WYYF_ORDER_WAITRECEIVE = "3";
	public static final String WYYF_ORDER_BACK = "4";
	public static final String WYYF_ORDER_WAITEVALUATE = "5";
	public static final String WYYF_ORDER_BACK_END = "6";

	/**
	 * 退款状态
	 */
	public static final String ytk = "7";
	public static final String sqtk = "8";//申请退款

	public static final String WYYF_CART = "wyyf_cart";

	/**
	 * 购物车地址
	 */
	public static final String WYYF_CARTADDRESS = "wyyf_cartaddress";

	/**
	 * 移动端接口
	 */

	public static final String ip = "https://www.homedecor.example/";
	/**
	 * Spells out ip plus "services/". getHostUrl returns this value, which is why both kinds of
	 * URL method below build the same prefix.
	 */
	public static final String commonTestUrl = "https://www.homedecor.example/services/";
	public static final String commonNetUrl = "";
	/**
	 * 请求接口参数
	 */
	public static final String getAdvers = "getMainShopList";// 获取广告的URL
	/**
	 * These are endpoint names only; the methods below add the host. getAdvers holds
	 * getMainShopList, so getAdvertisements calls that endpoint and not Config's getAdList.
	 */
	public static final String getShops = "getShopUserList";//获取商家
	public static final String getGoods = "getShopList";// 获取商品的URL
	public static final String getActivityGoods = "getActivityShopList";// 获取活动商品的URL
	public static final String getGoodsDetail = "getShopInfoById";// 获取商品详情的URL
	public static final String getMyOrders = "getOrderList";// 获取我的订单的URL
	public static final String getMyOrdersGoods = "getOrderShopList";// 获取我的订单商品的URL
	public static final String generateOrder = "addorder";// 生成订单的URL
	public static final String goodsEvaluate = "addAssess";// 商品评价的URL
	public static final String regist = "addAndEditUser";// 注册的URL
	public static final String userInfo = "userInfo";// 用户信息的URL
	public static final String login = "phonelogin";// 登陆的URL
	public static final String aboutUs = "getAboutUs";// 关于我们的URL
	public static final String feedBack = "addAdvice";// 意见反馈的URL
	public static final String myService = "getMyServiceList";// 我的服务的URL
	public static final String getWorker = "getLabourList";// 获取监工的URL
	public static final String reservation = "addApply";// 预约查询的URL
	public static final String serviceCase = "getLabourCaseList";// 监工案例的URL
	public static final String civilianDesign = "servlet/CivilianDesignServlet";// 获取设计方案URL
	public static final String phoneCode = "phoneCode";// 获取手机验证码的URL
	public static final String getCharge = "charge";// 充值
	public static final String version = "updversion";// 版本更新
	public static final String address = "address";// 收获地址

    /**
     * Built once from ip, so it resolves to the https host plus services/refundApply.
     * Config.RefundPATH names the same endpoint under an http scheme.
     */
    public static final String refundApply = ip+"services/refundApply";// 退款


	/**
	 * The only place that chooses the prefix for the getHostUrl-based methods, and it always
	 * returns commonTestUrl.
	 */
	public static String getHostUrl() {
		return commonTestUrl;
	}
	
	/**
	 * 获取广告的URL
	 */
	public static String getAdvertisements() {
		return getHostUrl() + getAdvers;
	}

	//获取商家
	public static String getShops() {
		return getHostUrl() + getShops;
	}
	
	/**
	 * 获取商品的URL
	 */
	public static String getGoods() {
		return getHostUrl() + getGoods;
	}
	
	/**
	 * 获取活动的URL
	 */
	public static String getActivityGoods() {
		return getHostUrl() + getActivityGoods;
	}

	/**
	 * 获取商品详情的URL
	 */
	public static String getGoodsDetail() {
		return getHostUrl() + getGoodsDetail;
	}

	/**
	 * 获取我的订单的URL
	 */
	public static String getMyOrders() {
		return getHostUrl() + getMyOrders;
	}

	/**
	 * 获取我的订单商品的URL
	 */
	public static String getMyOrdersGoods() {
		return getHostUrl() + getMyOrdersGoods;
	}

	/**
	 * 生成订单的URL
	 */
	public static String generateOrder() {
		return getHostUrl() + generateOrder;
	}

	/**
	 * 商品评价的URL
	 */
	public static String goodsEval() {
		return getHostUrl() + goodsEvaluate;
	}

	/**
	 * 用户注册的URL
	 */
	public static String getReigstUrl() {
		// From here on the methods skip getHostUrl and join ip with "services/" themselves, so
		// they keep pointing at ip even if getHostUrl changes.
		return ip+"services/"+regist;
	}
	
	/**
	 * 获取手机验证码的URL
	 */
	public static String getPhoneCode() {
		// Unlike its neighbours, this adds no services/ segment: the result is ip followed
		// directly by phoneCode.
		return ip+"phoneCode";
	}

	/**
	 * 用户登录的URL
	 */
	public static String getLoginUrl() {
		return ip+"services/"+login;
	}

	/**
	 * about the URL
	 */
	public static String getAboutUsUrl() {
		return ip+"services/"+aboutUs;
	}

	/**
	 * feedBack the URL
	 */
	public static String getFeedBackUrl() {
		return ip+"services/"+feedBack;
	}

	/**
	 * my_service URL
	 */
	public static String getMyServiceUrl() {
		return ip+"services/"+myService;
	}

	/**
	 * worker URL
	 */
	public static String getWorkerUrl() {
		return ip+"services/"+getWorker;
	}

	public static String getReservation() {
		return ip+"services/"+reservation;
	}

	public static String getServiceCaseUrl() {
		return ip+"services/"+serviceCase;
	}

	/**
	 * get civilian's design URL
	 */
	public static String getCivilianDesign() {
		// Also joins ip to the name directly. civilianDesign already starts with servlet/, so the
		// result has no services/ segment, while Config.DesignPATH puts the same servlet under its
		// services/ prefix.
		return ip+civilianDesign;
	}

	public static String getVersionUrl() {
		return ip+"services/"+version;
	}
	
	/**
	 * 充值
	 */
	public static String getCharge() {
		return ip+"services/"+getCharge;
	}
 }
