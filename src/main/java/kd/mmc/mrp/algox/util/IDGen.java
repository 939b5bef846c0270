/*
 * Hands out unique long IDs one at a time from a batch fetched through IDService, fetching a new
 * batch whenever the current one is used up.
 */
package kd.mmc.mrp.algox.util;

import java.io.Serializable;

import kd.bos.id.IDService;

public class IDGen implements Serializable {
    private int batchSize;
    private long[] ids;
    private int idx;
    private int len;

    public IDGen(int batchSize) {
        this.batchSize = batchSize;
        gen();
    }

    private void gen(){
        ids = IDService.get().genLongIds(batchSize);
        idx = 0;
        len = ids.length;
    }

    public long next(){
        if(idx < len){
            return ids[idx++];
        } else {
            // Refetching resets idx to 0, so the first ID of the new batch is returned.
            gen();
            return ids[idx++];
        }
    }
}
