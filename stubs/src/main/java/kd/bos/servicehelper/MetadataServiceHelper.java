// Stand-in for the BOS platform's metadata service: entity x_y lives in table T_X_Y.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType("T_" + entityName.toUpperCase(), "FID");
    }
}
