// Plain stand-in for the host platform's class kd.bos.bill.BillShowParameter: how a bill form is opened.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private OperationStatus status;

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
