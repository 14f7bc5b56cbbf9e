/*
 * Reports memory sizes in bytes from two sources. The system activity service supplies free memory
 * and per-process PSS and dirty figures, which arrive in kilobytes and are multiplied by 1024.
 * Files under /proc supply the device total, read from meminfo in kilobytes, and per-process
 * resident and virtual size, read from statm in pages counted as 4096 bytes. Failures are reported
 * differently from method to method. getTotalRam gives -1, getProcessRam gives 0 and the statm
 * readers give -4096. The last three methods catch nothing, so a bad pid or service error reaches
 * the caller.
 */
package com.lanbetra.gamebooster_plug_in.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;

import util.ReleaseUtil;

public class RamUtil {
    private static final String TAG = RamUtil.class.getSimpleName();

    /* 取得可用内存==================================================================================*/
    /**
     * 取得可用内存
     *
     * @param context
     * @return 以byte为单位
     */
    public static long getFreeRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // abs guards the sign of availMem, so a negative reading is returned as a positive size.
        return Math.abs(mi.availMem);
    }
    /* 取得可用内存结束==============================================================================*/

    /* 取得总内存==================================================================================*/
    /**
     * 读取/proc/meminfo 取得total memory总内存
     *
     * @return 以byte为单位, 失败时为-1
     */
    public static long getTotalRam() {
        FileReader fr = null;
        BufferedReader br = null;
        // On failure the catch returns this -1 directly, skipping the ×1024 at the end, so callers
        // see -1 rather than -1024.
        long result = -1;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr);
            // Total memory will be the first line of /proc/meminfo
            String line = br.readLine().replaceAll("\\s+", "").replaceAll("[a-zA-Z]", "").replaceAll(":", "");
            result = Long.parseLong(line);
            result = Math.abs(result);
        } catch (Throwable e) {
            return result;
        } finally {
            ReleaseUtil.release(fr);
            ReleaseUtil.release(br);
        }
        return result * 1024;
    }
    /* 取得总内存结束==================================================================================*/

    /**
     * 获取某进程的内存信息
     *
     * @param pid 进程id
     */
    public static long getProcessRam(Context context, int pid) {
        ActivityManager am = null;
        long result = 0;
        try {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A single-pid request, so element 0 is that process. Any exception, including a null
            // service, leaves result at 0.
            result = am.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss() * 1024;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 获取某进程的VmRSS
     */
    public static long getProcessResidentRam(int pid) {
        FileInputStream fis = null;
        DataInputStream dis = null;
        int result = -1;
        try {
            String memory = "/proc/" + pid + "/statm";
            fis = new FileInputStream(memory);
            dis = new DataInputStream(fis);
            // The second field of statm is the resident page count. A missing process or a
            // malformed line is caught and leaves -1.
            result = Integer.parseInt(dis.readLine().split("\\s+")[1]);
        } catch (Exception e) {
        } finally {
            ReleaseUtil.release(fis);
            ReleaseUtil.release(dis);
        }
        // statm counts 4 KB pages: read 500 returns 2048000. A failed read leaves -1, which returns -4096.
        return result * 1024L * 4;
    }

    /**
     * 获取某进程的VmSize
     */
    public static long getProcessVirtualRam(int pid) {
        FileInputStream fis = null;
        DataInputStream dis = null;
        int result = -1;
        try {
            String memory = "/proc/" + pid + "/statm";
            fis = new FileInputStream(memory);
            dis = new DataInputStream(fis);
            // The first field of statm is the total program size in pages.
            result = Integer.parseInt(dis.readLine().split("\\s+")[0]);
        } catch (Exception e) {
        } finally {
            ReleaseUtil.release(fis);
            ReleaseUtil.release(dis);
        }
        // Same conversion and failure value as the resident reader: a failed read returns -4096.
        return result * 1024L * 4;
    }

    /**
     * 获取某进程指定信息的内存大小
     */
    public static long getDalvikPss(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The result array holds one entry per requested pid, so [0] belongs to pid. Nothing is
        // caught here, unlike getProcessRam.
        Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{pid});
        Debug.MemoryInfo mi = mis[0];
        // Stored as a long first, so the ×1024 is done in long arithmetic.
        long result = mi.dalvikPss;
        return result * 1024;
    }

    /**
     * 获取某进程的内存信息
     */
    public static long getTotalPss(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{pid});
        Debug.MemoryInfo mi = mis[0];
        // The KB figure is widened to long before it is scaled to bytes.
        long result = mi.getTotalPss();
        return result * 1024;
    }

    /**
     * 获取某进程的内存信息
     */
    public static long getTotalSharedDirty(Context context, int pid) {
        int[] pids = new int[]{pid};
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(pids);
        Debug.MemoryInfo mi = mis[0];
        long result = mi.getTotalSharedDirty();
        // Shared dirty memory in KB, scaled to bytes like the other figures.
        return result * 1024;
    }
}
