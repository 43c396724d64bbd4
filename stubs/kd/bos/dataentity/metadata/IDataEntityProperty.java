// Plain stand-in for the host platform's class kd.bos.dataentity.metadata.IDataEntityProperty: a field, by name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
