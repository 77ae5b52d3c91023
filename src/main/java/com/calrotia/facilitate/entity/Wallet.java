/*
 * Holds a wallet's amounts and status as a plain mutable bean: each value is a String field whose
 * getter and setter store and return it unchanged, with no parsing, arithmetic or checks. Because
 * it implements Serializable and every field is a String, whole instances can pass through Java
 * serialization.
 */
package com.calrotia.facilitate.entity;

import java.io.Serializable;

/**
 * Fields stay null until a setter runs. No member relates one field to another, so any relation
 * between the balance fields must be kept by the code that fills them.
 */
public class Wallet implements Serializable{
    /**
     * Amounts are kept as text, so callers must parse them before any sum or comparison. A null or
     * non-numeric value is stored exactly as given.
     */
    private String paymentAmt;
    private String joinInFenRun;
    private String JDZFconsumption;

    private String balance;
    private String freezeBalance;//冻结余额
    /**
     * Pairs with freezeHalveBalance the way balance pairs with freezeBalance. Nothing in this
     * class moves an amount from one field of a pair to the other.
     */
    private String halveBalance;
    private String freezeHalveBalance;
    private String totalHalveBalance;//累积半值余额
    private String upgradeFenRun;//升级分润
    private String distributionFenRun;//分销提成

    /**
     * Returns a field declared below this method, which Java allows for instance fields used
     * inside methods.
     */
    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    private String totalBalance; //累积账户余额
    private String accountStatus; // 账户状态

    /**
     * Bean introspection keeps this property name as WXconsumption and does not lower-case it,
     * because its first two letters are both upper case. By the same rule, getPaymentAmt maps to
     * the property paymentAmt.
     */
    public String getWXconsumption() {
        return WXconsumption;
    }

    public void setWXconsumption(String WXconsumption) {
        this.WXconsumption = WXconsumption;
    }

    public String getZFBconsumption() {
        return ZFBconsumption;
    }

    public void setZFBconsumption(String ZFBconsumption) {
        this.ZFBconsumption = ZFBconsumption;
    }

    public String getKJZFconsumption() {
        return KJZFconsumption;
    }

    public void setKJZFconsumption(String KJZFconsumption) {
        this.KJZFconsumption = KJZFconsumption;
    }

    public String getFRTXwithdrawalCumulative() {
        return FRTXwithdrawalCumulative;
    }

    public void setFRTXwithdrawalCumulative(String FRTXwithdrawalCumulative) {
        this.FRTXwithdrawalCumulative = FRTXwithdrawalCumulative;
    }

    public String getXFTXwithdrawalCumulative() {
        return XFTXwithdrawalCumulative;
    }

    public void setXFTXwithdrawalCumulative(String XFTXwithdrawalCumulative) {
        this.XFTXwithdrawalCumulative = XFTXwithdrawalCumulative;
    }

    private String WXconsumption; // 	微信消费累积
    private String ZFBconsumption; // 支付宝消费累积
    private String KJZFconsumption; // 	快捷支付消费累积
    private String FRTXwithdrawalCumulative;		//  复融通提现累积金额
    private String XFTXwithdrawalCumulative;	//  信付通提现累积金额

    public String getPaymentAmt() {
        return paymentAmt;
    }

    public void setPaymentAmt(String paymentAmt) {
        this.paymentAmt = paymentAmt;
    }

    public String getJoinInFenRun() {
        return joinInFenRun;
    }

    public void setJoinInFenRun(String joinInFenRun) {
        this.joinInFenRun = joinInFenRun;
    }

    public String getJDZFconsumption() {
        return JDZFconsumption;
    }

    public void setJDZFconsumption(String JDZFconsumption) {
        this.JDZFconsumption = JDZFconsumption;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getFreezeBalance() {
        return freezeBalance;
    }

    public void setFreezeBalance(String freezeBalance) {
        this.freezeBalance = freezeBalance;
    }

    public String getHalveBalance() {
        return halveBalance;
    }

    public void setHalveBalance(String halveBalance) {
        this.halveBalance = halveBalance;
    }

    public String getFreezeHalveBalance() {
        return freezeHalveBalance;
    }

    public void setFreezeHalveBalance(String freezeHalveBalance) {
        this.freezeHalveBalance = freezeHalveBalance;
    }

    public String getTotalHalveBalance() {
        return totalHalveBalance;
    }

    public void setTotalHalveBalance(String totalHalveBalance) {
        this.totalHalveBalance = totalHalveBalance;
    }

    public String getUpgradeFenRun() {
        return upgradeFenRun;
    }
    public void setUpgradeFenRun(String upgradeFenRun) {
        this.upgradeFenRun = upgradeFenRun;
    }
    public String getDistributionFenRun() {
        return distributionFenRun;
    }

    public void setDistributionFenRun(String distributionFenRun) {
        this.distributionFenRun = distributionFenRun;
    }
    /**
     * Any String is accepted here; no set of allowed status values is enforced.
     */
    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }
}
