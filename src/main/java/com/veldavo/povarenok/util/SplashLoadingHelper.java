/*
 * Runs the splash loading sequence: five server requests, one at a time, while status messages and
 * looping background music play. Each request posts messages into queueMsg. A 500 ms timer
 * animates trailing dots and shows the next message once minTimeMsgShow has passed. Progress
 * averages the finished requests and the shown messages. When the requests are done and the
 * message queue is empty, the helper stops the timer and music, records the load time, reports
 * success and clears the singleton, so the next getInstance builds a fresh helper.
 */
package com.veldavo.povarenok.util;

import android.media.MediaPlayer;
import android.os.Handler;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.RequestTask;
import com.veldavo.povarenok.listener.OnRequestQueueListener;
import com.veldavo.povarenok.listener.OnSplashEventsListener;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashLoadingHelper {
    /**
     * Minimum gap between two shown messages; prepareQueue lowers it from 2000 to 1000 ms.
     */
    private long minTimeMsgShow = 2000;
    private static volatile SplashLoadingHelper _instance;
    private OnSplashEventsListener listener;
    private String strTmp = "";
    /**
     * Cycles 0, 1, 2, and generateString appends one more dot than this value, so 1 to 3 dots.
     */
    private int dotCount = 1;
    private int taskCount = 0;
    private long lastUpdateTime = 0;

    private boolean isLoadingEnd = false;
    private boolean isStart = false;
    private boolean isTimerStart = false;

    private LinkedList<RequestTask> queue = new LinkedList<RequestTask>();
    private LinkedList<String> queueMsg = new LinkedList<String>();

    private OnRequestQueueListener onUpdateMsgListener = new OnRequestQueueListener() {
        @Override
        public void onUpdateMsg(String msg) {
            // Locks the same monitor as the synchronized updateMsg, since messages arrive from
            // request callbacks while the timer thread drains them.
            synchronized (SplashLoadingHelper.this) {
                queueMsg.add(msg);
            }
            updateMsg();
        }

        @Override
        public void onSuccess(RequestTask requestTask) {
            // The finished task leaves the queue only here, so the next request starts after the
            // previous one succeeds.
            queue.remove(requestTask);
            nextRequest();
            updateProgress();
        }

        @Override
        public void onFailed() {
            if (listener != null) {
                listener.onFail();
            }
        }
    };
    private MediaPlayer mp;
    private Timer timer;

    public SplashLoadingHelper() {
        mp = MediaPlayer.create(Application.getContext(),  R.raw.acoustic_guitar);
        mp.setLooping(true);
        timer = new Timer();
    }

    /**
     * The isStart flag makes this run once per instance.
     */
    public void prepareQueue() {
        if (!isStart) {
            isStart = true;
            minTimeMsgShow = 1000;
            fillQueue();
        }
    }

    private void fillQueue() {
        queue.add(new RequestTask(R.string.loading_cookbook, onUpdateMsgListener, "get-kk-rubrics"));
        queue.add(new RequestTask(R.string.loading_categories, onUpdateMsgListener, "categories"));
        queue.add(new RequestTask(R.string.loading_dishes, onUpdateMsgListener, "dishes"));
        queue.add(new RequestTask(R.string.loading_destinations, onUpdateMsgListener, "destinations"));
        queue.add(new RequestTask(R.string.loading_kitchens, onUpdateMsgListener, "kitchens"));

        // Fixed at 5 here and used as the progress denominator.
        taskCount = queue.size();
        // Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
        // as the main thread. The first request starts one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextRequest();
            }
        }, 1000);
    }

    /**
     * Does nothing until more than minTimeMsgShow has passed since the last message. It then shows
     * the next message, or finishes if none is waiting and loading has ended.
     */
    private synchronized void updateMsg() {
        if (System.currentTimeMillis() - lastUpdateTime > minTimeMsgShow) {
            if (queueMsg.size() > 0) {
                lastUpdateTime = System.currentTimeMillis();
                strTmp = queueMsg.removeFirst();
                if (listener != null) {
                    listener.onMsgChange(generateString());
                }
                updateProgress();
            } else if (isLoadingEnd) {
                stopAll();
                Data.setLastSplashLoadTime();
                if (listener != null) {
                    listener.onSuccess();
                }
                _instance = null;
            }
        }
    }

    /**
     * Runs on the Timer thread every 500 ms. It advances the dots and then gives updateMsg a
     * chance to show the next message or finish.
     */
    private void updateTime() {
        if (dotCount < 2) {
            dotCount++;
        } else {
            dotCount = 0;
        }
        if (listener != null) {
            listener.onMsgChange(generateString());
        }
        updateMsg();
    }

    public void startTimer() {
        if (!isTimerStart) {
            isTimerStart = true;
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateTime();
                }
            }, 0L, 500);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is replaced. The player is released after
     * stopping and must not be used afterwards.
     */
    public void stopAll() {
        timer.cancel();
        timer = new Timer();
        playOrStop(false);
        mp.release();
    }

    private void updateProgress() {
        float fTaskCount = (float) taskCount;
        float fQueueSize = (float) queue.size();
        float fMsgSize = (float) queueMsg.size();
        // Example: 5 tasks, 2 still queued and 1 message waiting gives ((3/5)+(4/5))*100/2 = 70.
        // With taskCount 0 the result is NaN, which the int cast turns into 0.
        float loadingProgress = (((fTaskCount - fQueueSize) / fTaskCount) + ((fTaskCount - fMsgSize) / fTaskCount)) * 100 / 2;
        if (listener != null) {
            listener.onProgressChange((int) loadingProgress, true);
        }
    }

    /**
     * An empty queue only sets the end flag. Success is reported by updateMsg once the remaining
     * messages have been shown.
     */
    public void nextRequest() {
        if (queue.size() == 0) {
            isLoadingEnd = true;
        } else {
            queue.getFirst().start();
        }
    }

    private String generateString() {
        StringBuilder sb = new StringBuilder(strTmp);
        for (int i = 0; i <= dotCount; i++) {
            sb.append(".");
        }
        return sb.toString();
    }

    public OnSplashEventsListener getListener() {
        return listener;
    }

    /**
     * Pushes the current message and progress to the new listener right away.
     */
    public void setListener(OnSplashEventsListener listener) {
        this.listener = listener;
        updateMsg();
        updateProgress();
    }

    /**
     * play applies the current mute setting as the volume, so calling it updates the volume
     * whether or not the player is running.
     */
    public void mute() {
        play();
    }

    public void playOrStop(boolean isPlay) {
        if (isPlay) {
            play();
        } else {
            stop();
        }
    }

    private void play() {
        if (!mp.isPlaying())
            mp.start();
        // The volume is 0 on both channels when mute is on and 1 otherwise.
        mp.setVolume(Data.isMuteOn() ? 0.f : 1.f, Data.isMuteOn() ? 0.f : 1.f);

    }

    public void stop() {
        if (mp.isPlaying()) {
            mp.stop();
        }
    }

    /**
     * Double-checked locking on the volatile field. updateMsg sets the field back to null when
     * loading finishes.
     */
    public static SplashLoadingHelper getInstance() {
        SplashLoadingHelper localInstance = _instance;
        if (localInstance == null) {
            synchronized (SplashLoadingHelper.class) {
                localInstance = _instance;
                if (localInstance == null) {
                    _instance = localInstance = new SplashLoadingHelper();
                }
            }
        }
        return localInstance;
    }
}
