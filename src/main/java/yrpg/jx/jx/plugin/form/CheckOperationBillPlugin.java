/*
 * Fills a new operation bill from a performance check record named in the form's open parameters,
 * and limits what the current user may edit once data is bound. When the bill is created,
 * afterCreateNewData loads the yrpg_performance_check record by id and copies its header fields.
 * It then copies each selected row of one of that record's entries into yrpg_operation_entity,
 * using getEntryRow to find rows and setEntryMulBasedata to copy multi-select basedata. Last, it
 * binds the source record's attachments to the panel with urls rewritten by
 * getPathfromDownloadUrl. afterBindData then calls setVisibleEnable, which hides and locks
 * controls unless the user matches a fixed number or name.
 */
package yrpg.jx.jx.plugin.form;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.sdk.plugin.Plugin;

/**
 * 考核经营单
 **/
public class CheckOperationBillPlugin extends AbstractBillPlugIn implements Plugin {

    private static final Log log = LogFactory.getLog(CheckOperationBillPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 获取自定义参数
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // The copy runs only when the opener passed "rows"; "type", "id", "entitykey" and
        // "dimension" are then read without checks, and a missing "id" turns into the text "null",
        // so Long.valueOf throws.
        if (params.containsKey("rows")) {
            this.getModel().setValue("yrpg_type", String.valueOf(params.get("type")));
            Long pkId = Long.valueOf(String.valueOf(params.get("id")));
            this.getModel().setValue("yrpg_sourceid", pkId);
            // The loaded record is used twice: its header fields fill this bill, and its entry
            // collections are searched for the selected rows.
            DynamicObject perCheck = BusinessDataServiceHelper.loadSingle(pkId,
                    "yrpg_performance_check");
            this.getModel().setValue("yrpg_billno", perCheck.get("billno"));
            this.getModel().setValue("yrpg_name", perCheck.get("yrpg_name"));
            this.getModel().setValue("yrpg_creator", perCheck.get("creator"));
            this.getModel().setValue("yrpg_createtime", perCheck.get("createtime"));
            this.getModel().setValue("yrpg_phone", perCheck.get("yrpg_phone"));
            this.getModel().setValue("yrpg_department", perCheck.get("yrpg_department"));
            this.getModel().setValue("yrpg_company", perCheck.get("yrpg_company"));
            this.getModel().setValue("yrpg_start_date", perCheck.get("yrpg_start_date"));
            this.getModel().setValue("yrpg_end_date", perCheck.get("yrpg_end_date"));
            this.getModel().setValue("yrpg_year", perCheck.get("yrpg_year"));
            this.getModel().setValue("yrpg_checkdept", perCheck.get("yrpg_checkdept"));
            this.getModel().setValue("yrpg_judge_dimension", params.get("dimension"));
            String entityKey = String.valueOf(params.get("entitykey"));
            this.getModel().setValue("yrpg_entitykey", entityKey);
            // The suffix picks which copy of the field set the source entry uses, e.g. entitykey
            // "yrpg_internal_oper" gives "2", so yrpg_dimension2 is read. Any other key leaves the
            // suffix empty and reads unsuffixed names.
            String index = "";
            if (entityKey.equals("yrpg_cus")) {
                index = "1";
            } else if (entityKey.equals("yrpg_internal_oper")) {
                index = "2";
            } else if (entityKey.equals("yrpg_learn_grow")) {
                index = "3";
            }
            // The cast requires the parameter to arrive as a fastjson JSONArray of row ids.
            JSONArray rowIds = (JSONArray) params.get("rows");
            if (rowIds.size()> 0) {
                DynamicObjectCollection entity = this.getModel().getDataEntity(true).getDynamicObjectCollection("yrpg_operation_entity");
                for (int i = 0; i < rowIds.size() ; i++) {
                    Long rowId = rowIds.getLong(i);
                    DynamicObject row = this.getEntryRow(perCheck, String.valueOf(rowId), entityKey);
                    // A row id not found in the source entry ends the whole method here, so later
                    // rows and the attachment binding below are skipped for that call.
                    if (row == null) {
                        return;
                    }
                    DynamicObject newEntryRow = entity.addNew();
                    newEntryRow.set("yrpg_seq", row.get("seq"));
                    newEntryRow.set("yrpg_dimension", row.get("yrpg_dimension"+index));
                    newEntryRow.set("yrpg_check_index", row.get("yrpg_check_index"+index));
                    newEntryRow.set("yrpg_index_definition", row.get("yrpg_index_definition"+index));
                    newEntryRow.set("yrpg_evaluate_standard", row.get("yrpg_evaluate_standard"+index));
                    newEntryRow.set("yrpg_score", row.get("yrpg_score"+index));
                    newEntryRow.set("yrpg_check_cycle", row.get("yrpg_check_cycle"+index));
                    newEntryRow.set("yrpg_check_depart", row.get("yrpg_check_depart"+index));
                    newEntryRow.set("yrpg_seach_status", row.get("yrpg_seach_status"+index));
                    newEntryRow.set("yrpg_percentage", row.get("yrpg_percentage"+index));
                    newEntryRow.set("yrpg_self_score", row.get("yrpg_self_score"+index));
                    newEntryRow.set("yrpg_complex_score", row.get("yrpg_complex_score"+index));
                    // 复制支撑材料
                    DynamicObjectCollection checkBraceEntities = newEntryRow.getDynamicObjectCollection("yrpg_brace_material");
                    DynamicObjectCollection braceEntities = row.getDynamicObjectCollection("yrpg_brace_material" + index);
                    newEntryRow.set("yrpg_brace_material", setEntryMulBasedata(checkBraceEntities,braceEntities));
                    // 复制数据支撑材料
                    DynamicObjectCollection checkDataBraceEntities = newEntryRow.getDynamicObjectCollection("yrpg_data_brace_material");
                    DynamicObjectCollection dataBraceEntities = row.getDynamicObjectCollection("yrpg_data_brace_material" + index);
                    newEntryRow.set("yrpg_data_brace_material", setEntryMulBasedata(checkDataBraceEntities,dataBraceEntities));
                }
            }
            // 附件处理
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("yrpg_performance_check", pkId, "attachmentpanel");
            attachments.stream().forEach(attach -> {
                try {
                    attach.put("lastModified", null);
                    // The stored url is URL-decoded once here and again inside
                    // getPathfromDownloadUrl, so a doubly encoded path parameter comes out plain
                    // before FilePathUtil turns it into a file path.
                    attach.put("url", getPathfromDownloadUrl(URLDecoder.decode(String.valueOf(attach.get("url")), "UTF-8")));
                } catch (Exception exception) {
                    log.error(exception.getMessage());
                    exception.printStackTrace();
                }
            });
            AttachmentPanel panel = this.getControl("attachmentpanel");
            panel.bindData(attachments);
        }
    }

    /**
     * Returns the first row of the given entry whose id, as a string, equals rowId. It returns
     * null when the entry collection is absent or no row matches, and the caller treats null as an
     * end to copying.
     */
    private DynamicObject getEntryRow(DynamicObject perCheck, String rowId, String entryKey) {
        DynamicObjectCollection entryData = perCheck.getDynamicObjectCollection(entryKey);
        if (entryData != null) {
            List<DynamicObject> resultData = entryData.stream().filter(row -> row.getString("id").equals(rowId))
                    .collect(Collectors.toList());
            if (resultData.size() > 0) {
                return resultData.get(0);
            }
            return null;
        }
        return null;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setVisibleEnable();
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // Adds nothing to the base handling; custom events fall through to the parent class.
        super.customEvent(e);
    }

    private void setVisibleEnable(){
        // 查询用户信息
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("yrpg_jx_org_user.yrpg_org_user_name.id", "=", userId);
        DynamicObject[] jxUser = BusinessDataServiceHelper.load("yrpg_jx_user", "number, name, yrpg_orgfield", filter.toArray());
        // Users who match either the fixed number or the fixed name get full access: the whole
        // block below is skipped and only the views are refreshed.
        List<DynamicObject> hrList = Arrays.stream(jxUser).filter(user -> StringUtils.equals("10011323", user.getString("number")) ||
                StringUtils.equals("人力资源部", user.getString("name"))).collect(Collectors.toList());
        if (hrList.size() <= 0) {
            this.getView().setVisible(Boolean.FALSE, "tb_new", "tb_del");
            this.getView().setEnable(Boolean.FALSE, "yrpg_richtexteditorap", "attachmentpanel");
            this.getView().setVisible(Boolean.FALSE,"yrpg_self_score","yrpg_complex_score");
            // The check department stays null on bills whose source record had none; that case
            // locks every listed cell in each row.
            DynamicObject checkDept = (DynamicObject) this.getModel().getValue("yrpg_checkdept");
            boolean hasCheckDept = Boolean.FALSE;
            boolean isCheckDeptUser = Boolean.FALSE;
            if (null != checkDept) {
                hasCheckDept = Boolean.TRUE;
                // The user counts as belonging to the check department when any of their loaded
                // yrpg_jx_user records has the same primary key as the bill's yrpg_checkdept
                // value.
                List<DynamicObject> checkList = Arrays.stream(jxUser).filter(user -> user.getPkValue().equals(checkDept.getPkValue())).collect(Collectors.toList());
                if (!checkList.isEmpty()) {
                    isCheckDeptUser = Boolean.TRUE;
                }
            }
            // 操作行禁用
            DynamicObjectCollection entity = this.getModel().getDataEntity(true).getDynamicObjectCollection("yrpg_operation_entity");
            // Locking is set cell by cell with the row index, so it covers only rows present when
            // data is bound.
            for (int i=0; i<entity.size(); i++) {
                if (hasCheckDept) {
                    if(isCheckDeptUser) {
                        // Check department users keep the search status and both material columns
                        // editable, while the index, definition, standard, score, cycle,
                        // department and percentage cells stay locked.
                        this.getView().setEnable(Boolean.FALSE, i, "yrpg_check_index", "yrpg_index_definition","yrpg_evaluate_standard","yrpg_score",
                                "yrpg_check_cycle","yrpg_check_depart","yrpg_percentage");
                        this.getView().setEnable(Boolean.TRUE, i, "yrpg_seach_status","yrpg_brace_material","yrpg_data_brace_material");
                    } else {
                       // Other users, on a bill that has a check department, may edit only the
                       // data support material column.
                       this.getView().setEnable(Boolean.FALSE, i, "yrpg_check_index", "yrpg_index_definition","yrpg_evaluate_standard","yrpg_score",
                                "yrpg_check_cycle","yrpg_check_depart","yrpg_percentage","yrpg_seach_status","yrpg_brace_material");
                       this.getView().setEnable(Boolean.TRUE, i, "yrpg_data_brace_material");
                    }
                } else {
                    this.getView().setEnable(Boolean.FALSE, i, "yrpg_check_index", "yrpg_index_definition","yrpg_evaluate_standard","yrpg_score",
                            "yrpg_check_cycle","yrpg_check_depart","yrpg_percentage","yrpg_seach_status","yrpg_brace_material","yrpg_data_brace_material");
                }
            }
        }
        // These refreshes run for every user, so the panels redraw after the enable and visibility
        // changes above.
        this.getView().updateView("advconap");
        this.getView().updateView("yrpg_remark_content");
        this.getView().updateView("attachmentpanel");
    }

    /**
     * 从下载附件的url当中获取path
     */
    private String getPathfromDownloadUrl(String url) throws IOException {
        // Only the text after the first "path=" is kept; a url without it gives an empty path to
        // FilePathUtil.dealPath with the "attach" type.
        String path = StringUtils.substringAfter(url, "path=");
        path = URLDecoder.decode(path, "UTF-8");
        return FilePathUtil.dealPath(path, "attach");
    }

    /**
     * 函数说明 entry中，多个基础资料复制方法,需要注意的是，当前字段的fbasedataid的标识必须是固定的
     * 如果不固定需要进行循环的时候动态获取
     */
    public static DynamicObjectCollection setEntryMulBasedata(DynamicObjectCollection fields, DynamicObjectCollection mulDatas) {
        // Each new item is built from the target collection's own item type, so it fits that
        // collection even though the values come from another entry.
        DynamicObjectType type = fields.getDynamicObjectType();
        // Only fbasedataid is copied per item; an empty source adds nothing and the target is
        // returned unchanged.
        for (DynamicObject mulData : mulDatas) {
            DynamicObject newItem = new DynamicObject(type);
            newItem.set("fbasedataid", mulData.get("fbasedataid"));
            fields.add(newItem);
        }
        return fields;
    }
}
