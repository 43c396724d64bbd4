// Plain stand-in for the host platform's class kd.bos.bill.AbstractBillPlugIn: a bill form plugin.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
