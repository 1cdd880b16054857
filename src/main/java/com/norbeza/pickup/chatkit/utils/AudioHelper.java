package com.norbeza.pickup.chatkit.utils;

import android.media.MediaPlayer;

import com.blankj.utilcode.util.LogUtils;

/**
 * 语音播放: one player for the whole chat; playing another voice stops the current one.
 */
public class AudioHelper {
    private static final AudioHelper INSTANCE = new AudioHelper();
    private MediaPlayer mediaPlayer;
    private String playingPath;

    public static AudioHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Plays a local file or an address; tapping the voice that is playing stops it.
     */
    public void play(String path) {
        boolean same = path != null && path.equals(playingPath);
        stopPlayer();
        if (same || path == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        playingPath = path;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayer();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtils.v("播放失败：" + e);
            stopPlayer();
        }
    }

    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPath = null;
    }
}
