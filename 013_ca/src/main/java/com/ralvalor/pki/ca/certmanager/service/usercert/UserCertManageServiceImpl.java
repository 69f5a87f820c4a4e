/*
 * Pages through user certificates for display by asking CertDao for a page of raw row maps and
 * turning each row into a UserCaCertVO, which replaces the raw rows in the returned PageInfo.
 * Status is turned into a label by DicDataConverUtil, and dates are turned into web strings by
 * DateTimeUtil. getUserCertList runs one query and reads every field from the row.
 * getUserCertListByParas picks one of two queries based on the RA name filter, then fills in
 * template, CA and sometimes RA name with further lookups for each row. A DAOException from any
 * call is rethrown as a ServiceException, and the result is wrapped in Result.success.
 */
package com.ralvalor.pki.ca.certmanager.service.usercert;

import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCaCertVO;
import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.util.DicDataConverUtil;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.nutz.dao.pager.Pager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserCertManageServiceImpl implements IUserCertManageService {

    @Resource
    private CertDao certDao;
    @Autowired
    private DicDataConverUtil dicDataConverUtil;
    /**
     * Used only by getUserCertListByParas, to get each row's template name and CA id.
     */
    @Autowired
	private TemplateDao templateDao;
    /**
     * Used only by getUserCertListByParas, to turn a template's CA id into the CA name.
     */
    @Autowired
	private CaDao caDao;

    /**
     * Sends all four filters to a single query, so the row must already contain the raname and
     * tempname columns; no other lookups are made here.
     */
    public Result getUserCertList(UserCertQueryVO userCertQueryVO) {
        Pager pager = new Pager(userCertQueryVO.getPageNo(),userCertQueryVO.getPageSize());
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("raName",userCertQueryVO.getRaName());
        param.put("certDn",userCertQueryVO.getCertDn());
        param.put("sn",userCertQueryVO.getSn());
        param.put("status",userCertQueryVO.getStatus());
        PageInfo pageInfo = null;
        List<UserCaCertVO> userCertVOList = new ArrayList<UserCaCertVO>();
        try {
            pageInfo = certDao.getUserCertLists(param,pager);
            Collection<?> values = pageInfo.getDatas();
            // For an empty page, the DAO's own collection is returned unchanged; the converted
            // list only replaces it when there are rows.
            if (!values.isEmpty()){
                for(Object obj : values){
                    Map<String,Object> data = (Map)obj;
                    UserCaCertVO userCaCertVO = new UserCaCertVO();
                    // Status goes through its string form, so any numeric type works, for example
                    // a Long 3 becomes "3" and then Integer 3; a null status becomes "null" and
                    // Integer.valueOf throws NumberFormatException.
                    Integer status = Integer.valueOf(String.valueOf(data.get("status")));
                    userCaCertVO.setRaName((String)data.get("raname"));
                    userCaCertVO.setCertDn((String)data.get("subject"));
                    userCaCertVO.setTemplateName((String)data.get("tempname"));
                    userCaCertVO.setSignSn((String)data.get("sn"));
                    userCaCertVO.setEncSn((String)data.get("pair_cert_sn"));
                    userCaCertVO.setStatus(status);//CERT_STATUS
                    userCaCertVO.setStatusStr(dicDataConverUtil.ConverStatusToStr(status));//CERT_STATUS
                    userCaCertVO.setNotBeforeTime(DateTimeUtil.dateToWebStr((Date) data.get("before_time")));
                    userCaCertVO.setNotAfterTime(DateTimeUtil.dateToWebStr((Date)data.get("after_time")));
                    // A row that was never modified shows its creation time as the operator time
                    // instead of an empty value.
                    if(null == data.get("gmt_modified")){//无操作时间
                        userCaCertVO.setOperatorTime(DateTimeUtil.dateToWebStr((Date) data.get("gmt_create")));
                    }else{
                        userCaCertVO.setOperatorTime(DateTimeUtil.dateToWebStr((Date) data.get("gmt_modified")));
                    }
                    // Type is cast directly, so unlike status the column must arrive as an Integer
                    // or a ClassCastException follows.
                    userCaCertVO.setType((Integer) data.get("type"));//CERTTYPE
                    userCertVOList.add(userCaCertVO);
                }
                pageInfo.setDatas(userCertVOList);
            }
        }catch(DAOException e){
            throw new ServiceException("查询RA列表服务异查询用户证书列表异常，",e);
        }
        return Result.success(pageInfo);
    }

	/**
	 * Filters by DN, serial, status and CA id, and adds the RA name filter only when one is given,
	 * since that choice decides which query runs.
	 */
	public Result getUserCertListByParas(UserCertQueryVO userCertQueryVO) {
		Pager pager = new Pager(userCertQueryVO.getPageNo(),userCertQueryVO.getPageSize());
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("certDn", userCertQueryVO.getCertDn());
        param.put("sn", userCertQueryVO.getSn());
        param.put("status", userCertQueryVO.getStatus());
        param.put("caId", userCertQueryVO.getCaId());
        boolean raNullFlag = false;
        // An empty RA name counts the same as null, so "" never narrows the result to an RA with a
        // blank name.
        if (null == userCertQueryVO.getRaName() || "".equals(userCertQueryVO.getRaName())) {
        	raNullFlag = true;
        }
        PageInfo pageInfo = null;
        List<UserCaCertVO> userCertList = new ArrayList<UserCaCertVO>();
        try {
        	
        	if (raNullFlag) {// 没有RA条件查询
        		pageInfo = certDao.getUserCertListsWithoutRa(param,pager);
        	}else {// 有RA条件的查询
        		// raName goes into the parameters only on this branch, so the query without RA
        		// never sees the key.
        		param.put("raName", userCertQueryVO.getRaName());
        		pageInfo = certDao.getUserCertListsWithRa(param,pager);
        	}
        	
        	
            Collection<?> datas = pageInfo.getDatas();
            if (!datas.isEmpty()){
                for(Object obj : datas){
                    Map<String,Object> dataMap = (Map)obj;
                    UserCaCertVO userCaCertVO = new UserCaCertVO();
                    
                    Integer status = Integer.valueOf(String.valueOf(dataMap.get("status")));
                    // Rows from the query without RA carry no raname column, so each row costs an
                    // extra getRaNameByCertId call keyed by the row id.
                    if (raNullFlag) {// 没有RA条件，需要再查询一次
                    	String raname = certDao.getRaNameByCertId((Long)dataMap.get("id"));
                    	userCaCertVO.setRaName(raname);
                    }else {
                    	userCaCertVO.setRaName((String)dataMap.get("raname"));
                    }
                    
                    userCaCertVO.setCertDn((String)dataMap.get("subject"));
                    // Each row triggers one template lookup and then one CA lookup. That means
                    // three extra queries per row without an RA filter and two with one.
                    TemplateDO templateDO = templateDao.getTemplateById((Long)dataMap.get("template_id"));
                    
                    userCaCertVO.setTemplateName(templateDO.getName());
                    // The CA id and CA name come from the certificate's template, not from the
                    // row.
                    userCaCertVO.setCaId(templateDO.getCaId());
                    userCaCertVO.setUserCA(caDao.getCaById(templateDO.getCaId()).getName());
                    userCaCertVO.setSignSn((String)dataMap.get("sn"));
                    userCaCertVO.setEncSn((String)dataMap.get("pair_cert_sn"));
                    userCaCertVO.setStatus(status);//CERT_STATUS
                    userCaCertVO.setStatusStr(dicDataConverUtil.ConverStatusToStr(status));//CERT_STATUS
                    userCaCertVO.setNotBeforeTime(DateTimeUtil.dateToWebStr((Date) dataMap.get("before_time")));
                    userCaCertVO.setNotAfterTime(DateTimeUtil.dateToWebStr((Date)dataMap.get("after_time")));
                    if(null == dataMap.get("gmt_modified")){//无操作时间
                        userCaCertVO.setOperatorTime(DateTimeUtil.dateToWebStr((Date) dataMap.get("gmt_create")));
                    }else{
                        userCaCertVO.setOperatorTime(DateTimeUtil.dateToWebStr((Date) dataMap.get("gmt_modified")));
                    }
                    userCaCertVO.setType((Integer) dataMap.get("type"));//CERTTYPE
                    
                    // Only this method fills in the key algorithm; getUserCertList leaves it
                    // unset.
                    userCaCertVO.setKeyAlg((Integer) dataMap.get("public_key_alg"));
                    
                    userCertList.add(userCaCertVO);
                }
                pageInfo.setDatas(userCertList);
            }
        }catch(DAOException e){
            throw new ServiceException("查询RA列表服务异查询用户证书列表异常，",e);
        }
        return Result.success(pageInfo);
	}
}
