/*
 * Runs as a scheduled task that sends one message-center notice, in Chinese, asking users to
 * update the completion of their monthly performance indicators. execute hands off to sendMessage,
 * which sets the title and body, collects receiver ids from a query of enabled users whose org
 * role is B, then sets the tag and type and sends.
 */
package yrpg.jx.jx.plugin.other;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class PerformanceNoticeTask extends AbstractTask {


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The request context and parameter map are ignored, so every run sends the same text.
        sendMessage();
    }

    public void sendMessage(){
        MessageInfo message = new MessageInfo();
        ILocaleString title = new LocaleString();
        title.setLocaleValue_zh_CN("更新月度绩效指标完成情况");
        message.setMessageTitle(title);
        ILocaleString content = new LocaleString();
        content.setLocaleValue_zh_CN("您好，\n" +
                "请于本月26日之前，结合月度绩效目标，对各项指标的完成情况进行更新。若存在相关附件资料，请一并上传至指定位置，以便我们全面了解各项工作的进展。\n" +
                "感谢您的支持与配合！");
        message.setMessageContent(content);
        //接收者id
        ArrayList<Long> receivers = new ArrayList<>();

        // Both filters must hold: the record is enabled ("1") and its org-user role is "B".
        QFilter qFilter = new QFilter("enable","=","1");
        QFilter rFilter = new QFilter("yrpg_jx_org_user.yrpg_org_user_role","=","B");
        QFilter[] userfilters = {qFilter,rFilter};
        DynamicObjectCollection users = QueryServiceHelper.query("yrpg_jx_user", "yrpg_jx_org_user.yrpg_org_user_name.id" ,userfilters);
        // With no matching rows, receivers stays empty but the message is still sent.
        if (users.size() != 0) {
            for (DynamicObject user : users) {
                receivers.add(user.getLong("yrpg_jx_org_user.yrpg_org_user_name.id"));
            }
        }

        message.setUserIds(receivers);
        ILocaleString type = new LocaleString();
        type.setLocaleValue_zh_CN("更新月度绩效指标完成情况通知");
        message.setMessageTag(type);
        // 消息类型设为“message”
        message.setType("message");
        // Called once per run, after recipients, tag and type are all set.
        MessageCenterServiceHelper.sendMessage(message);
    }
}
