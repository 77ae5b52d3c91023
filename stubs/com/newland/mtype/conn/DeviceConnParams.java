// Stand-in for the Newland ME11 audio reader SDK (mtype): how a reader is connected.
package com.newland.mtype.conn;

public interface DeviceConnParams {
}
