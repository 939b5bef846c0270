/*
 * Buffers pipeline rows and inserts them in batches of 5000 on the scm route, using the SQL given
 * at construction, after stamping each row with a sequence number and a generated entry id. open
 * must run before write; close flushes the rows still buffered and adds this instance's row total
 * to a counter in a cache keyed by context id, which getRowSize reads back and removeCache
 * deletes.
 */
package kd.mmc.mrp.algox.function;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.mmc.mrp.algox.util.IDGen;
import kd.mmc.mrp.algox.util.MRPAlgoxCache;

public class PegInfoOutPut implements CustomizedOutput {

    private static final long serialVersionUID = 1553432677433L;

    private static final String route = "scm";

    private static final int BATCH_SIZE = 5000;

    private static final String CACHE_CNT = "peginfocnt";

    private RowMeta rowMeta;

    private String sql;

    private List<Object[]> batchData;

    private int count;

    private MRPAlgoxCache cache;

    private int entryIdx;

    private int seqIdx;

    private IDGen idGen;

    private int rowSize;

    /**
     * rowMeta must contain entryid and seq fields; their indexes are resolved once here and then
     * written into every row.
     */
    public PegInfoOutPut(String contextId, String sql, RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        this.sql = sql;
        this.entryIdx = rowMeta.getFieldIndex("entryid");
        this.seqIdx = rowMeta.getFieldIndex("seq");
        this.cache = new MRPAlgoxCache(contextId);
    }

    @Override
    public RowMeta getRowMeta() {
        return this.rowMeta;
    }

    @Override
    public boolean isSingleParallel() {
        return false;
    }

    @Override
    public void open() {
        this.batchData = new ArrayList<>(BATCH_SIZE);
        this.idGen = new IDGen(1000);
        this.rowSize = 0;
    }

    @Override
    public void write(Object[] row) {
        ++this.count;
        ++this.rowSize;
        this.batchData.add(row);
        // seq is the running count since open, so the first row gets 1; setting it after add still
        // reaches the batch because the list holds the same array.
        row[this.seqIdx] = this.rowSize;
        row[this.entryIdx] = this.idGen.next();
        if (this.count == BATCH_SIZE) {
            // save
            DB.executeBatch(DBRoute.of(route), sql, batchData);
            batchData.clear();
            count = 0;
        }
    }

    @Override
    public void close() {
        if (count > 0) {
            DB.executeBatch(DBRoute.of(route), sql, batchData);
            batchData.clear();
        }
        // incrBy accumulates, so the totals of all outputs sharing a context id add up under one
        // key.
        this.cache.incrBy(CACHE_CNT, rowSize);
    }

    public int getRowSize() {
        return (int) this.cache.incrBy(CACHE_CNT, 0);
    }

    public void removeCache() {
        this.cache.remove(CACHE_CNT);
    }

}
