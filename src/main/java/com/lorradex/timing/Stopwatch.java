package com.lorradex.timing;

import com.lorradex.annotation.Version;
import com.bytedance.pangle.log.ZeusLogger;

@Version(parts = {0,1,1809,34})
public class Stopwatch {

    public String tag;
    public String label;
    public String watcherName;
    public long lapStart;     // 单次测量的起始时间
    public long startTime;    // 起始时间戳

    private Stopwatch(String tag, String label, String watcherName){
        this.tag = tag;
        this.label = label;
        this.watcherName = watcherName;
        // One clock reading feeds both fields so they start equal; two separate reads could differ
        // by a millisecond.
        startTime = lapStart = System.currentTimeMillis();
        ZeusLogger.i(tag, label + " watcher[" + watcherName + "]-start");
    }


    public static Stopwatch create(String tag, String label, String watcherName) {
        return new Stopwatch(tag, label, watcherName);
    }

    /**
     * 记录当前Lap，输出cost耗时和总耗时
     * @param lapName 测量点名称（如"节点A"）
     */
    public long logLap(String lapName) {
        long cost = System.currentTimeMillis() - lapStart;
        // This reads the clock again after cost, so on the first lap total may exceed cost slightly. Wall-clock
        // time can go negative if the system clock is set back.
        long total = System.currentTimeMillis() - startTime;
        ZeusLogger.i(tag, label + " watcher[" + watcherName + "]-" + lapName + " cost=" + cost + ", total=" + total);
        lapStart = System.currentTimeMillis();
        return total;
    }

    /**
     * 仅获取总耗时
     */
    public long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

}
