// Plain stand-in for the host platform's form view behind getView(), and the runtime that opens forms and lists and runs operations.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView {

    /** The bill status each saving operation leaves; a save leaves A only on a bill without one. */
    private static final Map<String, String> STATUS = new HashMap<>();
    static {
        STATUS.put("save", "A");
        STATUS.put("submit", "B");
        STATUS.put("audit", "C");
    }

    /** What the host shows, in order: notifications, visibility and enabled changes, forms opened. */
    public final List<String> shown = new ArrayList<>();
    /** Visibility and enabled state by key, or by "key#row" for an entry row's cell. */
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    /** The forms opened from this one. */
    public final List<FormView> forms = new ArrayList<>();

    private final FormShowParameter parameter;
    private final String formId;
    private final Properties meta;
    private final List<AbstractFormPlugin> plugins;
    private final List<AbstractOperationServicePlugIn> opPlugins;
    private final Map<String, Object> controls = new LinkedHashMap<>();
    private final DataModel model;

    private FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.formId = parameter.getFormId();
        this.meta = meta(formId);
        this.plugins = create(meta, "formplugins");
        this.opPlugins = create(meta, "opplugins");
        this.plugins.forEach(plugin -> plugin.setView(this));
        this.model = new DataModel(e -> plugins.forEach(plugin -> plugin.propertyChanged(e)));
        for (String key : meta.stringPropertyNames()) {
            if (key.startsWith("control.")) {
                controls.put(key.substring(8), newInstance("kd.bos.form.control." + meta.getProperty(key)));
            }
        }
    }

    /**
     * Opens a form from its metadata: a new bill when the parameter names no bill id, else the
     * stored bill. Custom params reach the form through JSON, as the host hands them over.
     */
    public static FormView open(FormShowParameter parameter) {
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        FormView view = new FormView(parameter);
        EventObject event = new EventObject(view);
        view.plugins.forEach(plugin -> plugin.registerListener(event));
        if (null == parameter.getPkId()) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(view.formId);
            bill.set("creator", BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user"));
            bill.set("createtime", new Date());
            for (String entry : view.meta.getProperty("newrows", "").split(",")) {
                if (!entry.isEmpty()) {
                    bill.getDynamicObjectCollection(entry).addNew();
                }
            }
            view.model.setDataEntity(bill);
            view.plugins.forEach(plugin -> plugin.afterCreateNewData(event));
        } else {
            view.model.setDataEntity(BusinessDataServiceHelper.loadSingle(parameter.getPkId(), view.formId));
        }
        view.plugins.forEach(plugin -> plugin.afterBindData(event));
        return view;
    }

    public static FormView open(String formId, Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return open(parameter);
    }

    /** A list of the form's stored bills that its list plugins' custom filters let through. */
    public static DynamicObject[] showList(String formId) {
        SetFilterEvent event = new SetFilterEvent();
        FormView.<AbstractListPlugin>create(meta(formId), "listplugins").forEach(plugin -> plugin.setFilter(event));
        return BusinessDataServiceHelper.load(formId, "id, yrpg_name, billstatus", event.getCustomQFilters().toArray(new QFilter[0]));
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public DataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
        shown.add("visible " + value + ": " + String.join(", ", keys));
    }

    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
        shown.add("enable " + value + ": " + String.join(", ", keys));
    }

    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, value);
        }
        shown.add("enable " + value + " row " + row + ": " + String.join(", ", keys));
    }

    /**
     * This does nothing in this stub, unlike the host platform, where updateView sends the named
     * control's current value to the client.
     */
    public void updateView(String key) {
    }

    public void showErrorNotification(String message) {
        shown.add("error: " + message);
    }

    public void showSuccessNotification(String message) {
        shown.add("success: " + message);
    }

    /**
     * The child form opens at once, within this call, so its plugins run before this method
     * returns; the host platform only asks the client to open the form, so there its plugins run
     * later.
     */
    public void showForm(FormShowParameter parameter) {
        FormView form = open(parameter);
        forms.add(form);
        shown.add("opened " + parameter.getFormId() + " " + parameter.getCustomParams());
    }

    /**
     * Runs an operation: beforeDoOperation (a cancel ends it); for save, submit and audit the
     * operation plugins around a save of the bills they keep; refresh reloads and rebinds the
     * bill; then afterDoOperation, failed only when a saving operation kept no bill.
     */
    public OperationResult invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return new OperationResult(false);
        }
        boolean success = true;
        // Saving operations here run no validation rules and no transaction, whereas the host
        // platform first runs the operation's configured validators, which can stop the save, and
        // rolls back a failed save.
        if (STATUS.containsKey(operateKey)) {
            BeginOperationTransactionArgs args =
                    new BeginOperationTransactionArgs(operateKey, new DynamicObject[] {model.getDataEntity(true)});
            opPlugins.forEach(plugin -> plugin.beginOperationTransaction(args));
            for (DynamicObject bill : args.getDataEntities()) {
                if (!"save".equals(operateKey) || null == bill.get("billstatus")) {
                    bill.set("billstatus", STATUS.get(operateKey));
                }
                BusinessDataServiceHelper.put(bill);
                controls.forEach((key, control) -> {
                    if (control instanceof AttachmentPanel && null != ((AttachmentPanel) control).getAttachmentData()) {
                        List<Map<String, Object>> files = AttachmentServiceHelper.files(formId, bill.getPkValue(), key);
                        files.clear();
                        files.addAll(((AttachmentPanel) control).getAttachmentData());
                    }
                });
            }
            success = args.getDataEntities().length > 0;
            AfterOperationArgs after = new AfterOperationArgs(operateKey, args.getDataEntities());
            opPlugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(after));
        } else if ("refresh".equals(operateKey)) {
            model.setDataEntity(BusinessDataServiceHelper.loadSingle(model.getDataEntity(true).getPkValue(), formId));
            plugins.forEach(plugin -> plugin.afterBindData(new EventObject(this)));
        }
        OperationResult result = new OperationResult(success);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operateKey, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    private static Properties meta(String formId) {
        Properties meta = new Properties();
        try (InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".properties")) {
            meta.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return meta;
    }

    private static <T> List<T> create(Properties meta, String key) {
        List<T> created = new ArrayList<>();
        for (String className : meta.getProperty(key, "").split(",")) {
            if (!className.trim().isEmpty()) {
                created.add(newInstance(className.trim()));
            }
        }
        return created;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
