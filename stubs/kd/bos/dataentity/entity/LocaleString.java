// Plain stand-in for the host platform's class kd.bos.dataentity.entity.LocaleString: holds the zh_CN text.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

    private String zhCN;

    @Override
    public void setLocaleValue_zh_CN(String value) {
        this.zhCN = value;
    }

    @Override
    public String toString() {
        return zhCN;
    }
}
