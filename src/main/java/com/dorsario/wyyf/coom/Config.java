/*
 * Holds the service endpoint addresses as interface constants. Most are built by appending an
 * endpoint name to the shared PATH prefix, so a change to PATH moves them all together. RefundPATH
 * and DecorationTypePATH instead write out the full address as literals, so they do not follow a
 * change to PATH. Constant carries many of the same endpoint names under an https prefix, and
 * nothing links the two sets, so each must be edited on its own.
 */
package com.dorsario.wyyf.coom;

/**
 * Interface fields are implicitly public, static and final, and each value here is a constant
 * expression, so callers may inline it at compile time and must be recompiled after a change. For
 * example, ShopListPATH resolves to PATH followed by getShopList.
 */
public interface Config {
    /**
     * 读取Res网站集合接口
     */
    String PATH = "http://www.homedecor.example/services/";
    
    /**
     * 广告接口
     */
    String AdListPATH = PATH + "getAdList";
    
    /**
     * 商城商品
     */
    String ShopListPATH = PATH + "getShopList";
    
    /**
     * 商城商家
     */
    String ShopUserListPATH = PATH + "getShopUserList";
    
    /**
     * 商城商品详细
     */
    String ShopInfoByIdPATH = PATH + "getShopInfoById";
    
    /**
     * 商城商品-监工专区
     */
    String LabourListPATH = PATH + "getLabourList";
    
    /**
     * 商城商品-建材主市场
     */
    String MainShopListPATH = PATH + "getMainShopList";
    
    /**
     * 商城商品-辅料超市
     */
    String CodeListPATH = PATH + "getCodeList";
    
    /**
     * 筛选信息（联动）
     */
    String LabourCodePATH = PATH + "getLabourCode";
    
    /**
     * 电子签约
     */
    String SfOrderListPATH = PATH + "getSfOrderList";
    
    /**
     * 提交订单
     */
    String orderPATH = PATH + "addorder";
    
    /**
     * 注册-登录
     */
    String AndEditUserPATH = PATH + "addAndEditUser";
    
    /**
     * 绑定手机号
     */
    String BindingPATH = PATH + "bindingTel";
    
    /**
     * 第三方联合登录
     */
    String LoginOthPATH = PATH + "loginOth";
    
    /**
     * 登录
     */
    String LoginPATH = PATH + "phonelogin";
    
    /**
     * 登录--判断是否登录
     */
    String isLoginPATH = PATH + "judgeISLogin";
    
    /**
     * 根据用户名获得登陆手机号
     */
    String UserByNamePATH = PATH + "getUserByName";
    
    /**
     * 预约查询
     */
    String ApplyPATH = PATH + "addApply";
    
    /**
     * 订单
     */
    String OrderListPATH = PATH + "getOrderList";
    
    /**
     * 地址列表
     */
    String AddressListPATH = PATH + "getAddressList";

    /**
     * The explicit modifiers and the Config. qualifier change nothing: this field is as public,
     * static and final as its neighbours and resolves to PATH plus getNum.
     */
    public static final String NumPATH = Config.PATH + "getNum";
    /**
     * 反馈
     */
    String AdvicePATH = PATH + "addAdvice";
    
    /**
     * 资金明细
     */
    String MoneyLogListPATH = PATH + "getMoneyLogList";
    
    /**
     * 修改密码
     */
    String UpdatePATH = PATH + "updatePassword";
    
    /**
     * 订单
     */
    String DeleteOrderPATH = PATH + "deleteOrder";
    
    /**
     * User评论列表
     */
    String UserAssessListPATH = PATH + "getUserAssessList";
    
    /**
     * 提交问卷
     */
    String AssessPATH = PATH + "addAssess";
    
    /**
     * 详细页-我的服务
     */
    String MyServiceInfoPATH = PATH + "getMyServiceInfo";
    
    /**
     * 我的服务
     */
    String MyServiceListPATH = PATH + "getMyServiceList";
    
    /**
     * 关于我们
     */
    String AboutUsPATH = PATH + "getAboutUs";
    
    /**
     * 设计预约单
     */
    String DesignPATH = PATH + "servlet/CivilianDesignServlet";
    
    /**
     * 监工案例列表
     */
    String LabourCaseListPATH = PATH + "getLabourCaseList";
    
    /**
     * 装修贷款
     */
    String loansPATH = PATH + "servlet/RenovationloansServlet";

    /**
     * 退款
     */
    String RefundPATH = "http://www.homedecor.example/services/refundApply";

    /**
     * 装修类型
     */
    String DecorationTypePATH = "http://www.homedecor.example/services/getDecorationType";
    

}
