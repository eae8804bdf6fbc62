// Stand-in for the app server's protobuf message (net.ihago.room.api.rrec), which is not served: middleware info
// by cid; a cid the server does not know has no entry.
package net.ihago.room.api.rrec;

import java.util.Map;

public final class GetLiveRoomMiddleInfosRes {
    public final Map<String, String> infos;

    public GetLiveRoomMiddleInfosRes(Map<String, String> infos) {
        this.infos = infos;
    }
}
