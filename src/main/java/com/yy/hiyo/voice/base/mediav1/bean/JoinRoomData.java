package com.yy.hiyo.voice.base.mediav1.bean;

/** A sub-room to join for game voice: its cid and join token. */
public class JoinRoomData {
    private final String cid;
    private final String token;

    public JoinRoomData(String cid, String token) {
        this.cid = cid;
        this.token = token;
    }

    public String getCid() {
        return cid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // The token is left out, so logging this object never prints it.
        return "JoinRoomData(cid:" + cid + ")";
    }
}
