/*
 * Narrows the list for users who are not in the HR group: it loads the yrpg_jx_user records that
 * list the current user among their members and, unless one of them carries the fixed HR number or
 * name, adds a filter so only bills with billstatus C appear.
 */
package yrpg.jx.jx.plugin.form;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

/**
 * <p>
 * 审核和变更选择列表过滤
 * </p>
 *
 */
public class DimensionChangeListPlugin extends AbstractListPlugin implements Plugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        //非人力资源部的绩效人员只能看到状态为C的单据
        long currUserId = RequestContext.get().getCurrUserId();
        // Matches yrpg_jx_user records whose yrpg_jx_org_user entry rows include the current user.
        QFilter userFilter = new QFilter("yrpg_jx_org_user.yrpg_org_user_name.id", "=", currUserId);
        DynamicObject[] jxUser = BusinessDataServiceHelper.load("yrpg_jx_user", "number, name, yrpg_orgfield", userFilter.toArray());
        // If the current user belongs to no record, no status filter is added.
        if (null != jxUser && jxUser.length>0) {
            List<Object> hrList = Arrays.stream(jxUser).filter(user -> StringUtils.equals("10011323", user.getString("number")) ||
                    StringUtils.equals("人力资源部", user.getString("name"))).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            if (hrList.size() == 0) {
                e.getCustomQFilters().add(new QFilter("billstatus", "=", "C"));
            }
        }
    }
}
