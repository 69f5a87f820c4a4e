/*
 * Persists and queries registered third-party applications in third_app_info. Writes use either an
 * insert or a named-parameter update keyed by id. Reads either page through the table newest first
 * or test whether a name or IP is already registered.
 */
package com.ralvalor.pki.dao.thirdApp;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.ThirdAppInfoDO;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.nutz.lang.Strings;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ThirdAppDao extends BaseDao {

    public ThirdAppInfoDO insertThirdApp(ThirdAppInfoDO thirdAppInfoDO){
        return daoTemplate.insert(thirdAppInfoDO);
    }

    public int updateThirdApp(ThirdAppInfoDO thirdAppInfoDO){
        // Only the name, IP and contact columns change, and gmt_modified is set to the current
        // time. The returned count is 0 when no row has the given id.
        String sql = "UPDATE third_app_info SET app_name= :appName, ip=:ip, contact_name= :contactName,contact_phone= :contactPhone, contact_email= :contactEmail, gmt_modified= :gmtModified WHERE id= :id";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("appName",thirdAppInfoDO.getAppName());
        parameterSource.addValue("ip",thirdAppInfoDO.getIp());
        parameterSource.addValue("contactName",thirdAppInfoDO.getContactName());
        parameterSource.addValue("contactPhone",thirdAppInfoDO.getContactPhone());
        parameterSource.addValue("contactEmail",thirdAppInfoDO.getContactEmail());
        parameterSource.addValue("gmtModified",new Date());
        parameterSource.addValue("id",thirdAppInfoDO.getId());
        return daoTemplate.update(sql,parameterSource);
    }

    public PageInfo<ThirdAppInfoDO> pageInfo(String appName, int pageNo, int pageSize){
        Pager pager = daoTemplate.createPager(pageNo,pageSize);
        SimpleCriteria cri = Cnd.cri();
        // A null or empty appName applies no filter; otherwise the name matches as a substring
        // through %appName%.
        if(!Strings.isEmpty(appName)){
            cri.where().andLike("app_name","%"+appName+"%");
        }
        cri.getOrderBy().desc("gmtCreate");
        List<ThirdAppInfoDO> list = daoTemplate.query(ThirdAppInfoDO.class, cri, pager);
        // The total reuses the filter criteria without the pager, so page numbers are computed
        // over all matching rows.
        int count = daoTemplate.count(ThirdAppInfoDO.class, cri);
        PageInfo<ThirdAppInfoDO> pageInfo = new PageInfo<>(pageNo, pageSize, count);
        pageInfo.setList(list);
        return pageInfo;
    }

    public boolean appExits(String name){
        int count = daoTemplate.count(ThirdAppInfoDO.class, Cnd.where("appName","=",name));
        return count>0;
    }

    public ThirdAppInfoDO getThirdAppInfoById(Long id){
        List<ThirdAppInfoDO> list = daoTemplate.query(ThirdAppInfoDO.class, Cnd.where("id","=",id));
        // When no row matches, an empty ThirdAppInfoDO is returned instead of null, so callers see
        // null fields rather than a missing object.
        if(null != list && list.size()>0){
            return list.get(0);
        }else {
            return new ThirdAppInfoDO();
        }
    }

    /**
     * 是否为已登记的第三方应用IP
     */
    public boolean ipExists(String ip) {
        // Exact match on ip; returns true when at least one registered app uses it.
        return daoTemplate.count(ThirdAppInfoDO.class, Cnd.where("ip", "=", ip)) > 0;
    }
}
