// Stand-in for the BOS platform's dataset field.
package kd.bos.algo;

public class Field {

    private final String name;

    public Field(String name, DataType dataType) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
