/*
 * Contract for a POS card reader: open the device, load the main and work keys, start a card read
 * for an amount, and send the PIN for encryption.
 */
package com.calrotia.facilitate.service.pos;

import android.content.Intent;

/**
 *
 * 支付刷卡、密钥写入
 */
public interface PayCard {
    //打开POS驱动
    public void openDevice(Object amount);
    //写入主密钥
    public void writeMainKey(String mainKey);
    //写入工作密钥
    public void writeWorkKey(String workKey);
    //POS获取交易
    public void posCard(String amount);
    //写入pinKey pin加密
    public void Pin( String pinKey);

    public void onActivityResult(int requestCode, int resultCode, Intent intent);

}
