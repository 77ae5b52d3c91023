package com.calrotia.facilitate.entity;

/**
 * 设备信息（登录、注册、唤醒的返回内容）
 */
public class DeviceInfo {
}
