// Stand-in for the BOS platform's AlgoX dataflow engine: jobs run in the calling thread.
package kd.bos.algox;

public class AlgoX {

    public static JobSession createSession(String name) {
        return new JobSession();
    }
}
