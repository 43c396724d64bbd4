// Plain stand-in for the host platform's data model behind getModel(): the bill on the form; a change reaches the plugins.
package kd.bos.entity.datamodel;

import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel {

    private final Consumer<PropertyChangedArgs> propertyChanged;
    private DynamicObject dataEntity;

    public DataModel(Consumer<PropertyChangedArgs> propertyChanged) {
        this.propertyChanged = propertyChanged;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
        propertyChanged.accept(new PropertyChangedArgs(key, new ChangeData(value)));
    }
}
