/*
 * Checks the check bill's operations. Saving names the bill and reloads it, while saving without a
 * department fails and stores nothing. Submitting averages the four entries and moves the status
 * to B, and the list shows a department user only the audited bills.
 */
package yrpg.jx.jx.plugin.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import yrpg.jx.jx.PluginTestBase;

public class CheckBillOperationTest extends PluginTestBase {

    @Test
    public void saveNamesTheBillAndRefreshesIt() {
        FormView view = FormView.open("yrpg_performance_check", null);
        view.getModel().setValue("yrpg_checkdept", BusinessDataServiceHelper.loadSingle(201L, "yrpg_jx_user"));
        view.getModel().setValue("yrpg_year", "2025-03-01");
        DynamicObject bill = view.getModel().getDataEntity(true);
        assertTrue(view.invokeOperation("save").isSuccess());
        // The name is built from the year of 2025-03-01, the department name 财务部 and 绩效考核表; the
        // saved status is A.
        assertEquals("2025财务部绩效考核表", checkBill(bill.getPkValue()).getString("yrpg_name"));
        assertEquals("A", checkBill(bill.getPkValue()).getString("billstatus"));
        // After a successful save the model holds a reloaded entity instead of the one it was
        // editing.
        assertNotSame(bill, view.getModel().getDataEntity(true));
    }

    @Test
    public void saveDropsABillWithoutDepartment() {
        FormView view = FormView.open("yrpg_performance_check", null);
        view.getModel().setValue("yrpg_year", "2025-03-01");
        DynamicObject bill = view.getModel().getDataEntity(true);
        // The failed save leaves only the two bills from store.json in the store, and the model
        // keeps its entity.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(2, BusinessDataServiceHelper.rows("yrpg_performance_check").size());
        assertSame(bill, view.getModel().getDataEntity(true));
    }

    @Test
    public void submitAveragesTheFourEntries() {
        FormView.open("yrpg_performance_check", 301L).invokeOperation("submit");
        // The average is kept to five decimals; the status moves to B on submit.
        assertEquals(new BigDecimal("67.66667"), checkBill(301L).getBigDecimal("yrpg_average"));
        assertEquals("B", checkBill(301L).getString("billstatus"));
        FormView empty = FormView.open("yrpg_performance_check", 302L);
        // With finance emptied the submit still succeeds and the average comes out as zero.
        empty.getModel().getDataEntity(true).getDynamicObjectCollection("yrpg_finance").clear();
        assertTrue(empty.invokeOperation("submit").isSuccess());
        assertEquals(BigDecimal.ZERO, checkBill(302L).getBigDecimal("yrpg_average"));
    }

    @Test
    public void departmentUserListsOnlyAuditedBills() {
        // User 2 lists only audited bill 301; users 1 and 9 see both bills.
        user(2);
        DynamicObject[] listed = FormView.showList("yrpg_performance_check");
        assertEquals(1, listed.length);
        assertEquals(301L, listed[0].getPkValue());
        user(1);
        assertEquals(2, FormView.showList("yrpg_performance_check").length);
        user(9);
        assertEquals(2, FormView.showList("yrpg_performance_check").length);
    }
}
