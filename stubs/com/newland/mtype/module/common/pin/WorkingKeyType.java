// Stand-in for the Newland ME11 audio reader SDK (mtype): working key kinds.
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType {
    PININPUT, DATAENCRYPT, MAC
}
