// Stand-in for the Tencent WeChat SDK's command types (com.tencent.mm.sdk.ConstantsAPI).
package com.tencent.mm.sdk;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
