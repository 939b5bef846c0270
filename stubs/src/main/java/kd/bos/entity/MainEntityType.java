// Stand-in for the BOS platform's entity type: a table, its entry entryentity in the same table name + ENTRY.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class MainEntityType {

    private final String alias;

    private final DataEntityPropertyCollection properties;

    public MainEntityType(String alias, String idColumn) {
        this.alias = alias;
        this.properties = new DataEntityPropertyCollection(idColumn);
    }

    public String getAlias() {
        return alias;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        if ("entryentity".equals(name)) {
            return new EntryProp(new MainEntityType(alias + "ENTRY", "FENTRYID"));
        }
        return properties.get(name);
    }
}
