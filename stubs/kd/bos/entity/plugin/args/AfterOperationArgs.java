// Plain stand-in for the host platform's class kd.bos.entity.plugin.args.AfterOperationArgs: the operation and the bills it saved.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs extends OperateEventArgs {

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
