package com.welmebex.mp.lib.domain;

import java.io.Serializable;

/**
 * 语音支付的消息数据
 */
public class MessageBean implements Serializable {

}
