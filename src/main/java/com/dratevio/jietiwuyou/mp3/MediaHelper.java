/*
 * Records microphone audio into a temporary AMR-NB file and counts whole seconds with a
 * main-thread Handler tick, which reports to a listener and ends the recording at the limit. start
 * either opens a new recorder or resumes a paused one, pause stops the tick, and stop finishes the
 * recorder and hands over the file. The recorder, file, counter and running flag are shared by
 * these calls and the tick. Once stop returns the file, the caller owns it.
 */
package com.dratevio.jietiwuyou.mp3;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dratevio.jietiwuyou.unti.PLOG;

import java.io.File;
import java.io.IOException;

/**
 * 录音（amr），每秒回报已录的秒数，最多录 maxSeconds 秒
 */
public class MediaHelper {

    /**
     * Called on the main thread once per counted second, with the running total.
     */
    public interface ChangeTimeListener {
        /**
         * @param seconds 已录的秒数
         */
        void start(long seconds);
    }

    /**
     * The limit in seconds: with 60, the 60th tick reports 60 and then stops the recorder.
     */
    private final int maxSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long seconds;
    private boolean running;
    private ChangeTimeListener listener;

    /**
     * Runs only while recording; pause removes it, so paused time is not counted.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (listener != null) {
                listener.start(seconds);
            }
            // The recorder stops here but the file is kept, so a later stop() still returns it.
            if (seconds >= maxSeconds) {
                // 到了最长时间就停止录音，文件留给 stop() 返回
                finishRecorder();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MediaHelper(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    /**
     * 开始录音；暂停后再调用则继续录
     */
    public void start(ChangeTimeListener changeTimeListener) {
        listener = changeTimeListener;
        // An existing recorder means resume; calling start while already running only replaces the
        // listener.
        if (recorder != null) {
            if (!running) {
                // Below API 24 there is no pause or resume, so the recorder kept recording through
                // the pause and only the counter restarts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        recorder.resume();
                    } catch (RuntimeException e) {
                        PLOG.kLog().e("继续录音失败 " + e);
                    }
                }
                running = true;
                // Posted a full second ahead, so a partial second before the pause is dropped:
                // paused at 2.5 s, the next report after resuming is 3.
                handler.postDelayed(tick, 1000);
            }
            return;
        }
        // A file not yet taken by stop(), such as one finished by the limit, is deleted before the
        // new recording starts.
        deleteFile();
        seconds = 0;
        try {
            file = File.createTempFile("record_", ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            PLOG.kLog().e("录音失败 " + e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            deleteFile();
            return;
        }
        running = true;
        handler.postDelayed(tick, 1000);
    }

    /**
     * 暂停录音
     */
    public void pause() {
        // Does nothing when there is no recorder or it is already paused.
        if (recorder == null || !running) {
            return;
        }
        handler.removeCallbacks(tick);
        running = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                recorder.pause();
            } catch (RuntimeException e) {
                PLOG.kLog().e("暂停录音失败 " + e);
            }
        }
    }

    /**
     * 停止录音
     *
     * @return 录好的文件，没有录音时为 null
     */
    public File stop() {
        // Works whether recording, paused or already stopped by the limit.
        finishRecorder();
        File recorded = file;
        // Cleared so the file is handed over once; a second stop() returns null.
        file = null;
        seconds = 0;
        return recorded;
    }

    private void finishRecorder() {
        handler.removeCallbacks(tick);
        running = false;
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws when no valid data was recorded; the file is then deleted
            // and stop() returns null.
            recorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有有效数据
            PLOG.kLog().e("停止录音失败 " + e);
            deleteFile();
        }
        recorder.release();
        recorder = null;
    }

    /**
     * The result of delete() is ignored; the reference is dropped either way.
     */
    private void deleteFile() {
        if (file != null) {
            file.delete();
            file = null;
        }
    }
}
