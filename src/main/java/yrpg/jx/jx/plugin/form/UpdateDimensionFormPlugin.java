/*
 * Builds one yrpg_jx_user record per preset department when the yrpg_update toolbar button is
 * clicked. For index i it loads the department by its ORG_NUM_LIST code and copies the
 * department's name and number onto a new record. It then adds up to three member rows, taken from
 * DIRECTOR_LIST, PERFORMANCE_LIST and DATA_LIST at the same index, with roles A, B and C. All
 * built records are saved in one call, and a notice lists any department codes that were not
 * found.
 */
package yrpg.jx.jx.plugin.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.plugin.Plugin;

/**
 * <p>
 * 按预设的部门和人员编码批量生成绩效人员数据
 * </p>
 *
 */
public class UpdateDimensionFormPlugin extends AbstractFormPlugin implements Plugin {

    /**
     * The four lists are read by the same index. Entry i of each belongs to the department at
     * ORG_NUM_LIST.get(i), and the other three must be as long as ORG_NUM_LIST, the loop bound.
     */
    private static final List<String> ORG_NUM_LIST = Arrays.asList(
            "10039300","10039206","10039330","10011201","10017001",
            "10036264","10037722","10037371","10035706","10035208",
            "10011211","10035716","10035709","10039331","10011323",
            "10039266","10039588","10037867","10013000","10039928"
    );
    /**
     * User number per department, added as a member row with role A.
     */
    private static final List<String> DIRECTOR_LIST = Arrays.asList(
            "00001435","00023591","00003755","00001322","00070562",
            "00017824","00057180","00063606","00023591","00006013",
            "00020205","00063901","00000151","00049648","00019279",
            "00017153","00070287","00017153","00001336","00068655"
    );
    /**
     * User number per department, added as a member row with role B.
     */
    private static final List<String> PERFORMANCE_LIST = Arrays.asList(
            "00071038","00058608","00064975","00001563","00030389",
            "00026013","00043944","00050821","00031157","00033082",
            "00032535","00072464","00008595","00063789","00071501",
            "00030381","00064858","00071809","00023034","00033356"
    );
    /**
     * User number per department, added as a member row with role C. It holds the same codes as
     * PERFORMANCE_LIST, so each department gets the same user in roles B and C.
     */
    private static final List<String> DATA_LIST = Arrays.asList(
            "00071038","00058608","00064975","00001563","00030389",
            "00026013","00043944","00050821","00031157","00033082",
            "00032535","00072464","00008595","00063789","00071501",
            "00030381","00064858","00071809","00023034","00033356"
    );

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // Without this listener, itemClick is never called for buttons on the yrpg_toolbarap
        // toolbar.
        Toolbar toolbar = this.getControl("yrpg_toolbarap");
        toolbar.addItemClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt){
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (StringUtils.equals("yrpg_update", itemKey)) {
            List<DynamicObject> saveList = new ArrayList<>();
            List<String> falseList = new ArrayList<>();
            for (int i = 0; i < ORG_NUM_LIST.size(); i++) {
                // A fresh record is made on every click. Nothing looks up records saved by an
                // earlier click, so each click saves another full set.
                DynamicObject jxUser = BusinessDataServiceHelper.newDynamicObject("yrpg_jx_user");
                //设置绩效专员
                //启用状态
                jxUser.set("status", "C");
                //有效
                jxUser.set("enable", "1");
                //所属部门
                QFilter orgFilter = new QFilter("number", "=", ORG_NUM_LIST.get(i));
                // A code with no matching bos_org goes to falseList, and no record is built for
                // it.
                DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org", "id, number, name", orgFilter.toArray());
                if (null != org) {
                    jxUser.set("yrpg_orgfield", org);
                    jxUser.set("name", org.getString("name"));
                    // The record takes the department's number and name, which are the fields
                    // DimensionChangeListPlugin compares against its fixed values.
                    jxUser.set("number", org.getString("number"));
                    DynamicObjectCollection entities = jxUser.getDynamicObjectCollection("yrpg_jx_org_user");
                    QFilter directorFilter = new QFilter("number", "=", DIRECTOR_LIST.get(i));
                    DynamicObject directorUser = BusinessDataServiceHelper.loadSingle("bos_user", "id", directorFilter.toArray());
                    // A user number with no match is skipped without notice. The record is still
                    // saved with fewer member rows, possibly none.
                    if (null != directorUser) {
                        DynamicObject entity = entities.addNew();
                        entity.set("yrpg_org_user_name", directorUser);
                        entity.set("yrpg_org_user_role", "A");
                    }
                    QFilter performanceFilter = new QFilter("number", "=", PERFORMANCE_LIST.get(i));
                    DynamicObject performanceUser = BusinessDataServiceHelper.loadSingle("bos_user", "id", performanceFilter.toArray());
                    if (null != performanceUser) {
                        DynamicObject entity = entities.addNew();
                        entity.set("yrpg_org_user_name", performanceUser);
                        entity.set("yrpg_org_user_role", "B");
                    }
                    QFilter dataFilter = new QFilter("number", "=", DATA_LIST.get(i));
                    DynamicObject dataUser = BusinessDataServiceHelper.loadSingle("bos_user", "id", dataFilter.toArray());
                    if (null != dataUser) {
                        DynamicObject entity = entities.addNew();
                        entity.set("yrpg_org_user_name", dataUser);
                        entity.set("yrpg_org_user_role", "C");
                    }
                    saveList.add(jxUser);
                } else {
                    falseList.add(ORG_NUM_LIST.get(i));
                }
            }
            // All records are saved in one call after the loop, even when every department was
            // missing and the array is empty.
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
            // Only missing departments count as failures; missing users never change the message.
            if (falseList.isEmpty()) {
                this.getView().showSuccessNotification("数据刷新成功！");
            } else {
                // For a falseList of X and Y, the message ends with "X， Y".
                StringJoiner stringJoiner = new StringJoiner("， ");
                falseList.forEach(stringJoiner::add);
                this.getView().showErrorNotification("以下数据未成功导入，请检查后手工导入：\n" + stringJoiner);
            }
        }
    }
}
