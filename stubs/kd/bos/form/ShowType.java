// Plain stand-in for the host platform's class kd.bos.form.ShowType.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
