/*
 * After an audit of yrpg_operation bills, applies each bill's rows to the yrpg_performance_check
 * bill named by yrpg_sourceid, then copies the audited bill's attachments onto that check bill.
 * Type A and B bills overwrite existing target rows matched by row number through writeBack. Type
 * C bills replace the whole target entry through dimensionModify, and both paths end in
 * setAverage. The target entry is chosen by yrpg_entitykey, and ENTITY_FIELD gives the suffix that
 * turns each plain source field name into that entry's field name. All changed check bills are
 * saved together before any attachment is uploaded.
 */
package yrpg.jx.jx.plugin.operate;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.sdk.plugin.Plugin;

/**
 * <p>
 * 审核和变更后操作
 * </p>
 *
 */
public class DimensionOperateOpPlugin extends AbstractOperationServicePlugIn implements Plugin{

    private static final Log log = LogFactory.getLog(DimensionOperateOpPlugin.class);
    /**
     * The four entries of a check bill, read by setAverage in this order. Their percentage fields
     * carry the suffixes "", 1, 2 and 3 that ENTITY_FIELD gives for the same keys.
     */
    private static final List<String> ENTITY_KEY = Arrays.asList("yrpg_finance","yrpg_cus","yrpg_internal_oper","yrpg_learn_grow");
    /**
     * Maps an entry key to the suffix on its field names. For example, yrpg_internal_oper with
     * yrpg_score gives yrpg_score2, while the finance entry uses unsuffixed names.
     */
    private static final Map<String, String> ENTITY_FIELD = new HashMap<>();
    static {
        ENTITY_FIELD.put("yrpg_finance","");
        ENTITY_FIELD.put("yrpg_cus","1");
        ENTITY_FIELD.put("yrpg_internal_oper","2");
        ENTITY_FIELD.put("yrpg_learn_grow","3");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // Only the audit operation is handled; every other operation key passes through with no
        // effect.
        if (StringUtils.equals("audit", operationKey)){
            DynamicObject[] dataEntities = e.getDataEntities();
            List<DynamicObject> saveList = new ArrayList<>();
            Map<Object, Object> attachmentMap = new HashMap<>();
            for (DynamicObject dy : dataEntities) {
                // Each bill is reloaded by key as a full yrpg_operation object, so its type,
                // source id and entry rows come from storage rather than from the fields the
                // operation loaded.
                DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(dy.getPkValue(), "yrpg_operation");
                String type = dataEntity.getString("yrpg_type");
                // Types D and any other value change nothing and get no entry in attachmentMap, so
                // their attachments are not copied.
                switch (type){
                    case "A":
                    case "B":
                        //按行号写回考核单分录
                        DynamicObject checkBill = writeBack(dataEntity);
                        saveList.add(checkBill);
                        // Keyed by operation bill, valued by the check bill that receives its
                        // attachments.
                        attachmentMap.put(dataEntity.getPkValue(), checkBill.getPkValue());
                        break;
                    case "C":
                        //重建考核单分录
                        DynamicObject modifyCheck = dimensionModify(dataEntity);
                        saveList.add(modifyCheck);
                        attachmentMap.put(dataEntity.getPkValue(), modifyCheck.getPkValue());
                        break;
                    case "D":
                        break;
                    default:
                        break;
                }
            }
            // Saving first means the check bills have their changes stored before attachments are
            // uploaded to them.
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));

            //将附件复制到对应的考核单
            Set<Map.Entry<Object, Object>> entities = attachmentMap.entrySet();
            for (Map.Entry<Object, Object> entity : entities) {
                Object key = entity.getKey();
                Object value = entity.getValue();

                // Read from the operation bill's attachmentpanel. Each map is changed in place and
                // then uploaded as is.
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("yrpg_operation", key, "attachmentpanel");
                attachments.stream().forEach(attach -> {
                    try {
                        attach.put("lastModified",null);
                        // The url is decoded once here and its path part again in
                        // getPathfromDownloadUrl. If either step throws, the error is only logged,
                        // and that attachment keeps its original url but is still uploaded.
                        attach.put("url", getPathfromDownloadUrl(URLDecoder.decode(String.valueOf(attach.get("url")), "UTF-8")));
                    } catch (Exception exception) {
                        log.error(exception.getMessage());
                        exception.printStackTrace();
                    }
                });
                AttachmentServiceHelper.upload("yrpg_performance_check", value,"attachmentpanel", attachments);
            }
        }
    }

    private DynamicObject writeBack(DynamicObject dataEntity) {
        Object sourceId = dataEntity.get("yrpg_sourceid");//考核表ID
        DynamicObject checkBill = BusinessDataServiceHelper.loadSingle(sourceId, "yrpg_performance_check");
        String entityKey = dataEntity.getString("yrpg_entitykey");
        String appendStr = ENTITY_FIELD.get(entityKey);
        DynamicObjectCollection checkEntities = checkBill.getDynamicObjectCollection(entityKey);
        DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("yrpg_operation_entity");
        for (DynamicObject entity : entities) {
            // yrpg_seq is a 1-based row number, so yrpg_seq 3 edits checkEntities index 2, the
            // third row. The check bill must already have a row at that index.
            int seq = entity.getInt("yrpg_seq")-1;
            DynamicObject checkEntity = checkEntities.get(seq);
            // Source fields use plain names and the target name gets appendStr, so on the yrpg_cus
            // entry the value of yrpg_check_index lands in yrpg_check_index1.
            checkEntity.set("yrpg_check_index"+appendStr, entity.getString("yrpg_check_index"));
            checkEntity.set("yrpg_index_definition"+appendStr, entity.getString("yrpg_index_definition"));
            checkEntity.set("yrpg_evaluate_standard"+appendStr, entity.getString("yrpg_evaluate_standard"));
            checkEntity.set("yrpg_score"+appendStr, entity.getInt("yrpg_score"));
            checkEntity.set("yrpg_check_cycle"+appendStr, entity.getString("yrpg_check_cycle"));
            checkEntity.set("yrpg_check_depart"+appendStr, entity.getDynamicObject("yrpg_check_depart"));
            checkEntity.set("yrpg_seach_status"+appendStr, entity.getString("yrpg_seach_status"));
            checkEntity.set("yrpg_percentage"+appendStr, entity.getBigDecimal("yrpg_percentage"));
            checkEntity.set("yrpg_self_score"+appendStr, entity.getBigDecimal("yrpg_self_score"));
            checkEntity.set("yrpg_complex_score"+appendStr, entity.getBigDecimal("yrpg_complex_score"));

            // The row's materials are replaced by the source row's: cleared first, since
            // setEntryMulBasedata only adds.
            DynamicObjectCollection checkBraceEntities = checkEntity.getDynamicObjectCollection("yrpg_brace_material"+appendStr);
            checkBraceEntities.clear();
            DynamicObjectCollection braceEntities = entity.getDynamicObjectCollection("yrpg_brace_material");
            checkEntity.set("yrpg_brace_material"+appendStr, setEntryMulBasedata(checkBraceEntities, braceEntities));

            DynamicObjectCollection checkDataBraceEntities = checkEntity.getDynamicObjectCollection("yrpg_data_brace_material"+appendStr);
            checkDataBraceEntities.clear();
            DynamicObjectCollection dataBraceEntities = entity.getDynamicObjectCollection("yrpg_data_brace_material");
            checkEntity.set("yrpg_data_brace_material"+appendStr, setEntryMulBasedata(checkDataBraceEntities, dataBraceEntities));
            checkEntities.set(seq, checkEntity);
        }
        checkBill.set(entityKey, checkEntities);

        // The edited bill is returned unsaved; the caller saves it with the others.
        return setAverage(checkBill);
    }

    /**
     * Averages yrpg_percentage over every row of all four entries, reading each entry through its
     * own suffixed field. For finance rows of 80 and 90 and one yrpg_cus row of 95, the total is
     * 265 and the count is 3, giving 88.33333 at scale 5 with HALF_UP.
     */
    private DynamicObject setAverage(DynamicObject performance){
        BigDecimal count = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;

        DynamicObjectCollection fiEntities = performance.getDynamicObjectCollection(ENTITY_KEY.get(0));
        for (DynamicObject fiEntity : fiEntities) {
            BigDecimal percentage = fiEntity.getBigDecimal("yrpg_percentage");
            total = total.add(percentage);
            count = count.add(BigDecimal.ONE);
        }
        DynamicObjectCollection cuEntities = performance.getDynamicObjectCollection(ENTITY_KEY.get(1));
        for (DynamicObject cuEntity : cuEntities) {
            BigDecimal percentage = cuEntity.getBigDecimal("yrpg_percentage1");
            total = total.add(percentage);
            count = count.add(BigDecimal.ONE);
        }
        DynamicObjectCollection inEntities = performance.getDynamicObjectCollection(ENTITY_KEY.get(2));
        for (DynamicObject inEntity : inEntities) {
            BigDecimal percentage = inEntity.getBigDecimal("yrpg_percentage2");
            total = total.add(percentage);
            count = count.add(BigDecimal.ONE);
        }
        DynamicObjectCollection leEntities = performance.getDynamicObjectCollection(ENTITY_KEY.get(3));
        for (DynamicObject leEntity : leEntities) {
            BigDecimal percentage = leEntity.getBigDecimal("yrpg_percentage3");
            total = total.add(percentage);
            count = count.add(BigDecimal.ONE);
        }
        //平均值，没有分录行时为0
        BigDecimal avg = count.signum() == 0 ? BigDecimal.ZERO : total.divide(count, 5, RoundingMode.HALF_UP);
        performance.set("yrpg_average", avg);

        return performance;
    }

    /**
     * Clears the target entry, then rebuilds one row per source row in source order. Like
     * writeBack, this recomputes yrpg_average afterwards.
     */
    private DynamicObject dimensionModify(DynamicObject dataEntity){
        Object sourceId = dataEntity.get("yrpg_sourceid");//考核表ID
        DynamicObject checkBill = BusinessDataServiceHelper.loadSingle(sourceId, "yrpg_performance_check");
        String entityKey = dataEntity.getString("yrpg_entitykey");
        String appendStr = ENTITY_FIELD.get(entityKey);
        DynamicObjectCollection checkEntities = checkBill.getDynamicObjectCollection(entityKey);
        DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("yrpg_operation_entity");

        // Clearing first leaves the entry with exactly one row per source row, in source order, so
        // yrpg_seq is not read here.
        checkEntities.clear();

        for (DynamicObject entity : entities) {
            DynamicObject checkEntity = checkEntities.addNew();
            checkEntity.set("yrpg_check_index"+appendStr, entity.getString("yrpg_check_index"));
            checkEntity.set("yrpg_index_definition"+appendStr, entity.getString("yrpg_index_definition"));
            checkEntity.set("yrpg_evaluate_standard"+appendStr, entity.getString("yrpg_evaluate_standard"));
            checkEntity.set("yrpg_score"+appendStr, entity.getInt("yrpg_score"));
            checkEntity.set("yrpg_check_cycle"+appendStr, entity.getString("yrpg_check_cycle"));
            checkEntity.set("yrpg_check_depart"+appendStr, entity.getDynamicObject("yrpg_check_depart"));
            checkEntity.set("yrpg_seach_status"+appendStr, entity.getString("yrpg_seach_status"));
            checkEntity.set("yrpg_percentage"+appendStr, entity.getBigDecimal("yrpg_percentage"));
            checkEntity.set("yrpg_self_score"+appendStr, entity.getBigDecimal("yrpg_self_score"));
            checkEntity.set("yrpg_complex_score"+appendStr, entity.getBigDecimal("yrpg_complex_score"));

            // New rows start with empty material collections, so unlike writeBack, nothing is
            // cleared before appending.
            DynamicObjectCollection checkBraceEntities = checkEntity.getDynamicObjectCollection("yrpg_brace_material"+appendStr);
            DynamicObjectCollection braceEntities = entity.getDynamicObjectCollection("yrpg_brace_material");
            checkEntity.set("yrpg_brace_material"+appendStr, setEntryMulBasedata(checkBraceEntities, braceEntities));

            DynamicObjectCollection checkDataBraceEntities = checkEntity.getDynamicObjectCollection("yrpg_data_brace_material"+appendStr);
            DynamicObjectCollection dataBraceEntities = entity.getDynamicObjectCollection("yrpg_data_brace_material");
            checkEntity.set("yrpg_data_brace_material"+appendStr, setEntryMulBasedata(checkDataBraceEntities, dataBraceEntities));
        }
        checkBill.set(entityKey, checkEntities);

        return setAverage(checkBill);
    }

    /**
     * 从附件下载url中截取出path
     * @param url 下载url
     * @return 处理后的附件路径
     * @throws IOException 解码失败时抛出
     */
    private String getPathfromDownloadUrl(String url) throws IOException {
        // Keeps what follows the first "path=" and decodes it; for example,
        // "...?path=%2Fa%2Fb.pdf" gives "/a/b.pdf". The result is then passed to
        // FilePathUtil.dealPath with "attach".
        String path = StringUtils.substringAfter(url, "path=");
        path = URLDecoder.decode(path, "UTF-8");
        return FilePathUtil.dealPath(path, "attach");
    }

    /**
     * 将mulDatas中的多选基础资料值追加到fields中。
     *
     *@param fields 目标多选基础资料集合
     *@param mulDatas 来源多选基础资料集合
     *@return 追加后的目标集合
     */
    public static DynamicObjectCollection setEntryMulBasedata(DynamicObjectCollection fields,
                                                              DynamicObjectCollection mulDatas) {
        DynamicObjectType type = fields.getDynamicObjectType();
        for (DynamicObject mulData : mulDatas) {
            // Each item is built from the target collection's own type, with only fbasedataid
            // copied, so the source's other properties are not carried over.
            DynamicObject newItem = new DynamicObject(type);
            newItem.set("fbasedataid", mulData.get("fbasedataid"));
            fields.add(newItem);
        }
        // The same collection that was passed in is returned, now holding the added items.
        return fields;
    }
}
