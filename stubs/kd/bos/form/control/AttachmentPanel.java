// Plain stand-in for the host platform's class kd.bos.form.control.AttachmentPanel: the attachments bound to a bill.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

public class AttachmentPanel {

    private List<Map<String, Object>> attachmentData;

    public void bindData(List<Map<String, Object>> attachments) {
        this.attachmentData = attachments;
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }
}
