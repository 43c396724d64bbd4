/*
 * Checks the audit operation on the operation bill, which writes the reviewed rows back into check
 * bill 301. For reviews, rows are matched by seq and the attachments and average are updated. A
 * goal adjust rebuilds the whole entry from the remaining rows. The entry key chooses the numeric
 * suffix of the fields that are written.
 */
package yrpg.jx.jx.plugin.operate;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import yrpg.jx.jx.PluginTestBase;

public class DimensionOperateOpPluginTest extends PluginTestBase {

    @Test
    public void auditWritesRowsBackBySeqWithAttachmentsAndAverage() {
        AttachmentServiceHelper.upload("yrpg_performance_check", 301L, "attachmentpanel",
                Collections.singletonList(JSON.parseObject("{\"name\":\"计划.pdf\",\"url\":\"/attach/计划.pdf\"}")));
        FormView view = review("instantreviewfi", "yrpg_finance", 1);
        // Row 0 of the operation bill is source row 312, whose percentage becomes 100.
        rows(view, "yrpg_operation_entity").get(0).set("yrpg_percentage", 100);
        view.invokeOperation("audit");
        DynamicObject check = checkBill(301L);
        // Written back by seq, the finance rows keep their order, so only the second one changes
        // to 100.
        assertEquals("[80, 100]", values(check, "yrpg_finance.yrpg_percentage"));
        assertEquals("[营业收入, 人均效能]", values(check, "yrpg_finance.yrpg_check_index"));
        assertEquals(new BigDecimal("69.33333"), check.getBigDecimal("yrpg_average"));
        // Audit adds the copied attachment back beside the original, so the same url appears
        // twice.
        assertEquals(Arrays.asList("/attach/计划.pdf", "/attach/计划.pdf"), AttachmentServiceHelper
                .files("yrpg_performance_check", 301L, "attachmentpanel").stream().map(file -> file.get("url")).collect(Collectors.toList()));
    }

    @Test
    public void goalAdjustAuditRebuildsTheEntry() {
        FormView view = review("goaladjustle", "yrpg_learn_grow");
        // After dropping the first row, the audited goal adjust leaves yrpg_learn_grow with the
        // single row 认证 at 56 and an average of 71.20000.
        rows(view, "yrpg_operation_entity").remove(0);
        view.invokeOperation("audit");
        DynamicObject check = checkBill(301L);
        assertEquals("[认证]", values(check, "yrpg_learn_grow.yrpg_check_index3"));
        assertEquals("[56]", values(check, "yrpg_learn_grow.yrpg_percentage3"));
        assertEquals(new BigDecimal("71.20000"), check.getBigDecimal("yrpg_average"));
    }

    @Test
    public void entryKeyPicksTheFieldSuffix() {
        // Each row gives the review key, the entry, the field suffix and the original index:
        // yrpg_cus uses 1, yrpg_internal_oper 2 and yrpg_learn_grow 3, so yrpg_check_index is
        // written to yrpg_check_index1, 2 or 3.
        String[][] entries = {{"midyearreviewcu", "yrpg_cus", "1", "客户满意度"},
            {"midyearreviewin", "yrpg_internal_oper", "2", "流程效率"}, {"midyearreviewle", "yrpg_learn_grow", "3", "培训"}};
        for (String[] entry : entries) {
            FormView view = review(entry[0], entry[1], 0);
            assertEquals("[" + entry[3] + "]", values(view, "yrpg_operation_entity.yrpg_check_index"));
            rows(view, "yrpg_operation_entity").get(0).set("yrpg_check_index", "新" + entry[3]);
            view.invokeOperation("audit");
            // Every pass audits bill 301 in the store, but each pass changes a different entry.
            assertEquals("新" + entry[3], checkBill(301L).getDynamicObjectCollection(entry[1]).get(0).get("yrpg_check_index" + entry[2]));
        }
    }
}
