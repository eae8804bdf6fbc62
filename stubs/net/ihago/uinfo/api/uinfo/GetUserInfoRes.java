// Stand-in for the app server's protobuf message (net.ihago.uinfo), which is not served: avatar by uid.
package net.ihago.uinfo.api.uinfo;

import java.util.Map;

public final class GetUserInfoRes {
    public final Map<Long, String> avatars;

    public GetUserInfoRes(Map<Long, String> avatars) {
        this.avatars = avatars;
    }
}
