// Plain stand-in for the host platform's class kd.bos.servicehelper.BusinessDataServiceHelper: the in-memory store by entity.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** Entity name -> stored records. */
    public static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long lastId;

    /**
     * The new object is built from a type that holds only the entity name, whereas the host
     * platform builds it from the entity's metadata.
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    /** Copies of the records that pass every filter, holding id and the named properties alone. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<String> selected = Arrays.asList(("id," + selectProperties).replace(" ", "").split(","));
        DynamicObject[] found = load(entityName, filters);
        Arrays.stream(found).forEach(o -> o.values().keySet().retainAll(selected));
        return found;
    }

    private static DynamicObject[] load(String entityName, QFilter[] filters) {
        return rows(entityName).stream().filter(o -> QFilter.matches(o, filters))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length > 0 ? found[0] : null;
    }

    /** The whole record with this primary key. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] found = load(entityName, new QFilter("id", "=", pk).toArray());
        return found.length > 0 ? found[0] : null;
    }

    public static List<DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    /** Stores a copy in place of the record with the same id, after giving ids and seq. */
    public static void put(DynamicObject object) {
        giveIds(object);
        List<DynamicObject> rows = rows(object.getDynamicObjectType().getName());
        rows.removeIf(o -> String.valueOf(o.getPkValue()).equals(String.valueOf(object.getPkValue())));
        rows.add(object.copy());
    }

    private static void giveIds(DynamicObject object) {
        if (null == object.getPkValue()) {
            // Ids come from one counter shared by every entity, where the host platform takes long
            // ids from its id service.
            object.set("id", ++lastId);
        }
        lastId = Math.max(lastId, TypeUtils.castToLong(object.getPkValue()));
        for (Object value : object.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                int seq = 0;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    row.set("seq", ++seq);
                    giveIds(row);
                }
            }
        }
    }
}
