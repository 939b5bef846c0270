// Stand-in for the BOS platform's id service: ids unique within this process.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.LongStream;

public class IDService {

    private static final IDService INSTANCE = new IDService();

    private final AtomicLong last = new AtomicLong();

    public static IDService get() {
        return INSTANCE;
    }

    public long[] genLongIds(int count) {
        long first = last.getAndAdd(count) + 1;
        return LongStream.range(first, first + count).toArray();
    }
}
