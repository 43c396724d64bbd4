/*
 * Drives a performance-assessment bill form. New bills get a default department on two entries and
 * three preset rows of add, deduct and veto rules. The selected dimensions decide which of four
 * dimension panels are shown, and panels that are deselected have their entry cleared. Review and
 * adjust operations open a yrpg_operation bill that carries the chosen entry rows. When the bill
 * status is "C", users outside the user record matched by number 10011323 or the name 人力资源部 get
 * read-only target-change fields and see only the rows assigned to them.
 */
package yrpg.jx.jx.plugin.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.sdk.plugin.Plugin;

/**
 * @description 绩效考核变更插件
 */
public class DimensionChangeFormPlugin extends AbstractFormPlugin implements Plugin {

  /** 维度字段key */
  private static final String KEY_DIMENSION = "yrpg_judge_dimension";

  /**
   * The four dimension entry keys. Every method maps these by index: 0 to the finance panel and
   * wd01, 1 to the customer panel and wd02, 2 to internal operations and wd03, 3 to learning and
   * wd04. Reordering the list would send each operation, filter and cleanup to the wrong entry.
   */
  private static final List<String> ENTITY_KEY =
      Arrays.asList("yrpg_finance", "yrpg_cus", "yrpg_internal_oper", "yrpg_learn_grow");

  @Override
  public void afterCreateNewData(EventObject e) {
    // All four dimension panels start hidden. They only show once propertyChanged sees a matching
    // dimension number.
    super.afterCreateNewData(e);
    // 都不可见
    this.getView().setVisible(false, "advconap");
    this.getView().setVisible(false, "yrpg_custom");
    this.getView().setVisible(false, "yrpg_internal_operations");
    this.getView().setVisible(false, "yrpg_learn_growth");

    DynamicObject dataEntity = this.getModel().getDataEntity(true);

    // queryBasedata returns the assessment-user record tied to the organisation, or null if none
    // is found. In that case the department fields below are set to null.
    DynamicObject office = this.queryBasedata("集团办公室", "10035706");

    DynamicObjectCollection leaderEntities = dataEntity.getDynamicObjectCollection("yrpg_leader");
    // Every existing leader row gets the same office record. If the collection is empty, this loop
    // does nothing.
    for (DynamicObject leaderEntity : leaderEntities) {
      leaderEntity.set("yrpg_check_depart4", office);
    }
    DynamicObjectCollection connectEntities =
        dataEntity.getDynamicObjectCollection("yrpg_connect_cooper");
    for (DynamicObject connectEntity : connectEntities) {
      connectEntity.set("yrpg_check_depart5", office);
    }

    DynamicObjectCollection addEntities = dataEntity.getDynamicObjectCollection("yrpg_add");
    DynamicObject org = this.queryBasedata("人力资源部", "10011323");
    // The loop adds exactly three rows in a fixed order: add items, deduct items, veto. The
    // default branch is never reached for i in 0..2.
    for (int i = 0; i < 3; i++) {
      DynamicObject entity = addEntities.addNew();
      switch (i) {
        case 0:
          entity.set("yrpg_add_sub", "加分项 \n（上限为10分）");
          entity.set(
              "yrpg_check_standard2",
              "1、获评集团年度优秀团队加2分，获评集团年度优秀个人加2分（此项加分上限为2分）\n"
                  + "2、年度干部评价结果为绿灯加5分，黄灯加3分\n"
                  + "3、跨一级部门或跨法人机构承担重要领导责任的加3分");
          entity.set("yrpg_check_department", org);
          break;
        case 1:
          entity.set("yrpg_add_sub", "减分项");
          entity.set(
              "yrpg_check_standard2",
              "1、年度干部评价亮灯结果为黄-扣减5分（若考察期内亮灯结果为黄-扣减2分）；红灯扣减10分并按要求进行降职、降级、降薪、离退等处理\n"
                  + "2、违反集团《保密管理规定》，根据规定进行处罚，并视情节严重程度扣减5~20分\n"
                  + "3、下属违反廉洁规定，其上级需承担连带责任，直接上级扣减20分，单位/部门负责人扣减10分\n"
                  + "4、下属严重违反公司规章制度或在工作中出现重大错误，其上级需承担连带责任，视情节严重程度，扣减5~20分\n"
                  + "5、部门发起的审批流程被董事长否决或退回的，视事项严重程度，部门发起人和部门负责人扣减5~10分");
          entity.set("yrpg_check_department", org);
          break;
        case 2:
          entity.set("yrpg_add_sub", "否决项");
          entity.set(
              "yrpg_check_standard2", "违反政治、质量、作风、廉洁四条红线，年度绩效考核成绩为零");
          entity.set("yrpg_check_department", org);
          break;
        default:
          break;
      }
    }
    // The edited collection is written back through the model rather than only changed on the data
    // entity.
    this.getModel().setValue("yrpg_add", addEntities);
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    String status = String.valueOf(this.getModel().getValue("billstatus"));
    this.setFormType(status);
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    super.propertyChanged(e);
    // Only changes to the dimension field are handled. Any other property change does nothing
    // here.
    String fieldKey = e.getProperty().getName();
    ChangeData[] changeSet = e.getChangeSet();
    if (StringUtils.equals(DimensionChangeFormPlugin.KEY_DIMENSION, fieldKey)) {
      // The dimension field holds several values, so the new value is a collection. Each element
      // links to its base-data record through fbasedataid.
      DynamicObjectCollection newValue = (DynamicObjectCollection) changeSet[0].getNewValue();
      if (CollectionUtils.isNotEmpty(newValue)) {
        // Builds the list of selected dimension numbers and skips elements with no linked record.
        // For example, picking dimensions wd01 and wd03 shows the finance and internal-operations
        // panels and hides and clears yrpg_cus and yrpg_learn_grow.
        List<String> collect =
            newValue.stream()
                .filter(o -> null != o.getDynamicObject("fbasedataid"))
                .map(o -> o.getDynamicObject("fbasedataid").getString("number"))
                .collect(Collectors.toList());
        if (collect.contains("wd01")) {
          // 包含财务维度
          this.getView().setVisible(Boolean.TRUE, "advconap");
        } else {
          this.getView().setVisible(Boolean.FALSE, "advconap");
          // Hiding a panel also empties its entry, so rows for a deselected dimension are not kept
          // on the bill.
          this.cleanEntries(ENTITY_KEY.get(0));
        }
        if (collect.contains("wd02")) {
          // 包含客户维度
          this.getView().setVisible(Boolean.TRUE, "yrpg_custom");
        } else {
          this.getView().setVisible(Boolean.FALSE, "yrpg_custom");
          this.cleanEntries(ENTITY_KEY.get(1));
        }
        if (collect.contains("wd03")) {
          // 包含内部运营维度
          this.getView().setVisible(Boolean.TRUE, "yrpg_internal_operations");
        } else {
          this.getView().setVisible(Boolean.FALSE, "yrpg_internal_operations");
          this.cleanEntries(ENTITY_KEY.get(2));
        }
        if (collect.contains("wd04")) {
          // 包含学习成长维度
          this.getView().setVisible(Boolean.TRUE, "yrpg_learn_growth");
        } else {
          this.getView().setVisible(Boolean.FALSE, "yrpg_learn_growth");
          this.cleanEntries(ENTITY_KEY.get(3));
        }
      } else {
        // 为空的情况下 都不显示
        this.getView()
            .setVisible(
                Boolean.FALSE,
                "advconap",
                "yrpg_custom",
                "yrpg_internal_operations",
                "yrpg_learn_growth");
        // With no dimension selected at all, all four entries are emptied in one call.
        this.cleanEntries(
            "yrpg_finance", "yrpg_cus", "yrpg_internal_oper", "yrpg_learn_grow");
      }
      // The panels are redrawn after every dimension change, whichever branch ran.
      this.getView().updateView("advconap");
      this.getView().updateView("yrpg_custom");
      this.getView().updateView("yrpg_internal_operations");
      this.getView().updateView("yrpg_learn_growth");
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    FormOperate formOperate = (FormOperate) args.getSource();
    // The operation key suffix fi, cu, in or le picks the entry at index 0, 1, 2 or 3. Only
    // midyear and instant review keys are checked here. goaladjust keys pass unchecked, and for
    // them showForm sends every row no matter what is selected.
    String operateKey = formOperate.getOperateKey();
    // 中期回顾:不允许一行都没选
    if (StringUtils.equals("midyearreviewfi", operateKey)
        || StringUtils.equals("instantreviewfi", operateKey)) {
      // entrySelectValidator returns true when nothing is selected. That cancels the operation
      // before it runs, and an error notice has already been shown.
      if (this.entrySelectValidator(ENTITY_KEY.get(0))) {
        args.setCancel(Boolean.TRUE);
      }
    } else if (StringUtils.equals("midyearreviewcu", operateKey)
        || StringUtils.equals("instantreviewcu", operateKey)) {
      if (this.entrySelectValidator(ENTITY_KEY.get(1))) {
        args.setCancel(Boolean.TRUE);
      }
    } else if (StringUtils.equals("midyearreviewin", operateKey)
        || StringUtils.equals("instantreviewin", operateKey)) {
      if (this.entrySelectValidator(ENTITY_KEY.get(2))) {
        args.setCancel(Boolean.TRUE);
      }
    } else if (StringUtils.equals("midyearreviewle", operateKey)
        || StringUtils.equals("instantreviewle", operateKey)) {
      if (this.entrySelectValidator(ENTITY_KEY.get(3))) {
        args.setCancel(Boolean.TRUE);
      }
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);
    // Each review key opens the operation form for its entry: midyearreview with type B,
    // goaladjust with type C, and instantreview with type A.
    String operateKey = afterDoOperationEventArgs.getOperateKey();
    if (StringUtils.equals("midyearreviewfi", operateKey)) {
      // 打开 目标变更表单
      this.showForm(ENTITY_KEY.get(0), "B");
    } else if (StringUtils.equals("midyearreviewcu", operateKey)) {
      this.showForm(ENTITY_KEY.get(1), "B");
    } else if (StringUtils.equals("midyearreviewin", operateKey)) {
      this.showForm(ENTITY_KEY.get(2), "B");
    } else if (StringUtils.equals("midyearreviewle", operateKey)) {
      this.showForm(ENTITY_KEY.get(3), "B");
    } else if (StringUtils.equals("goaladjustfi", operateKey)) {
      this.showForm(ENTITY_KEY.get(0), "C");
    } else if (StringUtils.equals("goaladjustcu", operateKey)) {
      this.showForm(ENTITY_KEY.get(1), "C");
    } else if (StringUtils.equals("goaladjustin", operateKey)) {
      this.showForm(ENTITY_KEY.get(2), "C");
    } else if (StringUtils.equals("goaladjustle", operateKey)) {
      this.showForm(ENTITY_KEY.get(3), "C");
    } else if (StringUtils.equals("instantreviewfi", operateKey)) {
      this.showForm(ENTITY_KEY.get(0), "A");
    } else if (StringUtils.equals("instantreviewcu", operateKey)) {
      this.showForm(ENTITY_KEY.get(1), "A");
    } else if (StringUtils.equals("instantreviewin", operateKey)) {
      this.showForm(ENTITY_KEY.get(2), "A");
    } else if (StringUtils.equals("instantreviewle", operateKey)) {
      this.showForm(ENTITY_KEY.get(3), "A");
    } else if (StringUtils.equals("save", operateKey)
        && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
      // The refresh is invoked only after a successful save. A failed save leaves the view as it
      // is.
      this.getView().invokeOperation("refresh");
    }
  }

  @Override
  public void customEvent(CustomEventArgs e) {
    super.customEvent(e);
  }

  /**
   * 清空分录
   *
   * @param entityKey 分录标识
   */
  private void cleanEntries(String... entityKey) {
    // Each entry is cleared in place on the data entity and then written back through the model.
    // An empty argument list clears nothing.
    for (String key : entityKey) {
      DynamicObjectCollection entity =
          this.getModel().getDataEntity(true).getDynamicObjectCollection(key);
      entity.clear();
      this.getModel().setValue(key, entity);
    }
  }

  private DynamicObject queryBasedata(String name, String number) {
    // The organisation is looked up by number first and by name only if that finds nothing. Only
    // the id is loaded, so the result is used just for its primary key.
    QFilter numberFilter = new QFilter("number", "=", number);
    DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org", "id", numberFilter.toArray());
    if (null == org) {
      QFilter filter = new QFilter("name", "=", name);
      org = BusinessDataServiceHelper.loadSingle("bos_org", "id", filter.toArray());
    }
    // 获取考核用户信息
    if (null != org) {
      // Finds the assessment-user record whose yrpg_orgfield points at that organisation. The
      // method returns null when either lookup finds nothing.
      QFilter filter = new QFilter("yrpg_orgfield.id", "=", org.getPkValue());
      return BusinessDataServiceHelper.loadSingle("yrpg_jx_user", "id", filter.toArray());
    }
    return null;
  }

  /** 校验 entry 选择 */
  private boolean entrySelectValidator(String entityKey) {
    // The entry key is also the id of its grid control, so the same key reads the selected row
    // indexes.
    EntryGrid entryGrid = this.getControl(entityKey);
    int[] selectRows = entryGrid.getSelectRows();
    if (selectRows.length < 1) {
      this.getView().showErrorNotification("请至少选择一行数据进行回顾！");
      // true means the check failed. Callers cancel the operation on true.
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }

  /** 跳转动态表单 */
  private void showForm(String entityKey, String type) {
    // The target bill opens in a new main tab in add-new status. All context travels in the custom
    // params map.
    BillShowParameter billShowParameter = new BillShowParameter();
    // 在新标签页打开编辑页
    billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    // 填入目标单据id
    billShowParameter.setFormId("yrpg_operation");
    // 单据状态为新增态
    billShowParameter.setStatus(OperationStatus.ADDNEW);
    // 使用customParam传递主单id
    Map<String, Object> map = new HashMap<>();
    map.put("type", type);
    map.put("entitykey", entityKey);
    // getDimension returns the dimension primary key matched by name, or 0L when no record is
    // found.
    map.put("dimension", this.getDimension(entityKey)); // 传递新的维度id
    map.put("id", this.getModel().getDataEntity(true).getPkValue()); // 传递主单id
    // 获取选中行
    EntryGrid entryGrid = this.getControl(entityKey);
    // Selected indexes are positions in the grid. They are used directly as indexes into the entry
    // collection read on the next line.
    int[] selectRows = entryGrid.getSelectRows();
    DynamicObjectCollection entryEntities =
        this.getModel().getDataEntity(true).getDynamicObjectCollection(entityKey);

    // 最终要传回表单的值
    List<Object> rows = new ArrayList<>();
    // C:全选entry
    if (StringUtils.equals("C", type)) {
      // Type C sends every row's primary key. For example, with three rows and only row 1
      // selected, all three keys are still sent.
      entryEntities.stream().forEach(e -> rows.add(e.getPkValue()));
    } else {
      // Types A and B send only the selected rows. Selected indexes [0, 2] give the primary keys
      // of the first and third entries.
      for (int selectRow : selectRows) {
        rows.add(entryEntities.get(selectRow).getPkValue());
      }
    }
    map.put("rows", rows); // 传递选中entry 行id
    billShowParameter.setCustomParams(map);
    // 打开表单
    this.getView().showForm(billShowParameter);
  }

  private Object getDimension(String entityKey) {
    // This starting filter can never match. For an entry key outside ENTITY_KEY, loadSingle finds
    // nothing and 0L is returned.
    QFilter filter = new QFilter("1", "!=", 1);
    if (StringUtils.equals(entityKey, ENTITY_KEY.get(0))) {
      filter = new QFilter("name", "=", "财务");
    } else if (StringUtils.equals(entityKey, ENTITY_KEY.get(1))) {
      filter = new QFilter("name", "=", "客户");
    } else if (StringUtils.equals(entityKey, ENTITY_KEY.get(2))) {
      filter = new QFilter("name", "=", "内部运营");
    } else if (StringUtils.equals(entityKey, ENTITY_KEY.get(3))) {
      filter = new QFilter("name", "=", "学习成长");
    }

    DynamicObject dimension =
        BusinessDataServiceHelper.loadSingle("yrpg_dimension", "id", filter.toArray());
    // Only the id is loaded, so the result is either that primary key or the 0L default.
    return null != dimension ? dimension.getPkValue() : 0L;
  }

  /** 设置表单的类型 */
  private void setFormType(String status) {
    // Status "C" applies the department restrictions. Every other status only syncs panel
    // visibility with the saved dimensions.
    if (StringUtils.equals("C", status)) {
      // 获取机构用户
      long currUserId = RequestContext.get().getCurrUserId();
      QFilter userFilter = new QFilter("yrpg_jx_org_user.yrpg_org_user_name.id", "=", currUserId);
      // Loads every assessment-user record whose org-user entry names the logged-in user. There
      // may be several, one for each organisation the user belongs to.
      DynamicObject[] jxUser =
          BusinessDataServiceHelper.load("yrpg_jx_user", "number, name, yrpg_orgfield", userFilter.toArray());
      if (null != jxUser) {
        // 人力资源部
        List<Object> hrList =
            Arrays.stream(jxUser)
                .filter(
                    o ->
                        StringUtils.equals("10011323", o.getString("number"))
                            || StringUtils.equals("人力资源部", o.getString("name")))
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        // The restrictions apply only when none of the user's records matches the number 10011323
        // or the name 人力资源部. A user matching either one keeps full access to all rows.
        if (hrList.isEmpty()) {
          // 非人力资源部数据 不可编辑
          getView()
              .setEnable(
                  Boolean.FALSE,
                  "yrpg_advco_target_change",
                  "yrpg_cus_target_change",
                  "yrpg_in_target_change",
                  "yrpg_lg_target_change");
          // The yrpg_check_depart fields hold yrpg_jx_user records (queryBasedata fills
          // yrpg_check_depart4/5 with the same kind of record), so they are matched by these keys.
          List<Object> jxUserIds =
              Arrays.stream(jxUser)
                  .filter(o -> null != o.getDynamicObject("yrpg_orgfield"))
                  .map(DataEntityBase::getPkValue)
                  .collect(Collectors.toList());
          // 其他部门的数据 删除掉 非本人数据
          DynamicObject dataEntity = this.getModel().getDataEntity(true);
          // 财务entry
          DynamicObjectCollection fiEntities =
              dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(0));
          if (CollectionUtils.isNotEmpty(fiEntities)) {
            // Removes rows with an empty check department as well as rows assigned to someone
            // else. For example, with jxUserIds [101], a row whose yrpg_check_depart key is 205 is
            // removed and a row with 101 is kept.
            fiEntities.removeIf(
                o ->
                    null == o.getDynamicObject("yrpg_check_depart")
                        || !jxUserIds.contains(o.getDynamicObject("yrpg_check_depart").getPkValue()));
            // Each entry uses its own department field (yrpg_check_depart, then depart1, depart2
            // and depart3). The filtered collection is written back through the model.
            this.getModel().setValue(ENTITY_KEY.get(0), fiEntities);
          }
          // 客户entry
          DynamicObjectCollection cuEntities =
              dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(1));
          if (CollectionUtils.isNotEmpty(cuEntities)) {
            cuEntities.removeIf(
                o ->
                    null == o.getDynamicObject("yrpg_check_depart1")
                        || !jxUserIds.contains(
                            o.getDynamicObject("yrpg_check_depart1").getPkValue()));
            this.getModel().setValue(ENTITY_KEY.get(1), cuEntities);
          }
          // 内部运营
          DynamicObjectCollection inEntities =
              dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(2));
          if (CollectionUtils.isNotEmpty(inEntities)) {
            inEntities.removeIf(
                o ->
                    null == o.getDynamicObject("yrpg_check_depart2")
                        || !jxUserIds.contains(
                            o.getDynamicObject("yrpg_check_depart2").getPkValue()));
            this.getModel().setValue(ENTITY_KEY.get(2), inEntities);
          }
          // 学习
          DynamicObjectCollection leEntities =
              dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(3));
          if (CollectionUtils.isNotEmpty(leEntities)) {
            leEntities.removeIf(
                o ->
                    null == o.getDynamicObject("yrpg_check_depart3")
                        || !jxUserIds.contains(
                            o.getDynamicObject("yrpg_check_depart3").getPkValue()));
            this.getModel().setValue(ENTITY_KEY.get(3), leEntities);
          }
        }
      }
    } else {
      // For other statuses the panels follow the saved dimension numbers, just as in
      // propertyChanged. Entries are not cleared here, so rows stay on the bill even when their
      // panel is hidden.
      DynamicObjectCollection newValue =
          (DynamicObjectCollection) this.getModel().getValue(KEY_DIMENSION);
      if (CollectionUtils.isNotEmpty(newValue)) {
        List<String> collect =
            newValue.stream()
                .filter(o -> null != o.getDynamicObject("fbasedataid"))
                .map(o -> o.getDynamicObject("fbasedataid").getString("number"))
                .collect(Collectors.toList());
        if (collect.contains("wd01")) {
          // 包含财务维度
          this.getView().setVisible(Boolean.TRUE, "advconap");
        } else {
          this.getView().setVisible(Boolean.FALSE, "advconap");
        }
        if (collect.contains("wd02")) {
          // 包含客户维度
          this.getView().setVisible(Boolean.TRUE, "yrpg_custom");
        } else {
          this.getView().setVisible(Boolean.FALSE, "yrpg_custom");
        }
        if (collect.contains("wd03")) {
          // 包含内部运营维度
          this.getView().setVisible(Boolean.TRUE, "yrpg_internal_operations");
        } else {
          this.getView().setVisible(Boolean.FALSE, "yrpg_internal_operations");
        }
        if (collect.contains("wd04")) {
          // 包含学习成长维度
          this.getView().setVisible(Boolean.TRUE, "yrpg_learn_growth");
        } else {
          this.getView().setVisible(Boolean.FALSE, "yrpg_learn_growth");
        }
      } else {
        // 为空的情况下 都不显示
        this.getView()
            .setVisible(
                Boolean.FALSE,
                "advconap",
                "yrpg_custom",
                "yrpg_internal_operations",
                "yrpg_learn_growth");
      }
      this.getView().updateView("advconap");
      this.getView().updateView("yrpg_custom");
      this.getView().updateView("yrpg_internal_operations");
      this.getView().updateView("yrpg_learn_growth");
    }
    // All four entry grids are redrawn in both branches, so rows removed for status "C" disappear
    // from the view.
    this.getView().updateView(ENTITY_KEY.get(0));
    this.getView().updateView(ENTITY_KEY.get(1));
    this.getView().updateView(ENTITY_KEY.get(2));
    this.getView().updateView(ENTITY_KEY.get(3));
  }
}
