package yrpg.jx.jx.plugin.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import yrpg.jx.jx.PluginTestBase;

public class CheckBillFormTest extends PluginTestBase {

    /**
     * The expected visibility of the four panels, compared through a TreeMap so that key order is
     * fixed; only yrpg_custom is shown.
     */
    private static final String PANELS = "{advconap=false, yrpg_custom=true, yrpg_internal_operations=false, yrpg_learn_growth=false}";

    @Test
    public void newBillHidesPanelsAndFillsDefaultRows() {
        FormView view = FormView.open("yrpg_performance_check", null);
        assertEquals(false, view.visible.get("advconap"));
        assertEquals(false, view.visible.get("yrpg_learn_growth"));
        // A new bill's default rows point at departments 203 and 202, found through the org and
        // user records in store.json.
        assertEquals("[203]", values(view, "yrpg_leader.yrpg_check_depart4.id"));
        assertEquals("[203]", values(view, "yrpg_connect_cooper.yrpg_check_depart5.id"));
        assertEquals("[加分项 \n（上限为10分）, 减分项, 否决项]", values(view, "yrpg_add.yrpg_add_sub"));
        assertEquals("[202, 202, 202]", values(view, "yrpg_add.yrpg_check_department.id"));
        // 编号找不到时按名称找机构
        DynamicObject office = BusinessDataServiceHelper.loadSingle(103L, "bos_org");
        office.set("number", "99999999");
        // Writing the changed record back means the next open sees number 99999999, yet the
        // department is still 203.
        BusinessDataServiceHelper.put(office);
        assertEquals("[203]", values(FormView.open("yrpg_performance_check", null), "yrpg_leader.yrpg_check_depart4.id"));
    }

    @Test
    public void auditedBillKeepsOnlyTheDepartmentUsersRows() {
        // On audited bill 301, user 2 keeps only finance row 311 and customer row 321, gets the
        // other two entries emptied, and has both target-change buttons disabled.
        user(2);
        FormView view = FormView.open("yrpg_performance_check", 301L);
        assertEquals("[311]", values(view, "yrpg_finance.id"));
        assertEquals("[321]", values(view, "yrpg_cus.id"));
        assertEquals("[]", values(view, "yrpg_internal_oper.id"));
        assertEquals("[]", values(view, "yrpg_learn_grow.id"));
        assertEquals(false, view.enabled.get("yrpg_advco_target_change"));
        assertEquals(false, view.enabled.get("yrpg_lg_target_change"));
        // User 9 gets an empty finance entry and a disabled button as well.
        user(9);
        FormView noRecord = FormView.open("yrpg_performance_check", 301L);
        assertEquals("[]", values(noRecord, "yrpg_finance.id"));
        assertEquals(false, noRecord.enabled.get("yrpg_advco_target_change"));
    }

    @Test
    public void hrIsFoundByNumberOrByName() {
        FormView byNumber = FormView.open("yrpg_performance_check", 301L);
        // User 1 keeps both finance rows; null means the plugin never touched the button's enabled
        // state.
        assertEquals("[311, 312]", values(byNumber, "yrpg_finance.id"));
        assertNull(byNumber.enabled.get("yrpg_advco_target_change"));
        DynamicObject hr = BusinessDataServiceHelper.loadSingle(202L, "yrpg_jx_user");
        // The HR record is renumbered so the number match fails; the name 人力资源部 still matches, but
        // after renaming it to 人事部 user 1 is no longer HR and only row 312 stays.
        hr.set("number", "10000000");
        hr.set("name", "人力资源部");
        BusinessDataServiceHelper.put(hr);
        assertEquals("[311, 312]", values(FormView.open("yrpg_performance_check", 301L), "yrpg_finance.id"));
        hr.set("name", "人事部");
        BusinessDataServiceHelper.put(hr);
        assertEquals("[312]", values(FormView.open("yrpg_performance_check", 301L), "yrpg_finance.id"));
    }

    @Test
    public void otherStatusesShowTheSavedDimensionsAndKeepRows() {
        user(2);
        FormView view = FormView.open("yrpg_performance_check", 302L);
        // Bill 302 is in another status: user 2 sees the saved dimensions and finance row 351 is
        // not filtered out.
        assertEquals(PANELS, new TreeMap<>(view.visible).toString());
        assertEquals("[351]", values(view, "yrpg_finance.id"));
    }

    @Test
    public void dimensionChoiceShowsPanelsAndEmptiesUnchosenEntries() {
        FormView view = FormView.open("yrpg_performance_check", 301L);
        // A dimension collection holding one row numbered wd02 and one empty row shows
        // yrpg_custom, keeps yrpg_cus and empties yrpg_finance.
        view.getModel().setValue("yrpg_judge_dimension",
                DynamicObject.of("yrpg_judge_dimension", JSON.parse("[{\"fbasedataid\":{\"number\":\"wd02\"}},{}]")));
        assertEquals(PANELS, new TreeMap<>(view.visible).toString());
        assertEquals("[]", values(view, "yrpg_finance.id"));
        assertEquals("[321]", values(view, "yrpg_cus.id"));
        // An empty dimension collection hides yrpg_custom and empties yrpg_cus too.
        view.getModel().setValue("yrpg_judge_dimension", new DynamicObjectCollection(null));
        assertEquals(false, view.visible.get("yrpg_custom"));
        assertEquals("[]", values(view, "yrpg_cus.id"));
    }

    @Test
    public void reviewWithoutASelectedRowIsCancelled() {
        FormView view = FormView.open("yrpg_performance_check", 301L);
        for (String review : new String[] {"midyearreviewfi", "instantreviewcu", "midyearreviewin", "instantreviewle"}) {
            // shown is cleared on each pass so that only this operation's message is compared.
            view.shown.clear();
            assertFalse(view.invokeOperation(review).isSuccess());
            assertEquals("[error: 请至少选择一行数据进行回顾！]", view.shown.toString());
        }
        assertTrue(view.forms.isEmpty());
    }

    @Test
    public void reviewAndGoalAdjustOpenTheOperationBill() {
        Map<String, Object> review = review("instantreviewfi", "yrpg_finance", 1).getFormShowParameter().getCustomParams();
        // Selecting row index 1 of yrpg_finance sends row pk 312; instant review is type A and
        // midyear is type B.
        assertEquals(JSON.parseObject("{\"entitykey\":\"yrpg_finance\",\"id\":301,\"type\":\"A\",\"rows\":[312],\"dimension\":501}"), review);
        Map<String, Object> midyear = review("midyearreviewcu", "yrpg_cus", 0).getFormShowParameter().getCustomParams();
        assertEquals("B", midyear.get("type"));
        // Goal adjust selects no rows and still sends every row of the entry, [341,342], with type
        // C.
        Map<String, Object> adjust = review("goaladjustle", "yrpg_learn_grow").getFormShowParameter().getCustomParams();
        assertEquals(JSON.parseObject("{\"entitykey\":\"yrpg_learn_grow\",\"id\":301,\"type\":\"C\",\"rows\":[341,342],\"dimension\":504}"), adjust);
    }
}
