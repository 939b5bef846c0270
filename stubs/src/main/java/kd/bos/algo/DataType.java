// Stand-in for the BOS platform's field types.
package kd.bos.algo;

public enum DataType {
    LongType, IntegerType
}
