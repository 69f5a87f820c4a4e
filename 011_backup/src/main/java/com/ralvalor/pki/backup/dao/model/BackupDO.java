/*
 * Maps one row of the pki_backup table: Nutz annotations give each field its column name, type,
 * width and nullability. BackupDao also fills it through Spring's BeanPropertyRowMapper, which
 * matches columns such as backup_type to setters such as setBackupType. Type, mode, status and
 * expiry are small integer codes, while size, hashes, path and failure message describe the
 * produced file. The getters and setters only hold values and do no checking.
 */
package com.ralvalor.pki.backup.dao.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("pki_backup")
public class BackupDO {

	/**
	 * Boxed Long, so an object not yet inserted can hold null here.
	 */
	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	/**
	 * BackupDao.getBackupByParentId queries on this column; it is declared not null, so it must be
	 * set before insert, full backups included.
	 */
	@Column("parent_id")
	@ColDefine(type = ColType.INT, width = 20, notNull = true)
	@Comment("对应全量备份文件的ID，全量备份文件改ID为0")
	private Long parentId;

	/**
	 * The name must fit 64 characters and cannot be null.
	 */
	@Column("backup_name")
	// 名称形如 20240101120000_total_artificial.zip（35个字符）、20240101120000_inc_artificial.zip
	@ColDefine(type = ColType.VARCHAR, width = 64, notNull = true)
	@Comment("备份文件名称")
	private String backupName;


	/**
	 * BackupDao uses the literal 0 for full backups when paging and when finding the latest full
	 * backup.
	 */
	@Column("backup_type")
	@ColDefine(type = ColType.INT, width = 1, notNull = true)
	@Comment("备份类型 0-全量 1-增量")
	private Integer backupType;


	@Column("backup_mode")
	@ColDefine(type = ColType.INT, width = 1, notNull = true)
	@Comment("备份方式 0-自动 1-手动")
	private Integer backupMode;

	/**
	 * updateBackuping rewrites status 0 rows to 2; only status 1 rows count as the last full
	 * backup or as expiry candidates.
	 */
	@Column("backup_status")
	@ColDefine(type = ColType.INT, width = 1, notNull = true)
	@Comment("备份状态 0-备份中 1-备份完成 2-备份失败")
	private Integer backupStatus;

	/**
	 * Stored with two decimal places in a column 10 digits wide.
	 */
	@Column("backup_file_size")
	@ColDefine(type = ColType.FLOAT, width = 10, precision = 2)
	@Comment("备份文件大小 ，单位M")
	private Double backupFileSize;

	/**
	 * Column width is 32 characters; a longer hash string would not fit.
	 */
	@Column("config_file_hash")
	@ColDefine(type = ColType.VARCHAR, width = 32)
	@Comment("备份的配置文件包的HASH值")
	private String configFileHash;

	@Column("sql_file_hash")
	@ColDefine(type = ColType.VARCHAR, width = 32)
	@Comment("备份的SQL文件压缩的HASH值")
	private String sqlFileHash;

	/**
	 * TEXT rather than VARCHAR, because it gathers one hash per configuration file and that count
	 * is not fixed.
	 */
	@Column("each_config_file_hash")
	@ColDefine(type = ColType.TEXT,customType = "TEXT")
	@Comment("文件信息汇总每个文件的HASH值")
	private String eachConfigFileHash;

	@Column("remark")
	@ColDefine(type = ColType.VARCHAR, width = 60)
	@Comment("备份备注信息")
	private String remark;

	@Column("backup_file_path")
	@ColDefine(type = ColType.VARCHAR, width = 1024)
	@Comment("该备份文件研所包最终保存路径")
	private String backupFilePath;

	/**
	 * getExpireBackupListBefore selects only rows where this is 0; it is not null, so set it on
	 * insert.
	 */
	@Column("file_expired")
	@ColDefine(type = ColType.INT, width = 1, notNull = true)
	@Comment("文件过期标志 0-正常 1-过期")
	private Integer fileExpired;

	/**
	 * Sort key for every BackupDao list and the cutoff for expiry; updateBackuping overwrites it
	 * when a running backup is marked failed.
	 */
	@Column("gmt_create")
	@ColDefine(type = ColType.DATETIME, notNull = true)
	@Comment("创建时间")
	private Date gmtCreate;

	@Column("gmt_modified")
	@ColDefine(type = ColType.DATETIME)
	@Comment("修改时间")
	private Date gmtModified;

	/**
	 * Failure text must fit 128 characters.
	 */
	@Column("fail_msg")
	@ColDefine(type = ColType.VARCHAR, width = 128)
	@Comment("备份失败信息")
	private String failMsg;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public Integer getBackupType() {
		return backupType;
	}

	public void setBackupType(Integer backupType) {
		this.backupType = backupType;
	}

	public Integer getBackupMode() {
		return backupMode;
	}

	public void setBackupMode(Integer backupMode) {
		this.backupMode = backupMode;
	}

	public Integer getBackupStatus() {
		return backupStatus;
	}

	public void setBackupStatus(Integer backupStatus) {
		this.backupStatus = backupStatus;
	}

	public Double getBackupFileSize() {
		return backupFileSize;
	}

	public void setBackupFileSize(Double backupFileSize) {
		this.backupFileSize = backupFileSize;
	}

	public String getConfigFileHash() {
		return configFileHash;
	}

	public void setConfigFileHash(String configFileHash) {
		this.configFileHash = configFileHash;
	}

	public String getSqlFileHash() {
		return sqlFileHash;
	}

	public void setSqlFileHash(String sqlFileHash) {
		this.sqlFileHash = sqlFileHash;
	}

	public String getEachConfigFileHash() {
		return eachConfigFileHash;
	}

	public void setEachConfigFileHash(String eachConfigFileHash) {
		this.eachConfigFileHash = eachConfigFileHash;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBackupFilePath() {
		return backupFilePath;
	}

	public void setBackupFilePath(String backupFilePath) {
		this.backupFilePath = backupFilePath;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}

	public Integer getFileExpired() {
		return fileExpired;
	}

	public void setFileExpired(Integer fileExpired) {
		this.fileExpired = fileExpired;
	}

	public String getFailMsg() {
		return failMsg;
	}

	public void setFailMsg(String failMsg) {
		this.failMsg = failMsg;
	}
}
