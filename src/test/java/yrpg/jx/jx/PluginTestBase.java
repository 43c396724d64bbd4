/*
 * Gives the plugin tests a common starting state and shared helpers. Before each test it empties
 * the static store, attachment and message lists, reloads store.json and makes user 1 current. The
 * helpers open the check bill or the operation bill the way the host does and turn a field path
 * into its values as a string.
 */
package yrpg.jx.jx;

import java.io.InputStream;
import java.util.List;

import org.junit.Before;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

/** Fills the store from store.json before each test; user 1 belongs to HR, user 2 to 财务部. */
public abstract class PluginTestBase {

    @Before
    public void fillStore() throws Exception {
        // The three lists are static and shared, so they are emptied first to keep one test's
        // writes out of the next.
        BusinessDataServiceHelper.STORE.clear();
        AttachmentServiceHelper.FILES.clear();
        MessageCenterServiceHelper.SENT.clear();
        // store.json must sit at the root of the test classpath.
        try (InputStream in = PluginTestBase.class.getResourceAsStream("/store.json")) {
            JSONObject store = JSON.parseObject(in, JSONObject.class);
            store.forEach((entity, records) -> ((JSONArray) records)
                    .forEach(record -> BusinessDataServiceHelper.put((DynamicObject) DynamicObject.of(entity, record))));
        }
        user(1);
    }

    protected static void user(long id) {
        RequestContext.get().setCurrUserId(id);
    }

    protected static DynamicObject checkBill(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, "yrpg_performance_check");
    }

    protected static String values(Object from, String path) {
        // Takes either a FormView, whose current bill is read, or an entity; for example, the ids
        // of two entry rows come back as "[311, 312]".
        return QFilter.values(from instanceof FormView ? ((FormView) from).getModel().getDataEntity(true) : from, path).toString();
    }

    /** Opens check bill 301, selects rows of an entry and runs the operation; returns the form it opened. */
    protected static FormView review(String operateKey, String entry, int... rows) {
        FormView bill = FormView.open("yrpg_performance_check", 301L);
        bill.<EntryGrid>getControl(entry).selectRows(rows);
        bill.invokeOperation(operateKey);
        // Returns the first form the operation opened; when the operation opens none, get(0)
        // throws IndexOutOfBoundsException.
        return bill.forms.get(0);
    }

    /** Opens the operation bill as the host does, with custom params for a yrpg_finance review. */
    protected static FormView operationBill(long billId, String rows) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("yrpg_operation");
        parameter.setCustomParams(JSON.parseObject(
                "{\"type\":\"A\",\"entitykey\":\"yrpg_finance\",\"dimension\":501,\"id\":" + billId + ",\"rows\":" + rows + "}"));
        return FormView.open(parameter);
    }

    protected static List<DynamicObject> rows(FormView view, String entry) {
        // This is the bill's live collection, so changing it changes the form's data before an
        // operation runs.
        return view.getModel().getDataEntity(true).getDynamicObjectCollection(entry);
    }
}
