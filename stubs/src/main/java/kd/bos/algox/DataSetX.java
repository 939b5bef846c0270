// Stand-in for the BOS platform's AlgoX dataset: rows held in memory, transformed in the calling thread.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public class DataSetX {

    private final JobSession session;

    private final RowMeta rowMeta;

    private final List<Object[]> rows;

    DataSetX(JobSession session, RowMeta rowMeta, List<Object[]> rows) {
        this.session = session;
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    List<Object[]> getRows() {
        return rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public DataSetX addFields(Field[] fields, Object[] values) {
        String[] names = rowMeta.getFieldNames();
        String[] all = Arrays.copyOf(names, names.length + fields.length);
        List<Object[]> result = new ArrayList<>(rows.size());
        for (int i = 0; i < fields.length; i++) {
            all[names.length + i] = fields[i].getName();
        }
        for (Object[] row : rows) {
            Object[] added = Arrays.copyOf(row, all.length);
            System.arraycopy(values, 0, added, names.length, values.length);
            result.add(added);
        }
        return new DataSetX(session, new RowMeta(all), result);
    }

    public DataSetX removeFields(String[] fields) {
        List<String> kept = new ArrayList<>(Arrays.asList(rowMeta.getFieldNames()));
        kept.removeAll(Arrays.asList(fields));
        int[] indexes = kept.stream().mapToInt(rowMeta::getFieldIndex).toArray();
        List<Object[]> result = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            result.add(Arrays.stream(indexes).mapToObj(i -> row[i]).toArray());
        }
        return new DataSetX(session, new RowMeta(kept.toArray(new String[0])), result);
    }

    public DataSetX union(DataSetX other) {
        List<Object[]> result = new ArrayList<>(rows);
        result.addAll(other.rows);
        return new DataSetX(session, rowMeta, result);
    }

    public Grouped groupBy(String[] keys) {
        return new Grouped(keys);
    }

    public void output(CustomizedOutput output) {
        session.register(this, output);
    }

    public class Grouped {

        private final String[] keys;

        Grouped(String[] keys) {
            this.keys = keys;
        }

        public DataSetX reduceGroup(GroupReduceFunction function) {
            int[] indexes = Arrays.stream(keys).mapToInt(rowMeta::getFieldIndex).toArray();
            Map<List<Object>, List<RowX>> groups = new LinkedHashMap<>();
            for (Object[] row : rows) {
                List<Object> key = Arrays.stream(indexes).mapToObj(i -> row[i]).toList();
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(new RowX(row));
            }
            List<Object[]> result = new ArrayList<>();
            for (List<RowX> group : groups.values()) {
                function.reduce(group, rowX -> result.add(rowX.getValues()));
            }
            return new DataSetX(session, function.getResultRowMeta(), result);
        }
    }
}
