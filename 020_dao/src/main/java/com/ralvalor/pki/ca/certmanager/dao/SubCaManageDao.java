/*
 * Data access for sub-CA records: a paged list filtered by a name fragment, insert, partial
 * update, fetch by id and a name-uniqueness count. Every method turns any exception from
 * daoTemplate into a DAOException naming the failed operation. The paged list fills a PageInfo
 * with the pager's page number and size, then the total for the filter, then one page of rows
 * ordered newest first.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.SubCaDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * Description:下级CA管理
 * </p>
 */
@Repository
public class SubCaManageDao extends BaseJdbcDao{

    /**
     * 分页获取下级CA列表
     * @param pager 分页条件
     * @return
     * @throws DAOException
     */
    public PageInfo getSubCaManageList(Map<String, Object> param, Pager pager) {
        try {
            PageInfo pageInfo = new PageInfo();
            int pageNumber = pager.getPageNumber();
            int pageSize = pager.getPageSize();
            pageInfo.setPageNo(pageNumber);
            pageInfo.setPageSize(pageSize);
            String name = (String) param.get("name");
            // The always-true 1=1 start lets the optional name filter be chained with and()
            // whether or not it is added.
            Cnd cnd = Cnd.where("1", "=", "1");
            if(!StringUtils.isBlank(name)) {
                cnd.and("name", "like", "%"+name+"%");
            }
            // The total is counted before orderBy is set, so the count carries no ordering, while
            // the page query reuses the same filter.
            pageInfo.setRecordCount(daoTemplate.count(SubCaDO.class, cnd));
            cnd.orderBy("gmtCreate", "desc");
            List<SubCaDO> subCaList = daoTemplate.query(SubCaDO.class, cnd, pager);
            pageInfo.setDatas(subCaList);
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("查询下级CA列表数据库异常", e);
        }
    }

    /**
     * 新增下级CA
     * @param subCa 下级CA
     * @throws DAOException
     */
    public void saveSubCa(SubCaDO subCa) {
        try {
            daoTemplate.insert(subCa);
        } catch (Exception e) {
            throw new DAOException("新增下级CA数据库异常", e);
        }
    }

    /**
     * 更新下级CA
     * @param subCa 下级CA
     * @throws DAOException
     */
    public void updateSubCa(SubCaDO subCa) {
        try {
            // Only non-null fields of subCa are written, so fields left null keep their stored
            // values.
            daoTemplate.updateIgnoreNull(subCa);
        } catch (Exception e) {
            throw new DAOException("更新下级CA数据库异常", e);
        }
    }

    /**
     * 获取单个下级CA
     * @param id
     * @return
     * @throws DAOException
     */
    public SubCaDO getSubCa(long id) {
        try {
            return daoTemplate.fetch(SubCaDO.class, id);
        } catch (Exception e) {
            throw new DAOException("获取下级CA数据库异常", e);
        }
    }

    /**
     * 校验名称是否存在
     * @param name
     * @param id
     * @return
     */
    public int getCaNameUnique(String name, Integer id) {
        try {
            StringBuilder selectSql = new StringBuilder();
            // The check compares the organization_name column, and the trailing space lets the id
            // clause follow. Given an id, that row is excluded so an edit keeps its own name: if
            // id 5 holds the name, the count is 0 with id 5 and 1 with no id.
            selectSql.append("SELECT COUNT(*) FROM sub_ca WHERE organization_name = :name ");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("name", name);
            if(null != id) {
                params.addValue("id", id);
                selectSql.append("AND id != :id");
            }
            return daoTemplate.queryForInt(selectSql.toString(), params);
        } catch (Exception e) {
            throw new DAOException("查询下级CA的name是否重复异常", e);
        }
    }

}
