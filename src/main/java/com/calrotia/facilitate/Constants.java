package com.calrotia.facilitate;

import android.net.Uri;

import com.calrotia.facilitate.entity.Rate;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器地址与接口（地址由系统属性 facilitate.server 给出）
 */
public class Constants {

    /**
     * Evaluated once during class initialization; with no property set, the app talks to port
     * 18080 on the local loopback address.
     */
    public static final String BASE = System.getProperty("facilitate.server", "http://127.0.0.1:18080");

    // 启动、登录、注册、密码
    public static String EnterItem = BASE + "/app/enterItem";
    /**
     * None of the endpoint fields are final, so any code can reassign one at run time, and every
     * later reader of that field sees the new address.
     */
    public static String LOGIN = BASE + "/user/login";
    public static String EXIT = BASE + "/user/exit";
    /**
     * Each verification-code endpoint adds /vcode to an action's path: /user/register/vcode sits
     * under /user/register, and /user/password/vcode sits beside /user/password/reset.
     */
    public static String REGISTER_CODE = BASE + "/user/register/vcode";
    public static String REGISTER = BASE + "/user/register";
    public static String FORGET_PASSWORD_CODE = BASE + "/user/password/vcode";
    public static String FORGET_PASSWORD = BASE + "/user/password/reset";
    public static String SET_TRANS_PASSWORD = BASE + "/user/transPassword/set";
    public static String USER_INFO = BASE + "/user/info";
    public static String AGENCY_INFO = BASE + "/agency/info";
    public static String COLLECTLATLNG = BASE + "/user/latlng";
    public static String AUTH_ADDUNIONID = BASE + "/auth/addUnionid";

    // 等级、费率
    public static String LevelNameAndIcon = BASE + "/level/nameAndIcon";
    public static String MERRATELEVEL = BASE + "/level/list";
    public static String LEVEL_RATES = BASE + "/level/rates";
    public static String USER_UPGRADE = BASE + "/user/upgrade";
    public static String UPDATERECORD = BASE + "/user/upgradeRecord";
    public static String CONSUME_LIST = BASE + "/rate/consumeList";

    // 实名认证、银行卡
    public static String CERTIFICATION = BASE + "/certification/limits";
    /**
     * The three certification paths differ only in their version segment; the two info endpoints
     * below append /info to the v2 and v3 paths.
     */
    public static String V1 = BASE + "/certification/v1";
    public static String V2 = BASE + "/certification/v2";
    public static String V3 = BASE + "/certification/v3";
    public static String USER_GET_REALNAME_CERT = BASE + "/certification/v2/info";
    public static String GETV3 = BASE + "/certification/v3/info";
    public static String UPDATE_REALNAME_CERT = BASE + "/certification/update";
    public static String BANK = BASE + "/bank/query";
    public static String BANKCARD_LIST = BASE + "/bankcard/list";
    public static String BANKCARD_AGENCY = BASE + "/bankcard/agencyList";
    public static String BANKCARD_ADD = BASE + "/bankcard/add";
    public static String SET_DEFAULT = BASE + "/bankcard/setDefault";
    public static String REMOVEBANK = BASE + "/bankcard/remove";

    // 广告、消息、反馈
    public static String AD_LIST = BASE + "/ad/list";
    public static String MSG = BASE + "/msg/count";
    public static String SYSTEM_MSG = BASE + "/msg/system";
    public static String CUSTOM_MSG = BASE + "/msg/custom";
    public static String MSG_READ = BASE + "/msg/read";
    public static String MSG_DELETE = BASE + "/msg/delete";
    public static String FEEDBACK_CREATE = BASE + "/feedback/create";

    // 收款
    public static String FKM = BASE + "/fkm/create";
    public static String FKMSEARCH = BASE + "/fkm/search";
    public static String ORDER_CREATE = BASE + "/order/create";
    public static String ORDER_PAY = BASE + "/order/pay";
    public static String ORDER_DETAIL = BASE + "/order/detail";
    public static String ORDER_INDEX = BASE + "/order/index";
    public static String SEARCHTRANSACTION = BASE + "/order/status";
    public static String AutomaticWithdrawal = BASE + "/order/arrive";
    public static String CARDBALANCE_QUERY = BASE + "/card/balance";
    public static String ALIPAY_PREPAY = BASE + "/alipay/prepay";
    public static String TENPAY_CREATEORDER = BASE + "/tenpay/createOrder";
    public static String ALIPAY_QUERYSTATUS = BASE + "/alipay/queryStatus";
    public static String EASEPAY_FIRST = BASE + "/easepay/first";
    public static String EASEPAY_SECOND = BASE + "/easepay/second";
    public static String JD_CREATE = BASE + "/jd/create";

    // 钱包、提现、记录
    public static String WALLET = BASE + "/wallet/info";
    public static String WALLET_AGENCY = BASE + "/wallet/agency";
    public static String CALC_TRANS_FEE = BASE + "/deposit/fee";
    public static String DEPOSIT_CREATE = BASE + "/deposit/create";
    public static String DEPOSIT_LIST = BASE + "/deposit/list";
    public static String ShareBenefit = BASE + "/benefit/list";
    public static String SUMMARY = BASE + "/summary/list";

    // 团队
    public static String MEMSTATISTICS = BASE + "/team/statistics";
    public static String MEMSTATISTICS_AGENCY = BASE + "/team/agencyStatistics";
    public static String THREESTATISTICS = BASE + "/team/members";
    public static String AGENCY_PROMOTERLIST = BASE + "/team/agencyPromoters";
    public static String AGENCY_LIST = BASE + "/team/agencies";

    // 设备
    public static String ACTIVE = BASE + "/terminal/active";
    public static String UPDATE_WK = BASE + "/terminal/workKey";
    public static String TERMINAL_LIST = BASE + "/terminal/list";

    // 图片地址前缀
    public static String IMAGE_URL = BASE + "/img/";

    // 消费类型费率（登录后由 CONSUME_LIST 填入）
    public static List<Rate> FeilvData = new ArrayList<Rate>();

    // 拍照、裁剪输出
    public static Uri IMAGE_URI_FROM_CAMERA;
    /**
     * Null until some code assigns it; like the camera Uri above, it is one shared static slot, so
     * each new assignment replaces the previous Uri for all readers.
     */
    public static Uri CROP_IMAGE_URI;
}
