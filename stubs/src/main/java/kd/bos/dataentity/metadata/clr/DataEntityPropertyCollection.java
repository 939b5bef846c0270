// Stand-in for the BOS platform's property collection: property p is column F + P, id is the table's id column.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection {

    private final String idColumn;

    public DataEntityPropertyCollection(String idColumn) {
        this.idColumn = idColumn;
    }

    public IDataEntityProperty get(String name) {
        String alias = "id".equals(name) ? idColumn : "F" + name.toUpperCase();
        return () -> alias;
    }
}
