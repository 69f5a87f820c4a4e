/*
 * Maps a certificate status code to its display label, using the dictionary entries under the
 * parent code certStatus keyed by the code as text.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.securitymanager.dao.DicDao;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DicDataConverUtil {

	@Autowired
	private DicDao dicDao;

	/**
	 * 转换证书状态
	 * @param status
	 * @return
	 */
	public String ConverStatusToStr(Integer status){
		Map<String, String> certStatusDics = dicDao.getDicsByParentCode("certStatus");
		// The dictionary is read on every call, and a code with no entry yields null.
		return certStatusDics.get(String.valueOf(status));
	}
}
