// Plain stand-in for the host platform's class kd.bos.dataentity.entity.DataEntityBase: an entity with a primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
