// Stand-in for the BOS platform's entity property: its alias is its column.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getAlias();
}
