/*
 * Reads a scenario JSON file, loads its "store" records into the in-memory store, then runs each
 * step against whichever form is on top of TABS. Within a step, the keys act in a fixed order:
 * user, open, close, select, set, attach, click, op, list and task act first; after that, report
 * prints the form's output and pushes any forms it opened; show, print and files then read from
 * the form that is on top at that point. Messages sent during the step are printed and cleared
 * last.
 */
package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

/**
 * The start: fills the store from a scenario file, runs its steps through the host stand-in and
 * prints after each step what the host shows. The forms opened are kept as tabs, the last on top.
 */
public class Main {

    /**
     * The top of the deque is the current form: "open" pushes, "close" pops, and report pushes
     * every form that a form opened.
     */
    private static final Deque<FormView> TABS = new ArrayDeque<>();

    public static void main(String[] args) throws Exception {
        // args[0] must be the path of a UTF-8 JSON file; when no argument is given the array
        // access throws.
        JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        // Each "store" key is an entity name whose value must be an array; each record becomes a
        // DynamicObject of that entity type before it is stored.
        scenario.getJSONObject("store").forEach((entity, records) -> ((JSONArray) records)
                .forEach(record -> BusinessDataServiceHelper.put((DynamicObject) DynamicObject.of(entity, record))));
        // Steps run in file order and TABS carries over between them, so a step without "open"
        // acts on whatever form earlier steps left on top.
        for (Object step : scenario.getJSONArray("steps")) {
            run((JSONObject) step);
        }
    }

    /** A scenario value as a field holds it (DynamicObject.of); {"ref": entity, "number": ...} is that stored record. */
    private static Object value(String key, Object json) {
        // A ref object loads only id, number and name of the stored record whose number matches,
        // e.g. {"ref":"bos_org","number":"X"} loads the bos_org record numbered X; any other keys
        // in it are ignored.
        if (json instanceof JSONObject && ((JSONObject) json).containsKey("ref")) {
            JSONObject ref = (JSONObject) json;
            return BusinessDataServiceHelper.loadSingle(ref.getString("ref"), "id, number, name",
                    new QFilter("number", "=", ref.getString("number")).toArray());
        }
        // The JSON is rewritten in place: object members are converted under their own keys, and
        // array items under the parent key, so refs nested at any depth resolve before the outer
        // wrap.
        if (json instanceof JSONObject) {
            ((JSONObject) json).replaceAll(Main::value);
        } else if (json instanceof JSONArray) {
            ((JSONArray) json).replaceAll(item -> value(key, item));
        }
        // Members already replaced by DynamicObjects (such as resolved refs) pass through
        // DynamicObject.of unchanged, because they are neither JSONObject nor JSONArray.
        return DynamicObject.of(key, json);
    }

    private static void run(JSONObject step) throws Exception {
        System.out.println("== " + step.getString("title"));
        // The user is set before "open", so a form opened in the same step already sees that user.
        if (step.containsKey("user")) {
            RequestContext.get().setCurrUserId(step.getLongValue("user"));
        }
        if (step.containsKey("open")) {
            // "id" is passed as parsed and is null when absent; the tests open a new bill with a
            // null id.
            TABS.push(FormView.open(step.getString("open"), step.get("id")));
        }
        if (step.containsKey("close")) {
            // Popping with no tab open throws NoSuchElementException.
            TABS.pop();
        }
        // This is null when no tab is open, so the keys from select through files need an open
        // form.
        FormView view = TABS.peek();
        if (step.containsKey("select")) {
            JSONArray select = step.getJSONArray("select");
            // "select" is [gridKey, [row indexes]].
            view.<EntryGrid>getControl(select.getString(0)).selectRows(select.getObject(1, int[].class));
        }
        if (step.containsKey("set")) {
            // "edit" is optional and has the form [entryKey, rowIndex]; when it is given, each
            // field is set directly on that entry row instead of through getModel().setValue.
            JSONArray edit = step.getJSONArray("edit");
            for (Map.Entry<String, Object> field : step.getJSONObject("set").entrySet()) {
                Object value = value(field.getKey(), field.getValue());
                if (null == edit) {
                    view.getModel().setValue(field.getKey(), value);
                } else {
                    view.getModel().getDataEntity(true).getDynamicObjectCollection(edit.getString(0))
                            .get(edit.getIntValue(1)).set(field.getKey(), value);
                }
            }
        }
        // "attach" is a list of file objects, uploaded to attachmentpanel of the current bill and
        // keyed by form id and primary key.
        if (step.containsKey("attach")) {
            AttachmentServiceHelper.upload(view.getFormShowParameter().getFormId(),
                    view.getModel().getDataEntity(true).getPkValue(), "attachmentpanel", (List) step.getJSONArray("attach"));
        }
        if (step.containsKey("click")) {
            // "click" is [toolbarKey, itemKey].
            view.<Toolbar>getControl(step.getJSONArray("click").getString(0)).click(step.getJSONArray("click").getString(1));
        }
        if (step.containsKey("op")) {
            System.out.println(step.getString("op") + " success: " + view.invokeOperation(step.getString("op")).isSuccess());
        }
        if (step.containsKey("list")) {
            // Prints one line per listed bill with its primary key, yrpg_name and billstatus.
            DynamicObject[] bills = FormView.showList(step.getString("list"));
            System.out.println("list " + step.getString("list") + ": " + bills.length + " bills");
            for (DynamicObject bill : bills) {
                System.out.println("list row: " + bill.getPkValue() + " " + bill.get("yrpg_name") + " " + bill.get("billstatus"));
            }
        }
        // "task" is a fully qualified class name extending AbstractTask with a no-argument
        // constructor; it runs with the current context and empty parameters.
        if (step.containsKey("task")) {
            ((AbstractTask) Class.forName(step.getString("task")).getDeclaredConstructor().newInstance())
                    .execute(RequestContext.get(), new HashMap<>());
        }
        // view is read again after report, because report may have pushed newly opened forms and
        // show and files must read the form now on top.
        if (null != view) {
            report(view);
            view = TABS.peek();
        }
        // "show" is a comma-separated list of field paths with no trimming, so "a, b" looks up "
        // b".
        for (String field : step.getString("show") == null ? new String[0] : step.getString("show").split(",")) {
            System.out.println(field + " = " + QFilter.values(view.getModel().getDataEntity(true), field));
        }
        if (step.containsKey("print")) {
            JSONArray print = step.getJSONArray("print");
            // "print" is [entity, fields] and queries every row with no filter.
            QueryServiceHelper.query(print.getString(0), print.getString(1), new QFilter[0])
                    .forEach(row -> System.out.println(print.getString(0) + ": " + row));
        }
        if (step.containsKey("files")) {
            AttachmentServiceHelper.files(view.getFormShowParameter().getFormId(),
                    view.getModel().getDataEntity(true).getPkValue(), step.getString("files"))
                    .forEach(file -> System.out.println("attachment: " + file));
        }
        // Clearing after printing means each step prints only the messages sent during that step.
        MessageCenterServiceHelper.SENT.forEach(message -> System.out.println("message: " + message));
        MessageCenterServiceHelper.SENT.clear();
    }

    /** Prints what a form showed, and puts each form it opened on top, printing that one's too. */
    private static void report(FormView view) {
        // Lines are cleared once printed so a later step does not print them again.
        view.shown.forEach(line -> System.out.println(line));
        view.shown.clear();
        // Each opened form is pushed and then reported at once, so a form opened by an opened form
        // ends up above it, and the last one opened ends on top.
        for (FormView opened : view.forms) {
            TABS.push(opened);
            report(opened);
        }
        // Clearing stops a later report from pushing the same forms again.
        view.forms.clear();
    }
}
