// Stand-in for the BOS platform's entry property: the entry's rows, in their own table.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class EntryProp implements IDataEntityProperty {

    private final MainEntityType itemType;

    public EntryProp(MainEntityType itemType) {
        this.itemType = itemType;
    }

    public MainEntityType getItemType() {
        return itemType;
    }

    @Override
    public String getAlias() {
        return itemType.getAlias();
    }
}
