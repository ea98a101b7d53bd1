/*
 * Streams a remote audio URL through one MediaPlayer and reports the position to a listener in
 * tenths of a second. A main-thread poll takes the position every 200 ms. Playback ends by stop()
 * or by completion, and both release the MediaPlayer and set released. After that every public
 * method returns without acting, so a new Player is needed to play again.
 */
package com.dratevio.jietiwuyou.mp3;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.dratevio.jietiwuyou.unti.PLOG;

/**
 * 播放网络语音。进度以 100 毫秒为单位回报（与 getDuration() / 100 对应）。
 */
public class Player implements MediaPlayer.OnCompletionListener {

    public interface OnListenerMediaPlayer {
        /**
         * i is the position in ms divided by 100: at 12,345 ms it is 123.
         */
        void onProgress(int i);

        void onCompletion();
    }

    public MediaPlayer mediaPlayer;
    private final OnListenerMediaPlayer listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once paused, finished or released; playUrl and nothing
            // else posts it again.
            if (!released && mediaPlayer.isPlaying()) {
                listener.onProgress(mediaPlayer.getCurrentPosition() / 100);
                // Polls every 200 ms, so successive reports usually advance by about 2.
                handler.postDelayed(this, 200);
            }
        }
    };

    public Player(OnListenerMediaPlayer listener) {
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * 准备好（同步）后开始播放
     */
    public void playUrl(String url) {
        if (released) {
            return;
        }
        // Removed first so that a second playUrl does not leave two polling loops running.
        handler.removeCallbacks(progress);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepare() is synchronous and blocks the calling thread, the main thread included,
            // until the stream is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            handler.post(progress);
        } catch (Exception e) {
            // 地址无效或网络错误
            PLOG.kLog().e("播放失败 " + e);
        }
    }

    public void pause() {
        if (released) {
            return;
        }
        handler.removeCallbacks(progress);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (released) {
            return;
        }
        handler.removeCallbacks(progress);
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // 还没有准备好
        }
        mediaPlayer.release();
        released = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progress);
        // Reports the full duration first, so the listener's last progress is the end before
        // onCompletion.
        listener.onProgress(mp.getDuration() / 100);
        listener.onCompletion();
        // 播完就释放，之后要播放需新建 Player
        mp.release();
        released = true;
    }
}
