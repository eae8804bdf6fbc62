// Stand-in for the app server's protobuf message (net.ihago.room.api.rrec), which is not served: asks for the
// middleware info (CDN lines, see ATHVideoUtils) of some live rooms.
package net.ihago.room.api.rrec;

import java.util.ArrayList;
import java.util.List;

public final class GetLiveRoomMiddleInfosReq {
    public final List<String> cids;

    private GetLiveRoomMiddleInfosReq(List<String> cids) {
        this.cids = cids;
    }

    public static final class Builder {
        private List<String> cids = new ArrayList<>();

        public Builder cids(List<String> cids) {
            this.cids = cids;
            return this;
        }

        public GetLiveRoomMiddleInfosReq build() {
            return new GetLiveRoomMiddleInfosReq(new ArrayList<>(cids));
        }
    }
}
