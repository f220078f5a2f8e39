/*
 * Builds the client's request addresses: each endpoint is a static final string joining one base
 * address to a fixed .htm path, all concatenated once when the class is initialized. Endpoints for
 * favorites, orders, password change, praise, messages and adding comments sit under
 * /mobile/api/access/, and the rest sit directly under /mobile/. getSpecialty and getGoodsList
 * resolve to the same address.
 */
package com.talnemex.travel.client;

/**
 * Because SERVER_URL is not a compile-time constant, none of the endpoint strings is one either.
 * Each is computed at class initialization rather than inlined into callers, and none tracks later
 * changes to SERVER_URL.
 */
public  class  UrlConstant{
    /**
     * Read from the travel.server.url system property, falling back to the built-in default when
     * it is unset, so the property must be set before anything first touches UrlConstant. The
     * field is public and non-final, but assigning it afterwards changes only later reads of
     * SERVER_URL itself, not the endpoints already built. It must stay declared above the
     * endpoints: they refer to it by simple name, and a forward reference in a static initializer
     * does not compile. With the property unset, login is the default base followed by
     * /mobile/userLogin.htm.
     */
    public static String SERVER_URL = System.getProperty("travel.server.url", "http://travel.example");
    //获取验证码
    public static final String getValidationCode = SERVER_URL + "/mobile/getValidationCode.htm";
    //注册或者找回密码
    public static final  String   registOrfindPwd    =     SERVER_URL   + "/mobile/userRegistOrfindPassword.htm";
    //登录
    public static final  String   login              =     SERVER_URL   + "/mobile/userLogin.htm";
    //修改密码
    public static final  String   alertpwd           =     SERVER_URL  + "/mobile/api/access/userChangePassword.htm";
     //修改头像
    public static final  String   alerthead          =     SERVER_URL   + "/mobile/headshowUpload.htm";
    //统计访问量
    public static final  String   countAppAccess      =     SERVER_URL   + "/mobile/countAppAccess.htm";
    // 获取app最新版本信息
    public static final String getAPPVersion = SERVER_URL + "/mobile/getAPPVersion.htm";
    //   获取景区讲解列表
    public static final String getVoice = SERVER_URL + "/mobile/getVoiceList.htm";
    //   获取景区游记攻略列表
    public static final String getRaiders = SERVER_URL + "/mobile/getTravelStategyList.htm";
    //   获取景区游记攻略列表详情
    public static final String getRaidersDetail = SERVER_URL + "/mobile/getTravelStategyById.htm";
    //获取特产
    public static final  String   getSpecialty      =     SERVER_URL   + "/mobile/getGoodsList.htm";
    //获取特产详情
    public static final  String   getSpecialtyDetail      =     SERVER_URL   + "/mobile/getGoodsDetailById.htm";
    //   获取首页最新新闻
    public static final String getLatestNews = SERVER_URL + "/mobile/getLatestNews.htm";
    //    获取新闻列表
    public static final String getNewsList = SERVER_URL + "/mobile/getNewsList.htm";
    //    根据id获取新闻详情
    public static final String getNewsDetailById = SERVER_URL + "/mobile/getNewsDetailById.htm";
    //    获取最新景区列表
    public static final String getLatestAttractions = SERVER_URL + "/mobile/getLatestAttractions.htm";
    //    根据id获取景区详情
    public static final String getAttractionById = SERVER_URL + "/mobile/getAttractionById.htm";
    //    获取红色景点列表
    public static final String getRedAttraction = SERVER_URL + "/mobile/getRedAttraction.htm";
    //    获取景区周边列表
    public static final String getSurroundList = SERVER_URL + "/mobile/getSurroundList.htm";
    //    获取景区周边详情
    public static final String getSurroundById = SERVER_URL + "/mobile/getSurroundById.htm";
    //    加入我的收藏
    public static final String addMyFavorite = SERVER_URL + "/mobile/api/access/addMyFavorite.htm";
    //    取消我的收藏
    public static final String cancelMyFavorite = SERVER_URL + "/mobile/api/access/cancelMyFavorite.htm";
    //     获取我的收藏列表
    public static final String getMyFavoritesList = SERVER_URL + "/mobile/api/access/getMyFavoritesList.htm";
    //     是否已收藏
    public static final String isFavorite = SERVER_URL + "/mobile/api/access/isFavorite.htm";
    //     点赞
    public static final String updatePraiseSum = SERVER_URL + "/mobile/api/access/updatePraiseSum.htm";
    //     获取评论列表
    public static final String getCommentsInfor = SERVER_URL + "/mobile/getCommentsInfor.htm";
    //     添加评论
    public static final String addComments = SERVER_URL + "/mobile/api/access/addComments.htm";
    //获取特产列表
    public static final String getGoodsList = SERVER_URL + "/mobile/getGoodsList.htm";
    //    添加我的消息
    public static final String addMessages = SERVER_URL + "/mobile/api/access/addMessages.htm";
    //    加入订单
    public static final String addOrder = SERVER_URL + "/mobile/api/access/addOrder.htm";
    //    获取用户订单列表
    public static final String getUserOrderList = SERVER_URL + "/mobile/api/access/getUserOrderList.htm";
    //    获取订单详情
    public static final String getOrderDetial = SERVER_URL + "/mobile/api/access/getOrderDetial.htm";
    //    确认收货
    public static final String confirmOrderReceive = SERVER_URL + "/mobile/api/access/confirmOrderReceive.htm";
    //    申请退货退款
    public static final String applyOrderRefund = SERVER_URL + "/mobile/applyOrderRefund.htm";
    //    获取景区导航信息
    public static final String getSurroundInfo = SERVER_URL + "/mobile/getSurroundInfo.htm";
    //    获取视频简介
    public static final String getVideoByType = SERVER_URL + "/mobile/getVideoByType.htm";
    //    获取最新一条的启动界面
    public static final String getLastInitImg = SERVER_URL + "/mobile/getLastInitImg.htm";
    //    获取特产分类
    public static final String getGoodsTypeList = SERVER_URL + "/mobile/getGoodsTypeList.htm";
    //    获取名人名俗活动列表
    public static final String getFamerActiveList = SERVER_URL + "/mobile/getFamerActiveList.htm";


}
