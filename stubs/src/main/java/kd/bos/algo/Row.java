// Stand-in for the BOS platform's dataset row.
package kd.bos.algo;

public class Row {

    private final Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public Long getLong(int index) {
        return (Long) values[index];
    }
}
