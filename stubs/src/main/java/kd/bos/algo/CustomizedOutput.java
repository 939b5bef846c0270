// Stand-in for the BOS platform's AlgoX output: receives every row of a dataset when the session commits.
package kd.bos.algo;

import java.io.Serializable;

public interface CustomizedOutput extends Serializable {

    RowMeta getRowMeta();

    boolean isSingleParallel();

    void open();

    void write(Object[] row);

    void close();
}
