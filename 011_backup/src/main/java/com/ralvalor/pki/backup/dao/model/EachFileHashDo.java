/*
 * Groups per-file hash records into five lists, one per configuration category, each set and read
 * independently. Accessors store and return the list references without checks, so a category
 * stays null until its setter is called.
 */
package com.ralvalor.pki.backup.dao.model;

import java.util.List;

/**
 * 按类别封装每个备份配置文件生成的Hash值
 */
public class EachFileHashDo {

	/**
	 * Each list holds FileHashDO entries whose order and contents are whatever the caller set.
	 */
	private List<FileHashDO> tomcatFileHash;

	private List<FileHashDO> sancHsmFileHash;

	private List<FileHashDO> yunHsmFileHash;

	private List<FileHashDO> aliHsmFileHash;

	private List<FileHashDO> sysConfFileHash;

	public void setTomcatFileHash(List<FileHashDO> tomcatFileHash) {
		this.tomcatFileHash = tomcatFileHash;
	}

	public void setSancHsmFileHash(List<FileHashDO> sancHsmFileHash) {
		this.sancHsmFileHash = sancHsmFileHash;
	}

	public void setYunHsmFileHash(List<FileHashDO> yunHsmFileHash) {
		this.yunHsmFileHash = yunHsmFileHash;
	}

	public void setSysConfFileHash(List<FileHashDO> sysConfFileHash) {
		this.sysConfFileHash = sysConfFileHash;
	}

	public List<FileHashDO> getTomcatFileHash() {
		return tomcatFileHash;
	}

	public List<FileHashDO> getSancHsmFileHash() {
		return sancHsmFileHash;
	}

	public List<FileHashDO> getYunHsmFileHash() {
		return yunHsmFileHash;
	}

	public List<FileHashDO> getSysConfFileHash() {
		return sysConfFileHash;
	}

	public List<FileHashDO> getAliHsmFileHash() {
		return aliHsmFileHash;
	}

	public void setAliHsmFileHash(List<FileHashDO> aliHsmFileHash) {
		this.aliHsmFileHash = aliHsmFileHash;
	}
}
