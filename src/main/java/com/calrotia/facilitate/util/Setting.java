/*
 * Keeps the app's persisted account, device, key, payment and display values as flat pairs of
 * static getters and setters over the shared preferences object in
 * FacilitateApplication.preferences, which must be set up before any method that reads it runs.
 * Each getter reads one fixed key and returns a per-key default when nothing is stored, and each
 * setter writes that key through its own editor and commit(). A getter and its setter are linked
 * only by sharing the same literal key string, so both must keep identical spelling. Apart from
 * getPhotoPath, no method holds a value of its own; all state lives in the preferences file.
 */
package com.calrotia.facilitate.util;

import com.calrotia.facilitate.FacilitateApplication;

/**
 * Every member is static, so callers reach values as Setting.getX() and Setting.setX(...) without
 * an instance.
 */
public class Setting {

    //本地仓库路径
    public static String getPhotoPath() {
        // Returns a fixed relative path, not a stored value; nothing here resolves it against a
        // storage root, so the caller decides what it is relative to.
        return "tebianli/photo";
    }

    //设备ID
    public static String getDeviceId() {
        // The default "0" is returned both before setDeviceId has run and after a null was
        // written, because putString(key, null) removes the key; code testing for an unset device
        // id must compare with "0", not with "".
        return FacilitateApplication.preferences.getString("device_id", "0");
    }

    /**
     * commit() writes to disk synchronously and blocks the calling thread until done; its boolean
     * success result is discarded here, as in every setter in this class.
     */
    public static void setDeviceId(String id) {
        FacilitateApplication.preferences.edit().putString("device_id", id).commit();
    }
    public static String getDeviceModel(){
        // Uses its own key, device_model, so setting the model never changes device_id and the
        // reverse.
        return FacilitateApplication.preferences.getString("device_model","0");
    }
    public static void setDeviceModel(String deviceModel){
        FacilitateApplication.preferences.edit().putString("device_model",deviceModel).commit();
    }
    //SN
    public static String getSnid() {
        // Read from key sn_id; like most String values here, an unset value reads as "0".
        return FacilitateApplication.preferences.getString("sn_id", "0");
    }

    public static void setSnid(String id) {
        FacilitateApplication.preferences.edit().putString("sn_id", id).commit();
    }

    //用户编号
    public static String getUserNum() {
        return FacilitateApplication.preferences.getString("user_num", "0");
    }

    public static void setUserNum(String num) {
        FacilitateApplication.preferences.edit().putString("user_num", num).commit();
    }
    //存储邮箱
    public static String getEmail(){
        return FacilitateApplication.preferences.getString("e_mail","0");
    }

    public static void setEmail(String mail){
        FacilitateApplication.preferences.edit().putString("e_mail",mail).commit();
    }
    //类型
    public static String getType() {
        return FacilitateApplication.preferences.getString("type", "0");
    }

    public static void setType(String num) {
        FacilitateApplication.preferences.edit().putString("type", num).commit();
    }

    //用户ID
    public static String getUserId() {
        // Three separate id slots exist: user_id here (default "0"), uid in getUid (default "")
        // and Id in getId (default ""); each setter writes only its own key, so updating one
        // leaves the others unchanged.
        return FacilitateApplication.preferences.getString("user_id", "0");
    }

    public static void setUserId(String id) {
        FacilitateApplication.preferences.edit().putString("user_id", id).commit();
    }


    //提示码
    public static String getMsgCode() {
        return FacilitateApplication.preferences.getString("msg_code", "0");
    }

    public static void setMsgCode(String code) {
        FacilitateApplication.preferences.edit().putString("msg_code", code).commit();
    }

    //系统消息
    public static String getSystemMsg() {
        // Keys SystemMsg and CustomMsg are mixed case; preference keys are case-sensitive, so
        // getters and setters must match that exact form.
        return FacilitateApplication.preferences.getString("SystemMsg", "0");
    }

    public static void setSystemMsg(String code) {
        FacilitateApplication.preferences.edit().putString("SystemMsg", code).commit();
    }

    //定制消息
    public static String getCustomMsg() {
        return FacilitateApplication.preferences.getString("CustomMsg", "0");
    }

    public static void setCustomMsg(String code) {
        FacilitateApplication.preferences.edit().putString("CustomMsg", code).commit();
    }

    //金额
    public static String getMoney() {
        // The amount is kept as text, so any arithmetic needs the caller to parse it; the default
        // "0" parses as zero.
        return FacilitateApplication.preferences.getString("money", "0");
    }

    public static void setMoney(String moneycharge) {
        FacilitateApplication.preferences.edit().putString("money", moneycharge).commit();
    }

    //用户状态
    public static String getUserStatus() {
        // User status is text with default "0", so an unset status and a stored "0" cannot be told
        // apart.
        return FacilitateApplication.preferences.getString("user_status", "0");
    }

    public static void setUserStatus(String userstate) {
        FacilitateApplication.preferences.edit().putString("user_status", userstate).commit();
    }

    //用户名称
    public static String getUserName() {
        return FacilitateApplication.preferences.getString("user_name", "0");
    }

    public static void setUserName(String userName) {
        FacilitateApplication.preferences.edit().putString("user_name", userName).commit();
    }

    //推广状态
    public static String getIsPromotion(){
        // The stored key is spelled is_promotoion; both accessors must keep that exact spelling,
        // since values already written can only be read back under it.
        return FacilitateApplication.preferences.getString("is_promotoion","0");
    }
    public static void setIsPromotion(String isPromotion){
        FacilitateApplication.preferences.edit().putString("is_promotoion",isPromotion).commit();
    }
    //客户ID
    public static String getCustomerID(){
        return FacilitateApplication.preferences.getString("customer_id","0");
    }

    public static void setCustomerID(String cId){
        FacilitateApplication.preferences.edit().putString("customer_id",cId).commit();
    }

    //是否需要同步IC数据
    public static String getNeedSynICData(){
        // The flag is a String, not a boolean, so callers compare text; an unset value reads as
        // "0".
        return FacilitateApplication.preferences.getString("need_syn_ic_data","0");
    }

    public static void setNeedSynICData(String syn){
        FacilitateApplication.preferences.edit().putString("need_syn_ic_data",syn).commit();
    }

    //平台秘钥（加密）KEY
    public static String getEncKey(){
        // Stored as a String under enc_key; its check value is written separately by setEKCV, and
        // nothing here compares the two, so keeping them in step is the caller's job.
        return FacilitateApplication.preferences.getString("enc_key","0");
    }

    public static void setEncKey(String enckey){
        FacilitateApplication.preferences.edit().putString("enc_key",enckey).commit();
    }

    //平台秘钥（验签）KEY
    public static String getMacKey(){
        // The MAC key and its check value (getMKCV) live under separate keys and are written by
        // separate commits.
        return FacilitateApplication.preferences.getString("mac_key","0");
    }

    public static void setMacKey(String mackey){
        FacilitateApplication.preferences.edit().putString("mac_key",mackey).commit();
    }
    //平台密钥（PIN）
    public static String getPinKey(){
        // Read from key pin_key; default "0" when nothing has been stored.
        return FacilitateApplication.preferences.getString("pin_key","0");
    }

    public static void setPinKey(String pinkey){
        FacilitateApplication.preferences.edit().putString("pin_key",pinkey).commit();
    }

    //mac key 校验值
    public static String getMKCV(){
        return FacilitateApplication.preferences.getString("mkcv","0");
    }

    public static void setMKCV(String mkcv){
        FacilitateApplication.preferences.edit().putString("mkcv",mkcv).commit();
    }

    //enc key 校验值
    public static String getEKCV(){
        return FacilitateApplication.preferences.getString("ekcv","0");
    }

    public static void setEKCV(String ekcv){
        FacilitateApplication.preferences.edit().putString("ekcv",ekcv).commit();
    }

    //支付密钥
    public static String getPayKey(){
        // Pay key and its check value (getPKCV) are separate keys; writing one never updates the
        // other.
        return FacilitateApplication.preferences.getString("pay_key","0");
    }

    public static void setPayKey(String paykey){
        FacilitateApplication.preferences.edit().putString("pay_key",paykey).commit();
    }

    //支付密钥校验值
    public static String getPKCV(){
        return FacilitateApplication.preferences.getString("pkcv","0");
    }

    public static void setPKCV(String pkcv){
        FacilitateApplication.preferences.edit().putString("pkcv",pkcv).commit();
    }

    //用户登录时间
    public static String getSignDate(){
        // The sign-in time is stored as free text with default "0"; unlike getTime1 and getTime2,
        // which hold longs, no format is imposed.
        return  FacilitateApplication.preferences.getString("signin_time","0");
    }

    public static void setSignDate(String date){
        FacilitateApplication.preferences.edit().putString("signin_time",date).commit();
    }

    //用户登录账号
    public static String getSignUserNum(){
        // Kept apart from user_num (getUserNum) and loginuser (getLoginUser); the three keys are
        // independent.
        return  FacilitateApplication.preferences.getString("signin_user_num","0");
    }

    public static void setSignUserNum(String num){
        FacilitateApplication.preferences.edit().putString("signin_user_num",num).commit();
    }

    //指纹登录状态
    public static Boolean getFingerState(){
        // Returns a boxed Boolean made from the primitive read, so it is never null; an unset
        // value reads as false.
        return FacilitateApplication.preferences.getBoolean("finger_state",false);
    }

    public static void setFingerState(boolean fingerState){
        FacilitateApplication.preferences.edit().putBoolean("finger_state",fingerState).commit();
    }

    //指纹登录密码
    public static String getFingerPassword(){
        return FacilitateApplication.preferences.getString("finger_password","0");
    }

    public static void setFingerPassword(String fingerPassword){
        FacilitateApplication.preferences.edit().putString("finger_password",fingerPassword).commit();
    }
    //授权令牌
    public static String getAuthToken(){
        // An unset token reads as "0", not as an empty string.
        return FacilitateApplication.preferences.getString("authtoken","0");
    }
    public static void setAuthToken(String authToken){
        FacilitateApplication.preferences.edit().putString("authtoken",authToken).commit();
    }
    //MerchantNo
    public static String getMerchantNo(){
        return FacilitateApplication.preferences.getString("merchantno","0");
    }
    public static void setMerchantNo(String merchantno){
        FacilitateApplication.preferences.edit().putString("merchantno",merchantno).commit();
    }
    //TerminalNo
    public static String getTerminalNo(){
        return FacilitateApplication.preferences.getString("terminalno","0");
    }
    public static void setTerminalNo(String terminalno){
        FacilitateApplication.preferences.edit().putString("terminalno",terminalno).commit();
    }
    //UID
    public static String getUid() {
        // Unlike most getters here the default is "", so an unset uid passes an isEmpty() check,
        // whereas the same check on getUserId would see "0".
        return FacilitateApplication.preferences.getString("uid", "");
    }
    public static void setUid(String uid) {
        FacilitateApplication.preferences.edit().putString("uid", uid).commit();
    }
    //身份认证状态
    public static String getRealnameStatus(){
        // Status defaults to "" while its message in getRealnameStatusMsg defaults to "0", so an
        // unset pair reads back as "" and "0".
        return FacilitateApplication.preferences.getString("realnamestatus", "");
    }
    public static void setRealnameStatus(String realnameStatus){
        FacilitateApplication.preferences.edit().putString("realnamestatus", realnameStatus).commit();
    }
    //身份认证状态信息
    public static String getRealnameStatusMsg(){
        return FacilitateApplication.preferences.getString("realnamestatusmsg", "0");
    }
    public static void setRealnameStatusMsg(String realnameStatusMsg){
        FacilitateApplication.preferences.edit().putString("realnamestatusmsg", realnameStatusMsg).commit();
    }
    //结算账户状态
    public static String getSettleAccountStatus(){
        // Account status defaults to "0" but getSettleTransPassword defaults to "", so unset
        // checks differ between the two.
        return FacilitateApplication.preferences.getString("settleaccountstatus", "0");
    }
    public static void setSettleAccountStatus(String settleAccountStatus){
        FacilitateApplication.preferences.edit().putString("settleaccountstatus", settleAccountStatus).commit();
    }
    //结算账户密码
    public static String getSettleTransPassword(){
        return FacilitateApplication.preferences.getString("settletranspassword", "");
    }
    public static void setSettleTransPassword(String settleTransPassword){
        FacilitateApplication.preferences.edit().putString("settletranspassword", settleTransPassword).commit();
    }
    //TMK密钥
    public static String getTmk(){
        // Read from key tmk; its check value sits under tmkcheckvalue, written by a separate
        // commit through setTmkCheckValue.
        return FacilitateApplication.preferences.getString("tmk","0");
    }
    public static void setTmk(String tmk){
        FacilitateApplication.preferences.edit().putString("tmk",tmk).commit();
    }
    //TMK密钥校验值
    public static String getTmkCheckValue(){
        return FacilitateApplication.preferences.getString("tmkcheckvalue","0");
    }
    public static void setTmkCheckValue(String tmkcheckvalue){
        FacilitateApplication.preferences.edit().putString("tmkcheckvalue",tmkcheckvalue).commit();
    }
    //银行卡数量
    public static String getBankCardCount(){
        // The count is text; the default "0" parses as zero cards, and a stored non-number would
        // fail any parse by the caller.
        return FacilitateApplication.preferences.getString("bankcardcount","0");
    }
    public static void setBankCardCount(String bankcardcount){
        FacilitateApplication.preferences.edit().putString("bankcardcount",bankcardcount).commit();
    }
    //版本更新状态
    public static String getUpdateStatus(){
        return FacilitateApplication.preferences.getString("updatestatus","0");
    }
    public static void setUpdateStatus(String updatestatus){
        FacilitateApplication.preferences.edit().putString("updatestatus",updatestatus).commit();
    }
    //登录用户名
    public static String getLoginUser(){
        // Login user and password both default to "", so an empty string means nothing stored.
        return FacilitateApplication.preferences.getString("loginuser","");
    }
    public static void setLoginUser(String loginuser){
        FacilitateApplication.preferences.edit().putString("loginuser",loginuser).commit();
    }
    //登录密码
    public static String getLoginPassword(){
        return FacilitateApplication.preferences.getString("loginpassword","");
    }
    public static void setLoginPassword(String loginPassword){
        FacilitateApplication.preferences.edit().putString("loginpassword",loginPassword).commit();
    }
    //真实姓名
    public static String getRealName(){
        return FacilitateApplication.preferences.getString("realname","");
    }
    public static void setRealName(String realName){
        FacilitateApplication.preferences.edit().putString("realname",realName).commit();
    }
    //身份证号
    public static String getIdNumber(){
        return FacilitateApplication.preferences.getString("idnumber","");
    }
    public static void setIdNumber(String idNumber){
        FacilitateApplication.preferences.edit().putString("idnumber",idNumber).commit();
    }
    //默认设备
    public static String getDefaultDevice(){
        // Default device defaults to "0" while the default bank card id defaults to "", so each
        // needs its own unset test.
        return FacilitateApplication.preferences.getString("default_device","0");
    }
    public static void setDefaultDevice(String defaultDevice){
        FacilitateApplication.preferences.edit().putString("default_device",defaultDevice).commit();
    }
    //默认储蓄卡ID
    public static String getDefaultBankCardId(){
        // Three related slots exist: default_bank_card_id here, card in getDefaultBankCard and
        // cardname in getBankCardName; each setter writes only its own key.
        return FacilitateApplication.preferences.getString("default_bank_card_id","");
    }
    public static void setDefaultBankCardId(String bindCardID){
        FacilitateApplication.preferences.edit().putString("default_bank_card_id",bindCardID).commit();
    }
    //微信code
    public static String getWxCode(){
        // Key Wx_Code starts with a capital W while the open id uses wx_open_id; both spellings
        // must stay as they are to read stored values.
        return FacilitateApplication.preferences.getString("Wx_Code","");
    }
    public static void setWxCode(String wxCode){
        FacilitateApplication.preferences.edit().putString("Wx_Code",wxCode).commit();
    }
    //微信OpenId
    public static String getWxOpenId(){
        return FacilitateApplication.preferences.getString("wx_open_id","");
    }
    public static void setWxOpenId(String openid){
        FacilitateApplication.preferences.edit().putString("wx_open_id",openid).commit();
    }
    //消息存储
    public static String getMessage(){
        // Read from key message; an unset value reads as "".
        return FacilitateApplication.preferences.getString("message","");
    }
    public static void setMessage(String message){
        FacilitateApplication.preferences.edit().putString("message",message).commit();
    }
    //是否记住密码
    public static int getRememberPasswordType(){
        // Stored as an int under remember with default 0; storing a value of another type under
        // the same key would make getInt throw ClassCastException.
        return FacilitateApplication.preferences.getInt("remember",0);
    }
    public static void setRememberPasswordType(int remember){
        FacilitateApplication.preferences.edit().putInt("remember",remember).commit();
    }
    //保存登录密码
    public static String getRememberPassword(){
        // The key is spelled remeberpasswrod; getter and setter must keep that exact string.
        return FacilitateApplication.preferences.getString("remeberpasswrod","");
    }
    public static void setRememberPassword(String password){
        FacilitateApplication.preferences.edit().putString("remeberpasswrod",password).commit();
    }
    /**
     * Setter placed before its getter; both use key lvl, and an unset value reads as "".
     */
    public static void setLvl(String lvl){
        FacilitateApplication.preferences.edit().putString("lvl",lvl).commit();
    }
    public static String getLvl(){
        return FacilitateApplication.preferences.getString("lvl","");
    }
    //角色
    public static String getRole(){
        return FacilitateApplication.preferences.getString("role","");
    }
    public static void setRole(String role){
        FacilitateApplication.preferences.edit().putString("role",role).commit();
    }
    //代理ID
    public static String getAgencyId(){
        // Read from key agencyId, which is camel case, unlike the underscore keys elsewhere; keys
        // must match exactly.
        return FacilitateApplication.preferences.getString("agencyId","");
    }
    public static void setAgencyId(String id){
        FacilitateApplication.preferences.edit().putString("agencyId",id).commit();
    }
    //ID
    public static String getId(){
        return FacilitateApplication.preferences.getString("Id","");
    }
    public static void setId(String id){
        FacilitateApplication.preferences.edit().putString("Id",id).commit();
    }
    public static String getAliasType(){
        // Stored under the one-letter key T, which is a different key from T0 used by setT0 and
        // getT0, so the two values never overlap.
        return FacilitateApplication.preferences.getString("T","");
    }
    public static void setAliasType(String aliasType){
        FacilitateApplication.preferences.edit().putString("T",aliasType).commit();
    }
    //是否第一次进入
    public static boolean getIsFirstIn(){
        // Defaults to true, so a fresh install or cleared data reads as first entry until
        // setIsFirstIn(false) is committed; the key keeps the spelling isFIrstIn with a capital I.
        return FacilitateApplication.preferences.getBoolean("isFIrstIn",true);
    }
    public static void setIsFirstIn(boolean isFirstIn){
        FacilitateApplication.preferences.edit().putBoolean("isFIrstIn",isFirstIn).commit();
    }
    //存储推广链接
    public static String getPromoteUrl(){
        // The four PROMOTE values (URL, title, content, picture) are separate keys, each written
        // by its own commit, so replacing all four takes four calls.
        return FacilitateApplication.preferences.getString("PROMOTEURL","");
    }
    public static void setPromoteUrl(String  promoteUrl){
        FacilitateApplication.preferences.edit().putString("PROMOTEURL",promoteUrl).commit();
    }
    public static String getPromoteTitle(){
        return FacilitateApplication.preferences.getString("PROMOTETITLE","");
    }
    public static void setPromoteTitle(String promoteTitle){
        FacilitateApplication.preferences.edit().putString("PROMOTETITLE",promoteTitle).commit();
    }
    public static String getPromoteContent(){
        return FacilitateApplication.preferences.getString("PROMOTECONTENT","");
    }
    public static void setPromoteContent(String promoteContent){
        FacilitateApplication.preferences.edit().putString("PROMOTECONTENT",promoteContent).commit();
    }
    public static String getPromotePicture(){
        return FacilitateApplication.preferences.getString("PROMOTEPICTURE","");
    }
    public static void setPromotePicture(String promotePicture){
        FacilitateApplication.preferences.edit().putString("PROMOTEPICTURE",promotePicture).commit();
    }
    //默认储蓄卡
    public static void setDefaultBankCard(String card){
        FacilitateApplication.preferences.edit().putString("card",card).commit();
    }
    public static String getDefaultBankCard(){
        // The key card holds the card text, apart from default_bank_card_id and cardname.
        return FacilitateApplication.preferences.getString("card","");
    }
    //默认储蓄卡名称
    public static void setBankCardName(String card){
        FacilitateApplication.preferences.edit().putString("cardname",card).commit();
    }
    public static String getBankCardName(){
        return FacilitateApplication.preferences.getString("cardname","");
    }
    //实名认证等级
    public static String getRealNameLevel(){
        // Key RealNameLevel, default ""; independent of realnamestatus and Certfication.
        return FacilitateApplication.preferences.getString("RealNameLevel","");
    }
    public static void setRealNameLevel(String realNameLevel){
        FacilitateApplication.preferences.edit().putString("RealNameLevel",realNameLevel).commit();
    }
    //认证状态
    public static String getCertfication(){
        return FacilitateApplication.preferences.getString("Certfication","");
    }
    public static void setCertfication(String certfication){
        FacilitateApplication.preferences.edit().putString("Certfication",certfication).commit();
    }
    //保存时间
    public static long getTime1(){
        // Long value with default 0; time1 and time2 are independent keys, and nothing here
        // relates them.
        return FacilitateApplication.preferences.getLong("time1",0);
    }
    public static void setTime1(long time){
        FacilitateApplication.preferences.edit().putLong("time1",time).commit();
    }
    //保存时间
    public static long getTime2(){
        return FacilitateApplication.preferences.getLong("time2",0);
    }
    public static void setTime2(long time){
        FacilitateApplication.preferences.edit().putLong("time2",time).commit();
    }
    //保存状态
    public static boolean getStatus(){
        // Defaults to true, unlike getFingerState, which defaults to false.
        return FacilitateApplication.preferences.getBoolean("status",true);
    }
    public static void setStatus(boolean status){
        FacilitateApplication.preferences.edit().putBoolean("status",status).commit();
    }
    //保存刷卡面板
    public static void setPanel(String panel){
        FacilitateApplication.preferences.edit().putString("panel", panel).commit();
    }
    public static String getPanel(){
        // Read from key panel; an unset value reads as "".
        return FacilitateApplication.preferences.getString("panel", "");
    }
    //钱包
    public static void setWallet(String wallet){
        FacilitateApplication.preferences.edit().putString("Wallet",wallet).commit();
    }
    public static String getWallet(){
        // Key Wallet is capitalised; a lowercase wallet would be a different entry.
        return FacilitateApplication.preferences.getString("Wallet","");
    }
    //商户名称
    public static void setMerchantName(String name){
        FacilitateApplication.preferences.edit().putString("MerchantName",name).commit();
    }
    public static String getMerchantName(){
        return FacilitateApplication.preferences.getString("MerchantName","");
    }
    //提现额度
    public static void setLinesWithdrawal(String charge){
        FacilitateApplication.preferences.edit().putString("LinesWithdrawal",charge).commit();
    }
    public static String getLinesWithdrawal(){
        // Withdrawal limit defaults to "0" while getT0 defaults to "", so an unset value of each
        // reads differently.
        return FacilitateApplication.preferences.getString("LinesWithdrawal","0");
    }
    /**
     * Writes under key T0, a separate entry from the T key used by setAliasType.
     */
    public static void setT0(String money){
        FacilitateApplication.preferences.edit().putString("T0",money).commit();
    }
    public static String getT0(){
        return FacilitateApplication.preferences.getString("T0","");
    }

}
