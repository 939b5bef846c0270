/*
 * Measures elapsed milliseconds for a tagged block and logs the cost when closed, intended for
 * try-with-resources.
 */
package kd.mmc.mrp.algox.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TimeLog implements AutoCloseable{
    private static final Log log = LogFactory.getLog("MrpTimeLog");
    private String tag;
    /**
     * Timing starts at construction, so get() marks the start.
     */
    private long startTime = System.currentTimeMillis();

    private TimeLog(String tag){
        this.tag = tag;
    }

    public static TimeLog get(String tag){
        return new TimeLog(tag);
    }

    public long cost(){
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public void close() {
        // Logs a line such as "load: cost 12(ms)".
        log.info(String.format("%s: cost %d(ms)", tag, cost()));
    }
}
