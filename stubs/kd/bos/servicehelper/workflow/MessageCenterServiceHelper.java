// Plain stand-in for the host platform's class kd.bos.servicehelper.workflow.MessageCenterServiceHelper: keeps the messages sent.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    public static final List<MessageInfo> SENT = new ArrayList<>();

    public static void sendMessage(MessageInfo message) {
        SENT.add(message);
    }
}
