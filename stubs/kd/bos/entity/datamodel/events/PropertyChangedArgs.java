// Plain stand-in for the host platform's class kd.bos.entity.datamodel.events.PropertyChangedArgs: the field changed and its change.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {

    private final String name;
    private final ChangeData changeData;

    public PropertyChangedArgs(String name, ChangeData changeData) {
        this.name = name;
        this.changeData = changeData;
    }

    public IDataEntityProperty getProperty() {
        return () -> name;
    }

    public ChangeData[] getChangeSet() {
        return new ChangeData[] {changeData};
    }
}
