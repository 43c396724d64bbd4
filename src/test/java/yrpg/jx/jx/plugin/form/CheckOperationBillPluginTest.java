/*
 * Checks that opening the operation bill from a check bill review copies the header fields, the
 * selected rows, support materials and attachments. It also checks that a source row that cannot
 * be found stops the copy, and that which fields and cells are hidden or locked depends on the
 * current user and the bill's check department.
 */
package yrpg.jx.jx.plugin.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import yrpg.jx.jx.PluginTestBase;

public class CheckOperationBillPluginTest extends PluginTestBase {

    @Test
    public void reviewPrefillsHeaderRowsMaterialsAndAttachments() {
        // The attachment is uploaded to check bill 301 before the review, so the operation bill
        // can copy it.
        AttachmentServiceHelper.upload("yrpg_performance_check", 301L, "attachmentpanel",
                Collections.singletonList(JSON.parseObject("{\"name\":\"计划.pdf\",\"url\":\"/attach/年度 计划.pdf\"}")));
        // Rows are selected as 1 then 0, so the copied rows follow selection order: seq [2, 1],
        // with 人均效能 first.
        FormView view = review("instantreviewfi", "yrpg_finance", 1, 0);
        String[] header = {"yrpg_type", "yrpg_sourceid", "yrpg_billno", "yrpg_name", "yrpg_checkdept.id", "yrpg_year",
            "yrpg_entitykey", "yrpg_judge_dimension"};
        String[] copied = {"A", "301", "JX-1", "2026财务部绩效考核表", "201", "2026-01-01", "yrpg_finance", "501"};
        for (int i = 0; i < header.length; i++) {
            assertEquals("[" + copied[i] + "]", values(view, header[i]));
        }
        assertEquals("[2, 1]", values(view, "yrpg_operation_entity.yrpg_seq"));
        assertEquals("[人均效能, 营业收入]", values(view, "yrpg_operation_entity.yrpg_check_index"));
        // Only one of the two rows carries a material, with id 901.
        assertEquals("[901]", values(view, "yrpg_operation_entity.yrpg_brace_material.fbasedataid.id"));
        Map<String, Object> file = view.<AttachmentPanel>getControl("attachmentpanel").getAttachmentData().get(0);
        assertEquals("/attach/年度 计划.pdf", file.get("url"));
        // The url, space included, is copied unchanged and a lastModified key is added.
        assertTrue(file.containsKey("lastModified"));
    }

    @Test
    public void missingSourceRowEndsThePrefill() {
        // Row 999 does not exist, so only 311's row (营业收入) is copied; 312 is skipped and no
        // attachment data is set.
        FormView view = operationBill(301, "[311, 999, 312]");
        assertEquals("[营业收入]", values(view, "yrpg_operation_entity.yrpg_check_index"));
        assertNull(view.<AttachmentPanel>getControl("attachmentpanel").getAttachmentData());
    }

    @Test
    public void checkDepartmentUserMayEditOnlyStatusAndMaterials() {
        // For user 2 the delete button and the complex score are hidden and the rich text and
        // percentage are locked; in row 0 only the status and material cells stay editable, with
        // keys written as field#row.
        user(2);
        FormView view = review("instantreviewfi", "yrpg_finance", 0);
        assertEquals(false, view.visible.get("tb_del"));
        assertEquals(false, view.visible.get("yrpg_complex_score"));
        assertEquals(false, view.enabled.get("yrpg_richtexteditorap"));
        assertEquals(false, view.enabled.get("yrpg_percentage#0"));
        assertEquals(true, view.enabled.get("yrpg_seach_status#0"));
        assertEquals(true, view.enabled.get("yrpg_brace_material#0"));
    }

    @Test
    public void cellLocksFollowTheCheckDepartment() {
        // User 4 on bill 301 has status and material locked but the data material cell editable;
        // on bill 302 the data material cell is locked as well.
        user(4);
        FormView other = operationBill(301, "[311]");
        assertEquals(false, other.enabled.get("yrpg_seach_status#0"));
        assertEquals(false, other.enabled.get("yrpg_brace_material#0"));
        assertEquals(true, other.enabled.get("yrpg_data_brace_material#0"));
        FormView noDepartment = operationBill(302, "[351]");
        assertEquals(false, noDepartment.enabled.get("yrpg_data_brace_material#0"));
        user(1);
        // HR user 1 gets no visibility or lock changes at all.
        FormView hr = operationBill(301, "[311]");
        assertTrue(hr.visible.isEmpty() && hr.enabled.isEmpty());
    }
}
