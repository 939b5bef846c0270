// Stand-in for the BOS platform's AlgoX collector: takes the rows a function emits.
package kd.bos.algox;

public interface Collector {

    void collect(RowX row);
}
