// Plain stand-in for the host platform's class kd.bos.entity.plugin.args.OperateEventArgs: the operation and its bills.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class OperateEventArgs {

    private final String operationKey;
    protected DynamicObject[] dataEntities;

    public OperateEventArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
