/*
 * Measures received-traffic speed and reports it as a formatted string through an Android Handler.
 * Each start call builds a SpeedTimerTask with the shared NetSpeed instance, the Handler and the
 * message code. A java.util.Timer then runs the task on its own thread, and the task asks NetSpeed
 * for the current rate and posts it as the Message obj. NetSpeed keeps the previous byte count and
 * timestamp between calls, so each reading is the average since the one before it. Setters must be
 * called before a start method, because the task copies the message code when it is built.
 */
package com.lanbetra.gamebooster_plug_in.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 *     desc   : 计算app网速的工具类
 * </pre>
 */

public class NetSpeedUtil {
    /**
     * Sentinel meaning that no message code was set; SpeedTimerTask then posts
     * NET_SPEED_TIMER_DEFAULT instead.
     */
    private static final int ERROR_CODE = -101011010;
    public static final int NET_SPEED_TIMER_DEFAULT = 101010;
    /**
     * Delay and period in milliseconds, used only by startSpeedTimer.
     */
    private long defaultDelay = 1000;
    private long defaultPeriod = 1000;
    private int mMsgWhat = ERROR_CODE;
    private SpeedTimerTask mSpeedTimerTask;
    private Handler mHandler;
    /**
     * Shared by every task this object starts, so each task continues from the same last reading.
     */
    private NetSpeed mNetSpeed = new NetSpeed();


    public NetSpeedUtil(Handler handler) {
        mHandler = handler;
    }

    public NetSpeedUtil setDelayTime(long delayTime) {
        defaultDelay = delayTime;
        return this;
    }

    public NetSpeedUtil setPeriodTime(long periodTime) {
        defaultPeriod = periodTime;
        return this;
    }

    public NetSpeedUtil setHanderWhat(int handlerWhat) {
        mMsgWhat = handlerWhat;
        return this;
    }

    /**
     * Posts a single reading after a fixed 1000 ms and ignores the configured delay and period.
     */
    public void getGameBoostNetworkSpeed(Context mcontext) {
        Timer mTimer = new Timer();
        mSpeedTimerTask = new SpeedTimerTask(mcontext, mNetSpeed, mHandler, mMsgWhat);
        mTimer.schedule(mSpeedTimerTask, 1000);
    }

    public void startSpeedTimer(Context mcontext) {
        Timer mTimer = new Timer();
        mSpeedTimerTask = new SpeedTimerTask(mcontext, mNetSpeed, mHandler, mMsgWhat);
        // Each call makes a new Timer and replaces mSpeedTimerTask, so stopSpeedTimer cancels only
        // the task from the latest start call.
        mTimer.schedule(mSpeedTimerTask, defaultDelay, defaultPeriod);
    }

    public void stopSpeedTimer() {
        if (mSpeedTimerTask != null) {
            mSpeedTimerTask.cancel();
        }
    }

    public class NetSpeed {
        private long lastTotalRxBytes = 0;
        private long lastTimeStamp = 0;

        /**
         * Returns the average rate since the previous call, derived from the byte counter, rounded
         * half-up to two decimals when shown in the larger units.
         */
        public String getNetSpeed(int uid) {
            String netSpeed = " 0b/s";
            try {
                long nowTotalRxBytes = getTotalRxBytes(uid);
                long nowTimeStamp = System.currentTimeMillis();
                long calculationTime = (nowTimeStamp - lastTimeStamp);
                // Zero or negative elapsed time, such as two calls in the same millisecond,
                // returns the zero text and leaves the stored reading unchanged.
                if (calculationTime <= 0) {
                    return " 0b/s";
                }
                // Example: 3072 bytes over 2000 ms gives 3072 * 1000 / 2000 = 1536.
                long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / calculationTime);
                lastTimeStamp = nowTimeStamp;
                lastTotalRxBytes = nowTotalRxBytes;
                // Example: 2621440 divides by 1048576 to 2.50 and prints as 2.5Mb/s because the
                // double drops the trailing zero; 1536 gives 1.5Kb/s; anything below 1024 prints
                // raw, e.g. 512 b/s.
                if (speed >= 1024 * 1024) {
                    BigDecimal big1 = new BigDecimal(Long.toString(speed));
                    BigDecimal big2 = new BigDecimal("1048576");
                    int scale = 2;
                    int roundingMode = BigDecimal.ROUND_HALF_UP;
                    double doubleValue = big1.divide(big2, scale, roundingMode).doubleValue();
                    /**
                     * 保留两位小数
                     */
                    netSpeed = doubleValue + "Mb/s";
                } else if (speed >= 1024 && speed < 1024 * 1024) {
                    BigDecimal big1 = new BigDecimal(Long.toString(speed));
                    BigDecimal big2 = new BigDecimal("1024");
                    int scale = 2;
                    int roundingMode = BigDecimal.ROUND_HALF_UP;
                    double doubleValue = big1.divide(big2, scale, roundingMode).doubleValue();
                    netSpeed = doubleValue + "Kb/s";
                } else {
                    netSpeed = speed + " b/s";
                }
            } catch (Exception e) {
            }
            // An exception inside the try block is swallowed, and the initial zero text is
            // returned.
            return netSpeed;
        }

        public long getTotalRxBytes(int uid) {
            // Returns 0 when the per-uid counter is unsupported; otherwise it returns the
            // device-wide received total, not the uid's own count.
            return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes());
        }
    }

    private static class SpeedTimerTask extends TimerTask {
        private NetSpeed mNetSpeed;
        private Handler mHandler;
        private Context mContext;
        private int mMsgWhat;

        public SpeedTimerTask(Context context, NetSpeed netSpeed, Handler handler, int msgWhat) {
            mContext = context;
            mHandler = handler;
            mNetSpeed = netSpeed;
            mMsgWhat = msgWhat;
        }

        @Override
        public void run() {
            if (mNetSpeed == null || mHandler == null) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            if (mMsgWhat != ERROR_CODE) {
                msg.what = mMsgWhat;
            } else {
                msg.what = NET_SPEED_TIMER_DEFAULT;
            }
            // This runs on the Timer thread, and the Handler delivers the String on its own
            // looper's thread; the uid comes from the context's own application info.
            msg.obj = mNetSpeed.getNetSpeed(mContext.getApplicationInfo().uid);
            mHandler.sendMessage(msg);
        }
    }


}
