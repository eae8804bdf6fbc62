// Stand-in for the Thunder RTC engine SDK (com.thunder.livesdk), which is not served: the engine's audio file
// player (music mixed into the room), playing the file through Android's MediaPlayer.
package com.thunder.livesdk;

import android.media.MediaPlayer;
import android.util.Log;

public class ThunderAudioFilePlayer {
    private MediaPlayer player;
    /** Whether the music is mixed into the published audio. */
    public boolean publish;

    public void enablePublish(boolean enable) {
        publish = enable;
    }

    public void open(String path) {
        stop();
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(path);
            p.prepare();
            player = p;
        } catch (Exception e) {
            Log.e("ThunderAudioFilePlayer", "cannot open " + path + ": " + e);
            p.release();
        }
    }

    public void play() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void resume() {
        play();
    }

    public void stop() {
        if (player == null) return;
        player.stop();
        player.release();
        player = null;
    }

    /** volume: 0..100. */
    public void setPlayVolume(int volume) {
        if (player != null) player.setVolume(volume / 100f, volume / 100f);
    }

    public long getCurrentPlayTimeMS() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getTotalPlayTimeMS() {
        return player == null ? 0 : player.getDuration();
    }
}
