// Plain stand-in for the host platform's class kd.bos.entity.datamodel.events.ChangeData: a field's new value.
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final Object newValue;

    public ChangeData(Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
