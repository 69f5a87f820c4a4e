/*
 * Handles certificate templates for the RA manager: paged listing, syncing templates from the CA,
 * changing a template's check strategy, drop-down lists, and capping how long a certificate
 * application may be valid. Reads go mostly through CertTempCache. Writes go to CertTempDao,
 * followed by a certTempCache.updateCertTempNewStatus() call. Syncing marks the local newest rows
 * via the DAO, inserts a row for each template the CA returns, keeps the check strategy of
 * templates already known, and finishes by returning a page from listCertTemplate. Outcomes are
 * reported through Result objects holding either info or an ErrorEnum.
 */
package com.ralvalor.pki.ra.service.manager.template;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.manager.sdk.business.SynTempInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class CertTempServiceImpl implements CertTempService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    CertTempDao certTempDao;

    @Autowired
    RaCertDao raCertDao;

    @Autowired
    CaCertDao caCertDao;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    UserCertDao userCertDao;

    @Autowired
    AdminCertDao adminCertDao;

    /**
     * Source for listing and single-template lookups; every write path here calls its
     * updateCertTempNewStatus before later reads.
     */
    @Autowired
    CertTempCache certTempCache;

    /**
     * Copies same-named properties from each cached CertTempDO into a CertTempVO. A null page
     * yields QUERY_TEMP_LIST_ERROR, while an empty page is a success with zero counts and an empty
     * list.
     */
    public Result listCertTemplate(String tempName, int tempStatus,
                                   int pageNo, int pageSize, String userCA) {
        CertTempResp certTempResp = new CertTempResp();

        Result result = new Result();

        PageInfo<CertTempDO> certTempDOPageInfo = certTempCache.listPageAppUserCert(tempName,
                tempStatus, pageNo, pageSize, userCA);

        if (certTempDOPageInfo == null) {
            result.setError(ErrorEnum.QUERY_TEMP_LIST_ERROR);
            return result;
        }

        List<CertTempVO> certTempVOList = new ArrayList<>();

        List<CertTempDO> certTempDOList = certTempDOPageInfo.getList();

        // Empty pages report zero counts directly instead of taking them from the page info.
        if (CollectionUtils.isEmpty(certTempDOList)) {
            certTempResp.setRecordCount(0);
            certTempResp.setPageCount(0);
            certTempResp.setDatas(certTempVOList);
            result.setInfo(certTempResp);
            return result;
        }

        for (CertTempDO certTempDO : certTempDOList) {
            CertTempVO certTempVO = new CertTempVO();
            BeanUtils.copyProperties(certTempDO, certTempVO);
            certTempVOList.add(certTempVO);
        }

        certTempResp.setDatas(certTempVOList);
        certTempResp.setPageCount(certTempDOPageInfo.getPageCount());
        certTempResp.setRecordCount(certTempDOPageInfo.getRecordCount());

        result.setInfo(certTempResp);
        return result;
    }

    /**
     * Transactional so the status update, inserts and unbinding below are applied as one unit; a
     * runtime exception from any DAO call rolls them all back.
     */
    @Transactional
    public Result synCertTemplateList(int pageNo, int pageSize) {

        Result result = new Result();

        // 调用CA接口，获取证书模板列表
        Result synResult = caBusinessManager.synCertTemplateList();

        // A CA failure is returned as is, before any local write.
        if (!synResult.isSuccess()) {
            return synResult;
        }

        // Unchecked cast; a successful CA result is expected to carry a list of SynTempInfo.
        List<SynTempInfo> synTempInfoList = (List<SynTempInfo>)synResult.getInfo();

        logger.info("RA调用CA证书模板通过接口返回的模板信息：{}", JsonUtils.object2Json(synTempInfoList));

        // With an empty CA list, only the newest-status update runs, with no inserts, and the
        // method still refreshes the cache and returns a listing.
        if (CollectionUtils.isEmpty(synTempInfoList)) {
            certTempDao.updateCertTempNewStatus();
        }  else {
            // 查本地的最新模板信息
            List<CertTempDO> localTempDoList = certTempCache.getAllNewCertTemplateList();

            if (!CollectionUtils.isEmpty(localTempDoList)) {


                // Maps tempNo to check strategy, read before the status update below so the
                // strategies come from the rows as they stood before this sync. If a tempNo
                // repeats, the last row wins.
                Map<String, String> tempStrategy = new HashMap<>();

                for (CertTempDO certTempDO : localTempDoList) {
                    tempStrategy.put(certTempDO.getTempNo(), String.valueOf(certTempDO.getCheckStrategy()));
                }

                certTempDao.updateCertTempNewStatus();


                for (SynTempInfo synTempInfo : synTempInfoList) {
                    CertTempDO certTempDO = new CertTempDO();
                    // 若接口查询的code不在模板信息列表中，则需要更新至数据库
                    // 若接口查询的code在模板信息列表中，则需要更新现有模板信息，并且保留模板审核策略

                    if (tempStrategy.containsKey(synTempInfo.getCode())) {
                        // Removing the matched code leaves in the map only local templates that
                        // the CA no longer returned. Example: local A and B, CA returns A and C,
                        // so A keeps its strategy, C gets 2, and B is passed to
                        // updateCertTempNotBound.
                        certTempDO.setCheckStrategy(Integer.valueOf(tempStrategy.get(synTempInfo.getCode())));
                        tempStrategy.remove(synTempInfo.getCode());
                    } else {
                        // 默认审核策略
                        certTempDO.setCheckStrategy(2);
                    }

                    certTempDO.setCaId(synTempInfo.getCaId());
                    certTempDO.setTempNo(synTempInfo.getCode());
                    certTempDO.setTempName(synTempInfo.getName());
                    certTempDO.setTempBound(synTempInfo.getBound());
                    certTempDO.setMaxValidity(synTempInfo.getMaxValidity());
                    certTempDO.setSignAlg(synTempInfo.getSignAlg());
                    certTempDO.setPrivateKeyLength(synTempInfo.getKeySize());
                    certTempDO.setPublicKeyAlg(synTempInfo.getKeyAlg());
                    certTempDO.setTempType(synTempInfo.getType());
                    certTempDO.setTempParas(synTempInfo.getTemParas());
                    // Each sync inserts a fresh row rather than updating one. The two timestamps
                    // come from separate clock reads, so they can differ slightly.
                    certTempDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
                    certTempDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
                    certTempDO.setTempStatus(synTempInfo.getStatus());
                    // Marks the inserted row as one of the newest templates.
                    certTempDO.setIsNewestTemp(1);
                    certTempDO.setCertPatterm(synTempInfo.getCertPatterm());
                    certTempDO.setBaseDn(synTempInfo.getBaseDn());
                    certTempDO.setUserCa(synTempInfo.getUserCA());

                    certTempDao.insertCertTemp(certTempDO);

                }

                // Runs once for each leftover tempNo from the local newest set.
                if (!tempStrategy.isEmpty()) {
                    for (String tempNo : tempStrategy.keySet()) {
                        certTempDao.updateCertTempNotBound(tempNo);
                    }

                }


            } else {

                // No local newest templates exist, so every CA template is inserted with the
                // default strategy 2.
                for (SynTempInfo synTempInfo : synTempInfoList) {
                    CertTempDO certTempDO = new CertTempDO();
                    certTempDO.setCaId(synTempInfo.getCaId());
                    certTempDO.setTempNo(synTempInfo.getCode());
                    certTempDO.setTempName(synTempInfo.getName());
                    certTempDO.setTempBound(synTempInfo.getBound());
                    certTempDO.setMaxValidity(synTempInfo.getMaxValidity());
                    certTempDO.setSignAlg(synTempInfo.getSignAlg());
                    certTempDO.setPrivateKeyLength(synTempInfo.getKeySize());
                    certTempDO.setPublicKeyAlg(synTempInfo.getKeyAlg());
                    certTempDO.setTempType(synTempInfo.getType());
                    certTempDO.setTempParas(synTempInfo.getTemParas());
                    certTempDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
                    certTempDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
                    certTempDO.setTempStatus(synTempInfo.getStatus());
                    certTempDO.setIsNewestTemp(1);
                    certTempDO.setCheckStrategy(2);
                    certTempDO.setCertPatterm(synTempInfo.getCertPatterm());
                    certTempDO.setBaseDn(synTempInfo.getBaseDn());
                    certTempDO.setUserCa(synTempInfo.getUserCA());

                    certTempDao.insertCertTemp(certTempDO);
                }
            }



        }

        // Reached on every sync path that did not return early, including the empty CA list, and
        // before the listing below reads from the cache.
        certTempCache.updateCertTempNewStatus();


        // No name or CA filter, status 0, and the caller's paging. A failure's error is copied
        // into a fresh Result.
        Result listCertTemplateResult = listCertTemplate(null, 0, pageNo, pageSize,null);

        if (!listCertTemplateResult.isSuccess()) {
            logger.info("按查询条件，分页查询证书模板信息列表失败");
            result.setError(listCertTemplateResult.getError());
            return result;
        }

        result.setInfo(listCertTemplateResult.getInfo());

        return result;
    }

    /**
     * Succeeds only when the DAO reports exactly one updated row. Zero rows, such as for an
     * unknown tempNo, or more than one give UPDATE_CHECK_STRATEGY_FAIL. The cache call and log
     * content still run on failure.
     */
    public Result updateCertTempCheckStrategy(String tempNo, int checkStrategy) {

        Result result = new Result();

        int isOk = certTempDao.updateCertTempCheckStrategy(tempNo, checkStrategy);

        certTempCache.updateCertTempNewStatus();

        CertTempDO certTempInfoByTempNo = certTempCache.getCertTempInfoByTempNo(tempNo);
        // 日志内容记录所属CA
        String userCA = certTempInfoByTempNo == null ? null : certTempInfoByTempNo.getUserCa();
        // If the template is not found in the cache, the text ends in "null".
        result.setLogContent("，所属CA="+userCA);
        if (isOk != 1) {
            logger.info("更新模板审核策略失败");
            result.setError(ErrorEnum.UPDATE_CHECK_STRATEGY_FAIL);
            return result;
        }

        return result;
    }

    /**
     * Without customerSysNumber the list comes from the cache by userCA; with it, the DAO is
     * queried directly.
     */
    public Result listCertTemplateDropDownList(String userCA,String customerSysNumber) {
        Result result = new Result();

        List<CertTempDO> certTempDOList = null;
        try {
            if (StringUtils.isEmpty(customerSysNumber)) {
                certTempDOList = certTempCache.listCertTemplateDropDownList(userCA);
            } else {
                certTempDOList = certTempDao.getCertTemplateList(userCA, customerSysNumber);
            }

        } catch (EmptyResultDataAccessException e) {
            // An empty-result exception is treated like an empty list.
            logger.info("listCertTemplateDropDownList 查询所有的下拉列表内容为空");
        }

        // Empty results succeed with null info, unlike listCertTemplate, which returns an empty
        // list.
        if (CollectionUtils.isEmpty(certTempDOList)) {
            result.setInfo(null);
            return result;
        }

        List<CertTempVO> list = new ArrayList<>();

        for (CertTempDO certTempDO : certTempDOList) {
            CertTempVO certTempVO = new CertTempVO();
            BeanUtils.copyProperties(certTempDO, certTempVO);
            list.add(certTempVO);
        }
        result.setInfo(list);
        return result;
    }

    /**
     * Returns the smallest of the template's max validity, the whole days left on the user CA
     * certificate (offline only), and the existing encryption key validity (only when updateKey is
     * 0). A template missing from the cache gives GET_CERT_TEMP_INFO_IS_EMPTY.
     */
    @Override
    public Result getCertApplyMaxValidity(String tempNo, int updateKey, String signSn, boolean isOnline){
        logger.info("getCertApplyMaxValidity---------------------获取最大申请编号");
        Result result = new Result();
        CertTempDO certTempInfoByTempNo = certTempCache.getCertTempInfoByTempNo(tempNo);
        if(certTempInfoByTempNo == null){
            result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
            return result;
        }
        int tempMaxValidity = certTempInfoByTempNo.getMaxValidity();
        // Starts at the template limit, so the online path returns it unless the key rule below
        // lowers it.
        int min = tempMaxValidity;
        if(isOnline){
            logger.info("用户模板:{},模板最大有效期:{}",tempNo,tempMaxValidity);
        }else{
            // A CA failure result is returned directly in place of a number.
            Result userCACert = caBusinessManager.getUserCACertFileTime(certTempInfoByTempNo.getCaId());
            if(!userCACert.isSuccess()){
                return userCACert;
            }
            // The CA's info bytes are decoded as decimal text and used as a millisecond expiry
            // time; non-numeric text throws NumberFormatException.
            long afterTime = Long.parseLong(new String((byte[])userCACert.getInfo()));
            long nowTime = System.currentTimeMillis();
            // Integer division truncates to whole days. For example, 950,400,000 ms left divided
            // by 86,400,000 gives 11, and 10.9 days left gives 10. An expiry in the past gives a
            // negative value that then becomes the minimum.
            int caValidity = (int)((afterTime-nowTime)/(24*3600*1000));
            min = Math.min(caValidity,min);
            logger.info("用户模板:{}, 模板最大有效期:{},用户CA最大有效期:{}",tempNo,tempMaxValidity,caValidity);
        }
        // With updateKey 0 the certificate found by signSn also caps the result through its
        // encryption key validity.
        if(updateKey == 0){
            UserCertDO userCertBaseInfo = userCertDao.getUserCertBaseInfo(signSn);
            int priKeyValidity = userCertBaseInfo.getEncKeyValidity();
            min = Math.min(priKeyValidity,min);
            logger.info("不更新密钥,加密密钥最大有效期:{}",priKeyValidity);
        }
        // The minimum is wrapped as a successful Result.
        return Result.success(min);
    }
}
