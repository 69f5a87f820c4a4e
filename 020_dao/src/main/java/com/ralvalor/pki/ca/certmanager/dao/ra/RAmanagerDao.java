/*
 * Reads and writes RA records and their template grants. It uses Nutz entity calls on daoTemplate
 * for whole-object work, and named-parameter SQL for counts, column lists and deletes. Each method
 * wraps any exception in a DAOException that carries a message and the cause. Grants are keyed by
 * the pair of RA id and template id: saveRATemplate looks the pair up through getExsitRATemplate
 * and then updates or inserts, while resetRATemplate deletes an RA's status-1 grants. The three
 * uniqueness methods return a match count and leave the decision to the caller.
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

/**
 * RA管理相关操作的Dao
 */
@Repository
public class RAmanagerDao extends BaseJdbcDao {

	/**
	 * 新增 RA
	 * @param ra RA信息
	 */
	public void saveRA(TRA ra) {
		try {
			// Uses every mapped field of the entity as given, including any timestamps the caller
			// set.
			this.daoTemplate.insert(ra);
		} catch (Exception e) {
		    throw new DAOException("新增RA实体数据库异常", e);
		}
	}

	/**
	 * 修改 RA
	 * @param ra RA信息
	 */
	public void updateRA(TRA ra) {
		try {
			// Setting the creation time to null makes updateIgnoreNull skip that column, so the
			// stored value survives; this also changes the caller's object.
			ra.setGmt_create(null);
			this.daoTemplate.updateIgnoreNull(ra);
		} catch (Exception e) {
		    throw new DAOException("更新RA数据库异常", e);
		}
	}

	/**
	 * 获取 RA 的实体对象
	 * @param id RA 实体主键 ID
	 * @return RA 的实体对象
	 */
	public TRA getRA(long id) {
		try {
			// Returns null when no row has this id.
			return this.daoTemplate.fetch(TRA.class, id);
		} catch (Exception e) {
		    throw new DAOException("获取RA实体数据库异常", e);
		}
	}

	/**
	 * 根据 RA 的名称，查询相关的 RA 列表
	 * @param name RA 实体的查询名称
	 * @return RA 列表
	 */
	public RAlistQueryResult getRAlistsByName(final String name, Pager pager) {
		try {
			// The total is counted with the same LIKE condition before the page query so the pager
			// knows how many records exist. A null name becomes the pattern %null%, and an empty
			// name matches every non-null name.
			pager.setRecordCount(this.daoTemplate.count(TRA.class, Cnd.where("name", "like", "%"+name+"%")));
			// The newest RAs come first within each page.
			List<TRA> rAlists = this.daoTemplate.query(TRA.class, Cnd.where("name", "like", "%"+name+"%")
							.orderBy("gmt_create", "desc"), pager);
			RAlistQueryResult ralistQueryResult = new RAlistQueryResult();
			ralistQueryResult.setPager(pager);
			ralistQueryResult.setRAlists(rAlists);
			return ralistQueryResult;
		} catch (Exception e) {
		    throw new DAOException("查询RA列表数据库异常", e);
		}
	}

	/**
	 * 获取CA已经启用过的模板信息
	 * @param type 模板类型
	 * @return CA已经启用过的模板列表
	 */
	public List<TemplateDO> getUserTemplates(final Integer type) {
		try {
			// Keeps templates whose status is not 1 (pending), that are not built in (isInner 1),
			// and that have the given type; for example, a type-1 template with status 3 is still
			// returned. The conditions use Java field names, which Nutz maps to columns.
			return this.daoTemplate.query(
					TemplateDO.class,
					Cnd.where("status", "!=", 1)
							.and("isInner", "=", TemplateDO.InnerTypeEnum.NO.value)
							.and("type", "=", type)
							.orderBy("gmt_create", "desc"));
		} catch (Exception e) {
		    throw new DAOException("查询CA已经启用过的模板信息数据库异常", e);
		}
	}

	/**
	 * 获取指定 RA 的实体模板授权对象集合
	 * <p>查询授权状态为已设置</p>
	 * @param id RA 的实体ID
	 * @return 指定 RA 的实体模板授权对象集合
	 */
	public List<TRATemplate> getRATemplateById(long id) {
		try {
			// Returns only grants with status 1, which is the same set that resetRATemplate
			// deletes.
			return this.daoTemplate.query(
					TRATemplate.class,
					Cnd.where("raId", "=", id).and("status", "=", 1));

		} catch (Exception e) {
		    throw new DAOException("查询RA授权证书模板数据库异常", e);
		}

	}

	/**
	 * 获取指定 RA 实体的已被停用模板 ID
	 * @param raId  RA 实体的 ID
	 * @param status   模板状态
	 * @return 指定 RA 实体的已被停用模板 ID
	 */
	public List<Long> getRATemplateByStatus(long raId, int status) {
		try {
			SqlParameterSource paramSource = new MapSqlParameterSource()
					.addValue("raId", raId)
					.addValue("status", status);

			// Selects this RA's granted template ids whose template row has the given status; for
			// example, status 3 returns grants to stopped templates.
			final String sql = "SELECT template_id from ra_template where ra_id = :raId"
					+ " and template_id in (select id from template where `status` = :status)";

			// Reads the template_id column of each row as a long.
			return this.daoTemplate.queryColumnLongForList(sql, paramSource, "template_id");

		} catch (Exception e) {
		    throw new DAOException("查询RA已停用模板ID数据库异常", e);
		}

	}

	/**
	 * 新增指定 RA 的实体模板授权对象
	 * <p>如果 RA 实体已经有该模板，将更新该授权对象。</p>
	 * @param RATemplate RA 实体的授权对象
	 */
	public void saveRATemplate(TRATemplate RATemplate) {
		try {
			// 获取模板信息
			TRATemplate tRATemplate = getExsitRATemplate(RATemplate);
			// 判断是否已经存在。
			if(tRATemplate != null) {
				// Copying the stored id makes the update hit the existing row for this RA and
				// template pair rather than the id the caller set.
				RATemplate.setId(tRATemplate.getId());
				// 已存在，则需要update
				// -- 设置创建时间为null
				RATemplate.setGmt_create(null);

				// -- 设置修改时间
				RATemplate.setGmt_modified(new Date(System.currentTimeMillis()));

				// -- 忽略 NULL 进行更新。
				this.daoTemplate.updateIgnoreNull(RATemplate);
			} else {

				// Only the creation time is filled in here; gmt_modified is written as the caller
				// left it.
				RATemplate.setGmt_create(new Date(System.currentTimeMillis()));
				// 不存在，则插入
				this.daoTemplate.insert(RATemplate);
			}
		} catch (Exception e) {
			throw new DAOException("保存/更新RA授权模板信息数据库异常", e);
		}
	}

	/**
	 * 按 RA ID 和模板 ID 获取已存在的 RA 模板授权对象
	 * @param RATemplate  RA 实体的授权对象
	 * @return 已存在的授权对象，不存在时为 null
	 */
	private TRATemplate getExsitRATemplate(TRATemplate RATemplate) {
		try {
			// Matches on both raId and templateId and returns null when no grant exists for the
			// pair.
			TRATemplate tRATemplate = this.daoTemplate.fetch(
					TRATemplate.class,
					Cnd.where("raId", "=", RATemplate.getRaId()).and("templateId", "=", RATemplate.getTemplateId()));

			return tRATemplate;
		} catch (Exception e) {
		    throw new DAOException("获取已存在的RA模板数据库异常", e);
		}
	}

	/**
	 * 删除指定 RA 状态为 1 的授权模板记录。
	 * @param id RA 的实体ID
	 */
	public void resetRATemplate(long id) {
		try {
			SqlParameterSource paramSource = new MapSqlParameterSource()
					.addValue("status", 1)
					.addValue("raId", id);

			// Grants with any other status stay in place, so a later saveRATemplate for such a
			// pair updates the existing row instead of inserting a new one.
			final String sql = "DELETE FROM ra_template where ra_id = :raId AND status = :status";
			this.daoTemplate.executeSql(sql, paramSource);
		} catch (Exception e) {
			throw new DAOException("重置RA授权模板状态为已删除数据库异常", e);
		}
	}

	/**
	 * 验证RA的BaseDN重复性
	 */
	public int getRaBaseDnUnique(String baseDn, Integer id) {
		try {
			StringBuilder selectSql = new StringBuilder();
			// The trailing space lets the optional AND clause be appended directly.
			selectSql.append("SELECT COUNT(*) FROM ra WHERE base_dn = :baseDn ");
			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("baseDn", baseDn);
			// With an id, that row is left out so an RA being edited does not count against
			// itself. For example, RA 5 keeping its own base DN gives 0, while a new RA (id null)
			// reusing that DN gives 1.
			if(null != id){
				params.addValue("id", id);
				selectSql.append("AND id != :id");
			}
			// A result of 0 means no other RA has this base DN.
			return this.daoTemplate.queryForInt(selectSql.toString(),params);
		} catch (Exception e) {
			throw new DAOException("查询RA的baseDn是否重复异常", e);
		}
	}


	/**
	 * 验证RA的RA名称重复性
	 */
	public int getRaNameUnique(String raName, Integer id) {
		try {
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("SELECT COUNT(*) FROM ra WHERE name = :name ");
			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("name", raName);
			// Applies the same self-exclusion as getRaBaseDnUnique, here to the name column.
			if(null != id){
				params.addValue("id", id);
				selectSql.append("AND id != :id");
			}
			return this.daoTemplate.queryForInt(selectSql.toString(),params);
		} catch (Exception e) {
			throw new DAOException("查询RA的name是否重复异常", e);
		}
	}

	/**
	 * 验证RA的RA IP重复性
	 */
	public int getRaIpUnique(String raIp, Integer id) {
		try {
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("SELECT COUNT(*) FROM ra WHERE ip = :ip ");
			MapSqlParameterSource params = new MapSqlParameterSource();
			params.addValue("ip", raIp);
			// Applies the same self-exclusion rule, here to the ip column.
			if(null != id){
				params.addValue("id", id);
				selectSql.append("AND id != :id");
			}
			return this.daoTemplate.queryForInt(selectSql.toString(),params);
		} catch (Exception e) {
			throw new DAOException("查询RA的ip是否重复异常", e);
		}
	}

	/**
	 * 获取所有RA的IP
	 */
	public List<String> getAllRaIp(){
		try {
			StringBuilder sqlBuffer = new StringBuilder();
			sqlBuffer.append("SELECT ip FROM ra");
			// Returns every row's ip with no filter or order; the parameter source is null because
			// the SQL has no parameters.
			return this.daoTemplate.queryColumnForList(sqlBuffer.toString(),null,"ip");
		} catch (Exception e) {
			throw new DAOException("获取RA的ip异常", e);
		}
	}

}
