/*
 * Checks building performance users from the update toolbar button, along with the error listing
 * departments that could not be imported, and checks that the notice task sends one message to the
 * enabled users with role B.
 */
package yrpg.jx.jx.plugin.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.Toolbar;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import yrpg.jx.jx.PluginTestBase;

public class PerformanceUserTest extends PluginTestBase {

    @Test
    public void updateCreatesUsersByRoleAndReportsMissingDepartments() {
        FormView view = FormView.open("yrpg_update_dimension", null);
        // The click leaves six yrpg_jx_user rows, the last three named 财务部, 集团办公室 and 人力资源部 in
        // that order.
        view.<Toolbar>getControl("yrpg_toolbarap").click("yrpg_update");
        List<DynamicObject> users = BusinessDataServiceHelper.rows("yrpg_jx_user");
        assertEquals(6, users.size());
        assertEquals(Arrays.asList("财务部", "集团办公室", "人力资源部"),
                users.subList(3, 6).stream().map(user -> user.getString("name")).collect(Collectors.toList()));
        // The 财务部 user gets role rows A, B and C with user ids 3, 2 and 2; 人力资源部 gets roles B and
        // C.
        assertEquals("[A, B, C]", values(users.get(3), "yrpg_jx_org_user.yrpg_org_user_role"));
        assertEquals("[3, 2, 2]", values(users.get(3), "yrpg_jx_org_user.yrpg_org_user_name.id"));
        assertEquals("[B, C]", values(users.get(5), "yrpg_jx_org_user.yrpg_org_user_role"));
        String error = view.shown.get(view.shown.size() - 1);
        // The last shown line is the error, listing the numbers that were not imported separated
        // by full-width commas; 10039300 is not among them.
        assertTrue(error.startsWith("error: 以下数据未成功导入，请检查后手工导入：\n10039206， 10039330， 10011201"));
        assertFalse(error.contains("10039300"));
    }

    @Test
    public void noticeGoesToEveryEnabledRoleBUser() {
        new PerformanceNoticeTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals(1, MessageCenterServiceHelper.SENT.size());
        // One message goes to users 2 and 1, in that order.
        assertEquals(Arrays.asList(2L, 1L), MessageCenterServiceHelper.SENT.get(0).getUserIds());
    }
}
