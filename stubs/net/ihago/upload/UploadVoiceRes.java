// Stand-in for the app server's protobuf message (net.ihago.upload), which is not served: where the uploaded clip is.
package net.ihago.upload;

public final class UploadVoiceRes {
    public final String url;

    public UploadVoiceRes(String url) {
        this.url = url;
    }
}
