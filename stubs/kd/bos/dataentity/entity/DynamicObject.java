// Plain stand-in for the host platform's class kd.bos.dataentity.entity.DynamicObject: property -> value, of a named type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /**
     * A JSON object becomes a DynamicObject of type {@code name}, an array of objects an entry of
     * that name, a whole number a Long; other values stay as they are.
     */
    public static Object of(String name, Object json) {
        if (json instanceof JSONObject) {
            DynamicObject object = new DynamicObject(new DynamicObjectType(name));
            ((JSONObject) json).forEach((key, value) -> object.set(key, of(key, value)));
            return object;
        }
        if (json instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
            ((JSONArray) json).forEach(row -> rows.add((DynamicObject) of(name, row)));
            return rows;
        }
        return json instanceof Integer || json instanceof BigInteger ? TypeUtils.castToLong(json) : json;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    /**
     * Reading a key that was never set gives null in this stub, while the platform's DynamicObject
     * rejects a property that its type does not define.
     */
    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Any key is accepted here without checking it against the type, unlike the platform, where
     * the property must belong to the object's type.
     */
    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return null == value ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        Integer value = TypeUtils.castToInt(get(key));
        return null == value ? 0 : value;
    }

    public long getLong(String key) {
        Long value = TypeUtils.castToLong(get(key));
        return null == value ? 0L : value;
    }

    public BigDecimal getBigDecimal(String key) {
        BigDecimal value = TypeUtils.castToBigDecimal(get(key));
        return null == value ? BigDecimal.ZERO : value;
    }

    public Date getDate(String key) {
        return TypeUtils.castToDate(get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        if (!(get(key) instanceof DynamicObjectCollection)) {
            set(key, new DynamicObjectCollection(new DynamicObjectType(key)));
        }
        return (DynamicObjectCollection) get(key);
    }

    /**
     * The key is always read from "id" here, whereas the platform reads the primary key property
     * that the type declares.
     */
    @Override
    public Object getPkValue() {
        return get("id");
    }

    /** A deep copy: nested objects and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> copy.set(key, copyOf(value)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType());
            rows.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).copy() : value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
