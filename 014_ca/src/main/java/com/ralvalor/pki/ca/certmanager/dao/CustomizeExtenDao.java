/*
 * Stores and reads custom certificate extension records in customize_extension, and their links to
 * certificate templates in template_customize_extension, through the inherited daoTemplate.
 * Queries use either Nutz Cnd conditions or named-parameter SQL. Each method catches any exception
 * and rethrows it as DAOException with its own message, so callers only handle that one type. The
 * verify methods only return counts, where a count above zero means a clash, and leave it to the
 * caller to act on them. Template links are written in bulk by saveTempAndCustomizeExten, removed
 * per template by deleteCertCustomizeExtenInfo, and read back joined with extension details by
 * getCertCustomizeExtenInfo.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.dto.TemplateCustomizeExtensionDTO;
import com.ralvalor.pki.ca.certmanager.dao.models.CustomizeExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateCustomizeExtensionDO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for custom extension rows and template links; it keeps no state of its
 * own beyond what BaseJdbcDao supplies.
 */
@Repository
public class CustomizeExtenDao extends BaseJdbcDao {

    /**
     * 获取自定义扩展项列表
     *
     * @param customizeExtension 自定义扩展项数据库实体对象
     * @param pageNo 当前页码
     * @param pageSize 页大小
     */
    public PageInfo queryCustomizeExten(CustomizeExtensionDO customizeExtension, int pageNo, int pageSize) {
        // Starts with an empty condition and adds one AND clause per filled-in filter; if every
        // filter is blank or null, the query has no WHERE clause and returns rows of every status.
        Cnd cnd = Cnd.NEW();

        // 添加OID作为模糊查询匹配条件
        if (StringUtils.isNotBlank(customizeExtension.getCustomizeExtenOid())) {
            cnd.and("customize_exten_oid", "like", "%" + customizeExtension.getCustomizeExtenOid() + "%");
        }
        // 添加自定义扩展项名称作为模糊查询匹配条件
        if (StringUtils.isNotBlank(customizeExtension.getCustomizeExtenName())) {
            cnd.and("customize_exten_name", "like", "%" + customizeExtension.getCustomizeExtenName() + "%");
        }
        // 添加编码类型作为查询匹配条件
        if (null != customizeExtension.getEncodeType()) {
            // Only null skips this filter; any non-null value, zero included, is matched exactly
            // rather than with like.
            cnd.and("encode_type", "=", customizeExtension.getEncodeType());
        }
        // 添加状态作为查询匹配条件
        if (null != customizeExtension.getUseStatus()) {
            cnd.and("use_status", "=", customizeExtension.getUseStatus());
        }

        cnd.orderBy("gmt_create", "desc");

        try {
            // The total is counted with the same conditions before the page is fetched, so
            // PageInfo can work out the page count; the two are separate queries, so rows added
            // between them can make the total and the data disagree.
            PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(CustomizeExtensionDO.class, cnd));
            // createPager comes from the base class and limits the result to the rows of page
            // pageNo, each page holding pageSize rows.
            pageInfo.setDatas(daoTemplate.query(CustomizeExtensionDO.class, cnd, createPager(pageNo, pageSize)));
            return pageInfo;
        } catch (Exception e) {
            throw new DAOException("列表查询自定义扩展项异常", e);
        }
    }

    /**
     * 根据自定义扩展项ID获取自定义扩展项详情
     *
     * @param id 自定义扩展项主键ID
     * @return 自定义扩展项数据库实体对象
     */
    public CustomizeExtensionDO getCustomizeExtenInfo(long id) {
        try {
            // The lookup is on the primary key column id, so at most one row can match.
            return daoTemplate.fetch(CustomizeExtensionDO.class, Cnd.where("id", "=", id));
        } catch (Exception e) {
            throw new DAOException("根据ID查询自定义扩展项详情数据库异常", e);
        }
    }

    /**
     * 新增自定义扩展项
     *
     * @param customizeExtensionDO 自定义扩展项数据库实体对象
     */
    public void saveCustomizeExtenInfo(CustomizeExtensionDO customizeExtensionDO) {
        try {
            daoTemplate.insert(customizeExtensionDO);
        } catch (Exception e) {
            throw new DAOException("新增自定义扩展项数据库异常", e);
        }
    }

    /**
     * 更新自定义扩展项
     *
     * @param customizeExtensionDO 自定义扩展项数据库实体对象
     */
    public void updateCustomizeExtenInfo(CustomizeExtensionDO customizeExtensionDO) {
        try {
            // Fields left null on the object are not written, so a caller can pass a partly filled
            // object with its id set; in the same way, null can never clear a column here.
            daoTemplate.updateIgnoreNull(customizeExtensionDO);
        } catch (Exception e) {
            throw new DAOException("更新自定义扩展项数据库异常", e);
        }
    }

    /**
     * 判断自定义扩展项的name是否重复
     *
     * @param customizeExtenName 自定义扩展项名称
     * @param id 自定义扩展项主键ID
     * @return int 查询到的相同名称自定义扩展项的数量
     */
    public int verifyNameUnique(String customizeExtenName, Integer id) {
        try {
            // 编写sql
            StringBuilder selectSql = new StringBuilder();
            // Rows with use_status 2 are left out, so a name held only by such rows is free again.
            // The trailing space lets the optional id clause be appended. When id is given, as on
            // an edit, that row is excluded, so saving record 5 under its current name returns 0
            // rather than 1.
            selectSql.append("SELECT COUNT(*) FROM customize_extension WHERE customize_exten_name = :name AND use_status != 2 ");
            MapSqlParameterSource params = new MapSqlParameterSource();
            // 添加查询对象的参数
            params.addValue("name", customizeExtenName);
            // 判断修改中查询对象的ID是否已在参数中
            if (null != id) {
                // 将id参数拼接进入sql
                params.addValue("id", id);
                // 将修改中查询对象的id从结果中排除
                selectSql.append("AND id != :id");
            }
            // 执行查询方法，返回结果
            return daoTemplate.queryForInt(selectSql.toString(), params);
        } catch (Exception e) {
            // Any failure, including a bad parameter, surfaces only as DAOException, so callers
            // cannot tell a zero count apart from an error.
            throw new DAOException("查询自定义扩展项的name是否重复数据库异常", e);
        }
    }

    /**
     * 判断自定义扩展项名称是否与标准扩展项名称重复
     *
     * @param customizeExtenName 自定义扩展项名称
     * @return int 查询到的同名标准扩展项数量
     */
    public int verifyNameExtension(String customizeExtenName) {
        try {
            // 编写sql
            String sql = "SELECT COUNT(*) FROM extension  WHERE name = :name ";
            MapSqlParameterSource params = new MapSqlParameterSource();
            // 添加查询对象的参数
            params.addValue("name", customizeExtenName);
            // 执行查询方法，返回结果
            return daoTemplate.queryForInt(sql, params);
        } catch (Exception e) {
            throw new DAOException("查询自定义扩展项的name是否重复数据库异常", e);
        }
    }

    /**
     * 判断自定义扩展项的OID是否重复
     *
     * @param customizeExtenOid 自定义扩展项OID
     * @param id 自定义扩展项主键ID
     * @return int 查询到的相同OID自定义扩展项的数量
     */
    public int verifyOidUnique(String customizeExtenOid, Integer id) {
        try {
            // 编写sql
            StringBuilder selectSql = new StringBuilder();
            // Same pattern as the name check: use_status 2 rows are ignored, and a given id
            // excludes the record being edited from its own OID clash count.
            selectSql.append("SELECT COUNT(*) FROM customize_extension WHERE customize_exten_oid = :oid AND use_status != 2 ");
            MapSqlParameterSource params = new MapSqlParameterSource();
            // 添加查询对象的参数
            params.addValue("oid", customizeExtenOid);
            // 判断修改中查询对象的ID是否已在参数中
            if (null != id) {
                // 将id参数拼接进入sql
                params.addValue("id", id);
                // 将修改时查询对象的id从结果中排除
                selectSql.append("AND id != :id");
            }
            // 执行查询方法，返回结果
            return daoTemplate.queryForInt(selectSql.toString(), params);
        } catch (Exception e) {
            throw new DAOException("查询自定义扩展项的Oid是否重复数据库异常", e);
        }
    }


    /**
     * 检验自定义扩展项OID是否与标准扩展项OID重复
     *
     * @param customizeExtenOid 自定义扩展项OID
     * @return int 查询到的相同OID标准扩展项数量
     */
    public int verifyOidExtension(String customizeExtenOid) {
        try {
            // 编写sql
            String sql = "SELECT COUNT(*) FROM extension  WHERE extn_id = :oid ";
            MapSqlParameterSource params = new MapSqlParameterSource();
            // 添加查询对象的参数
            params.addValue("oid", customizeExtenOid);
            // 执行查询方法，返回结果
            return daoTemplate.queryForInt(sql, params);
        } catch (Exception e) {
            throw new DAOException("查询自定义扩展项的Oid是否重复数据库异常", e);
        }
    }

    /**
     * 修改自定义扩展项状态
     *
     * @param id 自定义扩展项ID
     * @param useStatus 自定义扩展项状态
     * @return int 更新数量
     */
    public int updateCustomizeExtenStatus(long id, int useStatus) {
        try {
            StringBuilder sql = new StringBuilder();
            // Returns the number of rows changed, so 0 tells the caller that no record has this
            // id.
            sql.append("UPDATE customize_extension SET use_status = :use_status WHERE id = :id ;");

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("id", id);
            params.addValue("use_status", useStatus);
            return daoTemplate.update(sql.toString(), params);
        } catch (Exception e) {
            throw new DAOException("更新自定义扩展项数据库异常", e);
        }
    }

    /**
     * 根据主键id删除自定义扩展项信息
     *
     * @param id 自定义扩展项ID
     */
    public void deleteCustomizeExtenInfo(long id) {
        try {
            // Removes the row by primary key, whereas updateCustomizeExtenStatus only changes
            // use_status and leaves the row in place.
            daoTemplate.delete(CustomizeExtensionDO.class, id);
        } catch (Exception e) {
            throw new DAOException("删除新增自定义扩展项信息数据库异常", e);
        }
    }

    /**
     * 获取自定义扩展状态
     *
     * @param custonizeExtenId 自定义扩展项ID
     * @return int 自定义扩展项状态
     */
    public int getCustomizeExtenStatusByExtenId(long custonizeExtenId) {
        try {
            // Reads the single use_status value of the record by id and returns it as an int.
            String sql = "SELECT use_status FROM customize_extension WHERE id = :id ;";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("id", custonizeExtenId);
            return daoTemplate.queryForInt(sql, params);
        } catch (Exception e) {
            throw new DAOException("获取自定义扩展域的状态数据库异常", e);
        }
    }

    /**
     * 获取所有自定义扩展项信息不分页
     *
     * @return List<CustomizeExtensionDO> 未删除的自定义扩展项列表
     */
    public List<CustomizeExtensionDO> queryCustonizeExten() {
        try {
            // Returns every row except those with use_status 2, without paging or ordering.
            String sql = "SELECT * FROM customize_extension WHERE use_status != 2;";

            // No parameters are passed because the SQL has no placeholders; BeanPropertyRowMapper
            // maps snake_case columns such as customize_exten_name onto the matching camelCase
            // properties.
            return daoTemplate.queryForList(sql, null,
                    BeanPropertyRowMapper.newInstance(CustomizeExtensionDO.class));
        } catch (Exception e) {
            throw new DAOException("获取所有自定义扩展项信息不分页数据库异常", e);
        }
    }


    /**
     * 批量保存模板与自定义扩展项关联信息
     */
    public void saveTempAndCustomizeExten(List<TemplateCustomizeExtensionDO> templateCustomizeExtensionDOs) {
        try {
            // Inserts the whole list of link rows in one call; any failure is reported as one
            // DAOException for the list.
            daoTemplate.insert(templateCustomizeExtensionDOs);
        } catch (Exception e) {
            throw new DAOException("新增自定义扩展项数据库异常", e);
        }
    }

    /**
     * 获取证书的自定义扩展项信息
     *
     * @param tempId 模板ID
     */
    public List<TemplateCustomizeExtensionDTO> getCertCustomizeExtenInfo(long tempId) {
        try {
            // The AS aliases match TemplateCustomizeExtensionDTO property names so the row mapper
            // fills them. The comma join keeps only link rows whose extension id exists in
            // customize_extension, and no use_status filter is applied, so linked extensions of
            // any status are returned.
            String sql = "SELECT a.template_id AS templateId, " +
                    "a.customize_exten_id AS customizeExtenId, " +
                    "a.is_request AS isRequest, " +
                    "a.is_critical AS isCritical, " +
                    "a.is_client AS isClient," +
                    "a.value AS value," +
                    "b.customize_exten_name AS customizeExtenName, " +
                    "b.customize_exten_oid AS customizeExtenOid ," +
                    "b.encode_type AS encodeType " +
                    "FROM template_customize_extension AS a, " +
                    "customize_extension AS b " +
                    "WHERE a.template_id = :tempId " +
                    "AND a.customize_exten_id = b.id;";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("tempId", tempId);
            List<TemplateCustomizeExtensionDTO> templateCustomizeExtensionDTOs = daoTemplate.queryForList(sql, params,
                    BeanPropertyRowMapper.newInstance(TemplateCustomizeExtensionDTO.class));

            return templateCustomizeExtensionDTOs;
        } catch (DataAccessException e) {
            // Only Spring data access errors are logged before being wrapped; any other exception
            // is wrapped without a log entry.
            logger.error(e.getMessage(), e);
            throw new DAOException("获取模板对应所有自定义扩展项关联信息数据库异常", e);
        } catch (Exception e) {
            throw new DAOException("获取模板对应所有自定义扩展项关联信息数据库异常", e);
        }
    }

    /**
     * 根据模板ID删除自定义扩展项关联信息
     *
     * @param tempId 模板ID
     */
    public void deleteCertCustomizeExtenInfo(long tempId) {
        try {
            // Removes every link of the template, so calling this before saveTempAndCustomizeExten
            // replaces the template's set of extensions instead of adding to it.
            String sql = "DELETE FROM template_customize_extension WHERE template_id = :tempId ;";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("tempId", tempId);
            daoTemplate.deleteBySql(sql, params);
        } catch (Exception e) {
            throw new DAOException("删除新增自定义扩展项信息数据库异常", e);
        }
    }

    /**
     * 获取所有已使用过的自定义扩展项信息
     */
    public List<CustomizeExtensionDO> getAllUsedCustomizeExten() {
        try {
            // Unlike the other list queries, this one excludes use_status 0 rather than 2, so it
            // returns rows with status 2.
            String sql="SELECT * FROM customize_extension WHERE use_status!=0;";
            return daoTemplate.queryForList(sql,null,BeanPropertyRowMapper.newInstance(CustomizeExtensionDO.class));
        } catch (Exception e) {
            throw new DAOException("获取所有已使用过的自定义扩展域异常", e);
        }
    }

}
