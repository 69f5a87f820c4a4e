/*
 * Declares the RA operations: listing by name, reading the CA base DN, saving, reading and
 * updating RA info and its templates, and checking a base DN, name or IP. Every method returns a
 * Result.
 */
package com.ralvalor.pki.ca.certmanager.service.ra;

import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAListsReqBean;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RATemplateSaveReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoSaveReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoUpdateReq;
import com.ralvalor.pki.ca.core.common.Result;

/**
 * @description ra业务接口类
 */
public interface IRAmanagerService {

	Result getRAlistsByName(RAListsReqBean raListsReqBean);

	Result getCAbaseDN();

	Result saveRAinfo(RAinfoSaveReq raInfoSaveReq);
	
	Result getRAinfo(long raId);
	
	Result updateRAinfo(RAinfoUpdateReq raInfoUpdateReq);
	
	Result getRATemplateById(long raId);
	
	Result saveRATemplates(RATemplateSaveReq raRATemplateSaveReq);
	
	Result verifyRaBaseDn(String baseDn);

	/**
	 * Overload taking an extra Integer id alongside the base DN, the same shape as the name and IP
	 * checks below.
	 */
	Result verifyRaBaseDn(String baseDn, Integer id);

	Result verifyRaName(String name, Integer id);

	Result verifyRaIp(String ip, Integer id);
}
