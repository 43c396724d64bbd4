// Plain stand-in for the host platform's class kd.bos.orm.query.QFilter: "=" or "!=" on a dotted property path.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** A property that is a number is that number; a path through an entry matches when one row does. */
    public boolean test(DynamicObject object) {
        List<Object> found = property.matches("\\d+")
                ? Collections.singletonList(Long.valueOf(property)) : values(object, property);
        return found.stream().anyMatch(v -> String.valueOf(v).equals(String.valueOf(value)) == "=".equals(cp));
    }

    public static boolean matches(DynamicObject object, QFilter[] filters) {
        return Arrays.stream(filters).allMatch(filter -> filter.test(object));
    }

    /** The values at a dotted path, one per entry row that the path runs through. */
    public static List<Object> values(Object from, String path) {
        List<Object> found = new ArrayList<>();
        collect(from, path.trim().split("\\."), 0, found);
        return found;
    }

    private static void collect(Object at, String[] names, int i, List<Object> found) {
        if (at instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) at).forEach(row -> collect(row, names, i, found));
        } else if (i == names.length) {
            found.add(at);
        } else if (at instanceof DynamicObject) {
            collect(((DynamicObject) at).get(names[i]), names, i + 1, found);
        }
    }
}
