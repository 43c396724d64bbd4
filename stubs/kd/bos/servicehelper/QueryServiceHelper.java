// Plain stand-in for the host platform's class kd.bos.servicehelper.QueryServiceHelper: flat rows from the in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * One row per record, or per entry row when a selected field runs through an entry; the
     * filters are checked against that row, and each row is keyed by the selected field strings.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        String[] fields = selectFields.split(",");
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (DynamicObject object : BusinessDataServiceHelper.rows(entityName)) {
            String entry = Arrays.stream(fields).map(f -> f.trim().split("\\.")[0])
                    .filter(name -> object.get(name) instanceof DynamicObjectCollection).findFirst().orElse(null);
            int count = null == entry ? 1 : object.getDynamicObjectCollection(entry).size();
            for (int i = 0; i < count; i++) {
                DynamicObject flat = object.copy();
                if (null != entry) {
                    DynamicObjectCollection rows = flat.getDynamicObjectCollection(entry);
                    DynamicObject row = rows.get(i);
                    rows.clear();
                    rows.add(row);
                }
                if (QFilter.matches(flat, filters)) {
                    DynamicObject line = result.addNew();
                    for (String field : fields) {
                        List<Object> found = QFilter.values(flat, field);
                        line.set(field.trim(), found.isEmpty() ? null : found.get(0));
                    }
                }
            }
        }
        return result;
    }
}
