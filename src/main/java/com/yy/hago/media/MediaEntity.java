package com.yy.hago.media;

/** Extra information sent along with the media stream: a business code and its payload. */
public class MediaEntity {
    private final int bizCode;
    private final byte[] payload;

    public MediaEntity(int bizCode, byte[] payload) {
        this.bizCode = bizCode;
        this.payload = payload;
    }

    public int getBizCode() {
        return bizCode;
    }

    public byte[] getPayload() {
        // Returns the array itself; a caller's changes show in this entity.
        return payload;
    }
}
