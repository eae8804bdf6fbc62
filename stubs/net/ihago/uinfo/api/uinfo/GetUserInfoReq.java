// Stand-in for the app server's protobuf message (net.ihago.uinfo), which is not served: asks for users' profiles.
// The stand-in server answers it through a handler registered with RemoteSide.onRequest.
package net.ihago.uinfo.api.uinfo;

import java.util.ArrayList;
import java.util.List;

public final class GetUserInfoReq {
    public final List<Long> uids;

    private GetUserInfoReq(List<Long> uids) {
        this.uids = uids;
    }

    public static final class Builder {
        private List<Long> uids = new ArrayList<>();

        public Builder uids(List<Long> uids) {
            this.uids = uids;
            return this;
        }

        public GetUserInfoReq build() {
            return new GetUserInfoReq(new ArrayList<>(uids));
        }
    }
}
