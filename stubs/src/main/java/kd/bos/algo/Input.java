// Stand-in for the BOS platform's AlgoX input: a source of rows.
package kd.bos.algo;

public interface Input {

    DataSet read();
}
