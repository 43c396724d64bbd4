/*
 * Prepares performance check bills at the start of the save and submit transactions. On save, each
 * bill with both a department and a year gets a name built from the year and the department name.
 * On submit, each bill gets yrpg_average, the mean of the percentage fields across its four
 * entries, worked out the same way as setAverage in DimensionOperateOpPlugin.
 */
package yrpg.jx.jx.plugin.operate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sdk.plugin.Plugin;

/**
 * <p>
 * 绩效考核单保存和提交
 * </p>
 *
 */
public class PerformanceSaveOpPlugin extends AbstractOperationServicePlugIn implements Plugin{

    /**
     * Entry keys in the order the submit branch reads them. The percentage field names carry the
     * suffixes "", 1, 2 and 3 in that order.
     */
    private static final List<String> ENTITY_KEY = Arrays.asList("yrpg_finance","yrpg_cus","yrpg_internal_oper","yrpg_learn_grow");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        if (StringUtils.equals("save", operationKey)){
            String name;
            DynamicObject[] dataEntities = e.getDataEntities();
            List<DynamicObject> saveList = new ArrayList<>();
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObject checkDept = dataEntity.getDynamicObject("yrpg_checkdept");
                Date checkYear = dataEntity.getDate("yrpg_year");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // A bill missing the department or the year is not added to saveList. Since only
                // saveList goes back to the event, that bill drops out of the save.
                if (null != checkDept && null != checkYear) {
                    String format = sdf.format(checkYear);
                    String deptName = checkDept.getString("name");
                    // Takes the first four characters of the yyyy-MM-dd text, which is the year,
                    // then appends the department name and the fixed suffix literal.
                    name = format.substring(0, 4) + deptName + "绩效考核表";
                    dataEntity.set("yrpg_name", name);
                    saveList.add(dataEntity);
                }
            }
            e.setDataEntities(saveList.toArray(new DynamicObject[0]));
        } else if (StringUtils.equals("submit", operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            List<DynamicObject> saveList = new ArrayList<>();
            for (DynamicObject dataEntity : dataEntities) {
                // Counters are reset per bill, so each average covers only that bill's rows.
                BigDecimal count = BigDecimal.ZERO;
                BigDecimal total = BigDecimal.ZERO;

                DynamicObjectCollection fiEntities = dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(0));
                for (DynamicObject fiEntity : fiEntities) {
                    BigDecimal percentage = fiEntity.getBigDecimal("yrpg_percentage");
                    total = total.add(percentage);
                    count = count.add(BigDecimal.ONE);
                }
                DynamicObjectCollection cuEntities = dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(1));
                for (DynamicObject cuEntity : cuEntities) {
                    BigDecimal percentage = cuEntity.getBigDecimal("yrpg_percentage1");
                    total = total.add(percentage);
                    count = count.add(BigDecimal.ONE);
                }
                DynamicObjectCollection inEntities = dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(2));
                for (DynamicObject inEntity : inEntities) {
                    BigDecimal percentage = inEntity.getBigDecimal("yrpg_percentage2");
                    total = total.add(percentage);
                    count = count.add(BigDecimal.ONE);
                }
                DynamicObjectCollection leEntities = dataEntity.getDynamicObjectCollection(ENTITY_KEY.get(3));
                for (DynamicObject leEntity : leEntities) {
                    BigDecimal percentage = leEntity.getBigDecimal("yrpg_percentage3");
                    total = total.add(percentage);
                    count = count.add(BigDecimal.ONE);
                }
                //平均值，没有分录行时为0
                BigDecimal avg = count.signum() == 0 ? BigDecimal.ZERO : total.divide(count, 5, RoundingMode.HALF_UP);
                dataEntity.set("yrpg_average", avg);
                saveList.add(dataEntity);
            }
            // Unlike save, every submitted bill is passed back.
            e.setDataEntities(saveList.toArray(new DynamicObject[0]));
        }
    }
}
