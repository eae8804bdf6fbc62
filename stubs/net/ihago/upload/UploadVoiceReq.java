// Stand-in for the app server's protobuf message (net.ihago.upload), which is not served: uploads a recorded voice
// clip of a business (biz). The stand-in server answers it through a handler registered with RemoteSide.onRequest.
package net.ihago.upload;

public final class UploadVoiceReq {
    public final String biz;
    public final byte[] data;

    private UploadVoiceReq(String biz, byte[] data) {
        this.biz = biz;
        this.data = data;
    }

    public static final class Builder {
        private String biz = "";
        private byte[] data = new byte[0];

        public Builder biz(String biz) {
            this.biz = biz;
            return this;
        }

        public Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        public UploadVoiceReq build() {
            return new UploadVoiceReq(biz, data);
        }
    }
}
