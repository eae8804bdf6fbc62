// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: receives the extra info another member sends with its media.
package com.thunder.livesdk;

import java.nio.ByteBuffer;

public interface IThunderMediaExtraInfoCallback {
    void onRecvMediaExtraInfo(String uid, ByteBuffer data, int dataLen);
}
