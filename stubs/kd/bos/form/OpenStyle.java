// Plain stand-in for the host platform's class kd.bos.form.OpenStyle.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
