// Stand-in for the BOS platform's AlgoX row: a mutable array of values.
package kd.bos.algox;

import java.math.BigDecimal;
import java.util.Date;

public class RowX {

    private final Object[] values;

    RowX(Object[] values) {
        this.values = values;
    }

    Object[] getValues() {
        return values;
    }

    public Object get(int index) {
        return values[index];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public Integer getInteger(int index) {
        return (Integer) values[index];
    }

    public Long getLong(int index) {
        return (Long) values[index];
    }

    public BigDecimal getBigDecimal(int index) {
        return (BigDecimal) values[index];
    }

    public Date getDate(int index) {
        return (Date) values[index];
    }
}
