/*
 * Declares reading and saving the archive configuration; both calls return a Result wrapper.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.system.bean.ArchiveConfigVO;

public interface ArchiveConfigService {

	public Result getArchiveConfig();
	
	public Result saveArchiveConfig(ArchiveConfigVO vo);
}
