// Plain stand-in for the host platform's class kd.bos.dataentity.entity.ILocaleString: a text by locale.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    void setLocaleValue_zh_CN(String value);
}
