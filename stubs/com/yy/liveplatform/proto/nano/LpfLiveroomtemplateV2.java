// Stand-in for the live platform's protobuf messages (com.yy.liveplatform.proto.nano), which are not served:
// the stream info of one connected mic, as the watch component's getMicInfos gives it.
package com.yy.liveplatform.proto.nano;

public final class LpfLiveroomtemplateV2 {
    public static final class LiveInterconnectStreamInfo {
        public long uid;
        public String cid;

        public LiveInterconnectStreamInfo(long uid, String cid) {
            this.uid = uid;
            this.cid = cid;
        }
    }
}
