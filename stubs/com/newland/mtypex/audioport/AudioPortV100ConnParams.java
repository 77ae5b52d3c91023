// Stand-in for the Newland ME11 audio reader SDK (mtype) (mtypex): connection through the audio jack.
package com.newland.mtypex.audioport;

import com.newland.mtype.conn.DeviceConnParams;

public class AudioPortV100ConnParams implements DeviceConnParams {
}
