/*
 * Stores and queries RA records and the links between an RA and its certificate templates through
 * the inherited daoTemplate. Simple reads and writes use entity classes with Nutz Cnd conditions,
 * and joins and counts use named-parameter SQL. Each method catches any exception and rethrows it
 * as a DAOException with a message saying which operation failed. Template links are identified by
 * the pair of RA id and template id: saveRATemplate inserts or updates one, resetRATemplate
 * deletes the status-1 links of an RA, and the readers filter links or templates by status.
 */
package com.ralvalor.pki.ca.certmanager.dao.ra;

import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRA;
import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRATemplate;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RAmanagerDao extends BaseJdbcDao{


    public void saveRA(TRA ra){
        try {
            daoTemplate.insert(ra);
        }catch (Exception e){
            throw new DAOException("新增RA实体数据库异常",e);
        }

    }

    public void updateRA(TRA ra){
        try {
            // The caller's object is changed here, so after this call its gmt_create reads null
            // even if it was set before.
            ra.setGmt_create(null);//不修改创建时间
            daoTemplate.updateIgnoreNull(ra);
        }catch (Exception e){
            throw new DAOException("更新RA数据库异常",e);
        }

    }

    public TRA getRA(long id){
        try {
            TRA ra = daoTemplate.fetch(TRA.class, id);
            return ra;
        }catch (Exception e){
            throw new DAOException("获取RA实体数据库异常",e);
        }
    }

    /**
     * The filter matches the name anywhere in the column: "east" becomes "%east%", and an empty
     * name becomes "%%", which matches every non-null name.
     */
    public RAlistQueryResult getRAlistsByName(String name, Pager pager){
        try {
            //查询总记录数
            int count = daoTemplate.count(TRA.class, Cnd.where("name","like",'%'+name+'%'));
            // The total is set on the pager before the page query so that it carries the record
            // count when it is returned; the count and the page are two separate queries using the
            // same condition.
            pager.setRecordCount(count);
            //分页查询数据集合
            List<TRA> rAlists = daoTemplate.query(TRA.class,
                    Cnd.where("name","like",'%'+name+'%').orderBy("gmt_create","desc"), pager);
            RAlistQueryResult ralistQueryResult = new RAlistQueryResult();
            ralistQueryResult.setPager(pager);
            ralistQueryResult.setRAlists(rAlists);
            return ralistQueryResult;
        }catch (Exception e){
            throw new DAOException("查询RA列表数据库异常",e);
        }
    }


    public List<TemplateDO> getUserTemplates(Integer type){
        try {
            // Returns templates of the given type whose status is anything but 1 and whose isInner
            // flag is NO, newest first.
            return daoTemplate.query(TemplateDO.class,
                    Cnd.where("status","!=",1).
                            and("isInner","=", TemplateDO.InnerTypeEnum.NO.getValue()).
                            and("type","=",type).orderBy("gmt_create","desc"));
        }catch (Exception e){
            throw new DAOException("查询CA已经启用过的模板信息数据库异常",e);
        }
    }

    /**
     * The id here is an RA id, not a template id, and only links with status 1 are returned.
     */
    public List<TRATemplate> getRATemplateById(long id){
        try {
            return daoTemplate.query(TRATemplate.class, Cnd.where("raId", "=", id).and("status", "=", 1));
        }catch (Exception e){
            throw new DAOException("查询RA授权证书模板数据库异常",e);
        }
    }

    public List<Long> getRATemplateByStatus(long raId,int status){
        try {
            SqlParameterSource paramSource = new MapSqlParameterSource().addValue("raId", raId).
                    addValue("status", status);
            // Returns ids from ra_template links of this RA whose template row in the template
            // table has the given status; the link's own status is not checked.
            String sql = "SELECT template_id from ra_template where ra_id = :raId and template_id in (select id from template where `status` = :status)";
            return daoTemplate.queryColumnLongForList(sql, paramSource,"template_id");
        }catch (Exception e){
            throw new DAOException("查询RA已停用模板ID数据库异常",e);
        }
    }

    /**
     * Acts as an upsert keyed by RA id and template id; on an update the argument receives the
     * existing row's id and new timestamps, and on an insert only gmt_create is set here.
     */
    public void saveRATemplate(TRATemplate RATemplate){
        try {
            // The existing-row lookup and the write are two separate calls.
            TRATemplate tRATemplate = getExsitRATemplate(RATemplate);
            if(tRATemplate!=null){
                RATemplate.setId(tRATemplate.getId());
                RATemplate.setGmt_create(null);//创建时间不修改
                RATemplate.setGmt_modified(new Date(System.currentTimeMillis()));//修改时间为当前时间
                daoTemplate.updateIgnoreNull(RATemplate);
            }else{
                RATemplate.setGmt_create(new Date(System.currentTimeMillis()));
                daoTemplate.insert(RATemplate);
            }

        }catch (Exception e){
            throw new DAOException("保存/更新RA授权模板信息数据库异常",e);
        }

    }

    /**
     * A null result, meaning no row has this RA id and template id, sends saveRATemplate to its
     * insert branch.
     */
    private TRATemplate getExsitRATemplate(TRATemplate RATemplate) {
        try {
            return daoTemplate.fetch(TRATemplate.class, Cnd.where("raId", "=", RATemplate.getRaId()).
                    and("templateId", "=", RATemplate.getTemplateId()));
        }catch (Exception e){
            throw new DAOException("获取已存在的RA模板数据库异常",e);
        }
    }

    public void resetRATemplate(long id) {
        try {
            SqlParameterSource paramSource = new MapSqlParameterSource().addValue("status", 1)
                    .addValue("raId",id);
            // Only links with status 1 are removed; links of this RA with any other status stay in
            // the table.
            String sql = "DELETE FROM ra_template where ra_id = :raId AND status = :status";
            daoTemplate.executeSql(sql,paramSource);
        }catch (Exception e){
            throw new DAOException("重置RA授权模板状态为已删除数据库异常",e);
        }
    }

    /**
     * Counts other RAs using this base DN; a result of 0 means it is free. When id is given that
     * row is left out, so an RA being edited does not collide with itself: if the DN is held only
     * by id 5, passing id 5 gives 0 and passing null gives 1.
     */
    public int getRaBaseDnUnique(String baseDn, Integer id) {
        try {
            StringBuilder selectSql = new StringBuilder();
            // The trailing space keeps the SQL valid when the "AND id != :id" clause is appended.
            selectSql.append("SELECT COUNT(*) FROM ra WHERE base_dn = :baseDn ");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("baseDn",baseDn);
            if(null != id){
                params.addValue("id",id);
                selectSql.append("AND id != :id");
            }
            return daoTemplate.queryForInt(selectSql.toString(), params);
        }catch (Exception e){
            throw new DAOException("查询RA的baseDn是否重复异常",e);
        }
    }

    /**
     * Same count as getRaBaseDnUnique but on the name column, with the same handling of id.
     */
    public int getRaNameUnique(String name, Integer id) {
        try {
            StringBuilder selectSql = new StringBuilder();
            selectSql.append("SELECT COUNT(*) FROM ra WHERE name = :name ");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("name",name);
            if(null != id){
                params.addValue("id",id);
                selectSql.append("AND id != :id");
            }
            return daoTemplate.queryForInt(selectSql.toString(), params);
        }catch (Exception e){
            throw new DAOException("查询RA的name是否重复异常",e);
        }
    }

    /**
     * Same count as getRaBaseDnUnique but on the ip column, with the same handling of id.
     */
    public int getRaIpUnique(String ip, Integer id) {
        try {
            StringBuilder selectSql = new StringBuilder();
            selectSql.append("SELECT COUNT(*) FROM ra WHERE ip = :ip ");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("ip",ip);
            if(null != id){
                params.addValue("id",id);
                selectSql.append("AND id != :id");
            }
            return daoTemplate.queryForInt(selectSql.toString(), params);
        }catch (Exception e){
            throw new DAOException("查询RA的ip是否重复异常",e);
        }
    }

    public List<String> getAllRaIp(){
        try {
            StringBuilder sqlBuffer = new StringBuilder();
            sqlBuffer.append("SELECT ip FROM ra");
            // No parameters are passed because the query has no placeholders; one ip value is
            // returned per ra row.
            return daoTemplate.queryColumnForList(sqlBuffer.toString(), null, "ip");
        }catch (Exception e){
            throw new DAOException("获取RA的ip异常",e);
        }
    }

}
