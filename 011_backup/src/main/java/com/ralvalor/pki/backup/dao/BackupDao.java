/*
 * Reads and writes rows of the pki_backup table as BackupDO objects, mostly through
 * named-parameter SQL run by the inherited daoTemplate and query helpers, plus one Nutz condition
 * query and one entity insert. Rows are filtered by integer codes for type (0 full, 1
 * incremental), mode and status (0 running, 1 done, 2 failed), and each list comes back newest
 * gmt_create first. getLastTotalBackup builds on getBackupList. updateBackuping stamps rows with a
 * time value shaped by the configured database type.
 */
package com.ralvalor.pki.backup.dao;

import com.ralvalor.pki.backup.common.PageInfo;
import com.ralvalor.pki.backup.dao.model.BackupDO;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class BackupDao extends BaseJdbcDao {

	/**
	 * Database type code read from the system.database.type property; only updateBackuping uses
	 * it, handing it to DateUtils.getTimeObject to build the timestamp parameter.
	 */
	@Value("${system.database.type}")
	private int  databaseType;

	/**
	 * 查询全量备份文件列表
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public PageInfo<BackupDO> getTotalBackupByPage(int pageNo, int pageSize) {
		StringBuilder selectSql = new StringBuilder();
		selectSql.append("select * ");
		StringBuilder fromSql = new StringBuilder();
		MapSqlParameterSource params = new MapSqlParameterSource();

		// This FROM/WHERE/ORDER text is shared: the count query is built from it before LIMIT is
		// appended, so the total covers all full backups rather than one page.
		fromSql.append(" FROM pki_backup AS c");
		fromSql.append(" WHERE c.backup_type = 0 ");
		fromSql.append(" ORDER BY c.gmt_create DESC ");
		PageInfo<BackupDO> page = new PageInfo<BackupDO>(pageNo, pageSize,
				this.queryForInt(
						"SELECT COUNT(0)" + fromSql, params));

		// LIMIT must be added only after the count has run; its offset is whatever PageInfo
		// derives from pageNo and pageSize.
		fromSql.append(" LIMIT :offset, :pageSize");
		params.addValue("offset", page.getOffset());
		params.addValue("pageSize", page.getPageSize());
		selectSql.append(fromSql);
		page.setList(this.queryForList(selectSql.toString(), params,
				BeanPropertyRowMapper.newInstance(BackupDO.class)));
		return page;
	}


	/**
	 * 根据全量备份文件ID获取增量备份列表
	 * @param id
	 * @return
	 */
	public List<BackupDO> getBackupByParentId(Long id){
		StringBuilder sql = new StringBuilder();
		 // Returns the rows whose parent_id equals the given id, newest first.
		 sql.append("select * from ").append(" pki_backup WHERE parent_id = :parent_id order by gmt_create desc");
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("parent_id",id);
		return daoTemplate.queryForList(sql.toString(),params, BeanPropertyRowMapper.newInstance(BackupDO.class));
	}


	/**
	 * 根据备份类型与备份方式查询相应的备份文件
	 * @param backupMode 备份方式 0-自动 1-手动
	 * @param backupType 备份类型 0-全量 1-增量
	 * @param backupStatus 备份状态 0-备份中 1-备份完成 2-备份失败
	 * @return
	 */
	public List<BackupDO> getBackupList(int backupMode,int backupType,int backupStatus){
		StringBuilder sql = new StringBuilder();
		// All three filters are exact matches, so each call picks one mode/type/status
		// combination; for example (0, 0, 1) gives completed automatic full backups.
		sql.append("select * from ").append(" pki_backup WHERE backup_mode = :backup_mode "
		).append(" and backup_type = :backup_type and backup_status = :backup_status order by gmt_create desc");
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("backup_mode",backupMode);
		params.addValue("backup_type",backupType);
		params.addValue("backup_status",backupStatus);
		return  daoTemplate.queryForList(sql.toString(),params, BeanPropertyRowMapper.newInstance(BackupDO.class));
	}

	/**
	 * 插入一条备份信息
	 * @param backupDO
	 * @return
	 */
	public BackupDO insertBackup(BackupDO backupDO){
		// Inserts through the entity mapping declared by BackupDO's annotations and returns the
		// object daoTemplate hands back.
		return daoTemplate.insert(backupDO);
	}

	/**
	 * 根据ID查询一条备份文件信息
	 * @param id
	 * @return
	 */
	public BackupDO getBackupById(Long id){
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(" pki_backup WHERE id = :id"
		).append(" order by gmt_create desc");
		MapSqlParameterSource params = new MapSqlParameterSource();
		params.addValue("id",id);
		// queryForObject maps a single row, so the id is expected to match exactly one record.
		return daoTemplate.queryForObject(sql.toString(),params,BeanPropertyRowMapper.newInstance(BackupDO.class));
	}

	/**
	 * 获取最后一条备份完成的全量备份文件信息
	 * @return
	 */
	public BackupDO getLastTotalBackup(int backupMode){
		// Codes 0 and 1 ask for completed full backups; because getBackupList sorts by gmt_create
		// descending, element 0 is the most recent one.
		List<BackupDO> backupDOList = getBackupList(backupMode,0,1);
		if(backupDOList != null && backupDOList.size()>0){
			return backupDOList.get(0);
		}
		// No match gives null, so callers must check before use.
		return null;
	}

	/**
	 * 查询指定时间之前创建、备份完成且未过期的备份文件
	 * @return
	 */
	public  List<BackupDO> getExpireBackupListBefore(String currentDate) {

		// currentDate is compared as a string with gmt_create, so it must be in a form the
		// database accepts for a datetime comparison; only completed rows not yet flagged expired
		// are returned.
		Cnd cnd = Cnd.where("gmt_create", "<", currentDate)
				.and("backup_status", "=", 1).and("file_expired","=",0);

		List<BackupDO> list = daoTemplate.query(BackupDO.class, cnd);

		return list;

	}


	/**
	 * 将所有备份中的记录置为备份失败，并更新其创建时间
	 */
	public int updateBackuping(){
		// Time value in the form DateUtils chooses for this database type, bound as :time.
		Object nowDate = DateUtils.getTimeObject(databaseType);
		// Every row still in status 0 becomes failed (2) and gets gmt_create reset to now; the
		// result is the count daoTemplate.update reports.
		String sql = "update pki_backup set backup_status = 2, gmt_create = :time where backup_status = 0";

		MapSqlParameterSource parameterSource = new MapSqlParameterSource();

		parameterSource.addValue("time",nowDate);
		return daoTemplate.update(sql,parameterSource);
	}

}
