// Stand-in for the BOS platform's distributed cache: in-process counters by key, kept until removed.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DistributeSessionlessCache {

    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    public long inc(String key, int timeoutSeconds) {
        return incrBy(key, 1);
    }

    public long incrBy(String key, long value) {
        return counters.computeIfAbsent(key, name -> new AtomicLong()).addAndGet(value);
    }

    public void remove(String key) {
        counters.remove(key);
    }
}
