// Stand-in for the audio engine SDK's codec helper (com.yy.audioengine), which is not served: PCM to AAC
// through Android's own MediaCodec encoder, as ADTS frames; empty when no encoder is available.
package com.yy.audioengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class AudioUtils {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public static byte[] transPCM2AAC(byte[] pcm, int sampleRate, int channel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (pcm == null || pcm.length == 0) return out.toByteArray();
        int rateIndex = 4;
        for (int i = 0; i < RATES.length; i++) if (RATES[i] == sampleRate) rateIndex = i;
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channel);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int pos = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(in);
                        int n = Math.min(buf.remaining(), pcm.length - pos);
                        buf.put(pcm, pos, n);
                        pos += n;
                        inputDone = pos >= pcm.length;
                        codec.queueInputBuffer(in, 0, n, 0, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int o = codec.dequeueOutputBuffer(info, 10000);
                if (o < 0) continue;
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    int len = info.size + 7;
                    out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (rateIndex << 2) | (channel >> 2)),
                            (byte) (((channel & 3) << 6) | (len >> 11)), (byte) ((len >> 3) & 0xFF), (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC}, 0, 7);
                    byte[] frame = new byte[info.size];
                    ByteBuffer ob = codec.getOutputBuffer(o);
                    ob.position(info.offset);
                    ob.get(frame);
                    out.write(frame, 0, frame.length);
                }
                codec.releaseOutputBuffer(o, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        } catch (Exception e) {
            Log.e("AudioUtils", "no AAC encoder: " + e);
        } finally {
            if (codec != null) codec.release();
        }
        return out.toByteArray();
    }
}
