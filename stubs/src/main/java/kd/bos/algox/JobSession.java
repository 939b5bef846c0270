// Stand-in for the BOS platform's AlgoX job session: commit writes each registered output in the calling thread.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

public class JobSession {

    private final Context context = new Context();

    private final Map<CustomizedOutput, DataSetX> outputs = new LinkedHashMap<>();

    public DataSetX fromInput(Input... inputs) {
        RowMeta rowMeta = null;
        List<Object[]> rows = new ArrayList<>();
        for (Input input : inputs) {
            DataSet dataSet = input.read();
            rowMeta = dataSet.getRowMeta();
            rows.addAll(dataSet.getRows());
        }
        return new DataSetX(this, rowMeta, rows);
    }

    void register(DataSetX dataSet, CustomizedOutput output) {
        outputs.put(output, dataSet);
    }

    public Context getContext() {
        return context;
    }

    public void commit(int commitTimeout, int runningTimeout, TimeUnit timeUnit) {
        outputs.forEach((output, dataSet) -> {
            output.open();
            dataSet.getRows().forEach(output::write);
            output.close();
        });
    }

    public static class Context {

        public void setParallelism(int parallelism) {
        }
    }
}
