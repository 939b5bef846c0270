// Stand-in for the BOS platform's save service: inserts each object's header row, with a new id where it has none.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.id.IDService;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null) {
                object.set("id", IDService.get().genLongIds(1)[0]);
            }
            MainEntityType type = object.getDataEntityType();
            Map<String, Object> values = object.getValues();
            List<String> columns = new ArrayList<>();
            for (String name : values.keySet()) {
                columns.add(type.getProperty(name).getAlias());
            }
            String sql = "INSERT INTO " + type.getAlias() + "(" + String.join(",", columns) + ") VALUES ("
                    + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
            DB.executeBatch(DBRoute.of("bos"), sql, List.<Object[]>of(values.values().toArray()));
        }
        return objects;
    }
}
