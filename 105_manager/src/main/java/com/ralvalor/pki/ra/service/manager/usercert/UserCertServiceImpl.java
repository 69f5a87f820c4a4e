/*
 * Serves user certificate data to the management side. The two paged list queries read UserCertDTO
 * pages from UserCertDao and turn each row into a UserCertVO with formatted times, an expiry
 * status and days left, then wrap the list in a UserCertResp inside a Result. The other methods
 * work on a single serial number through CaBusinessManager or the DAO. They read the CA status and
 * write a nonzero one back to the table, pack the CA, signing and encryption certificates into
 * name/suffix/buffer maps for export, fetch the stored base record, or set a status directly.
 * Errors come back as ErrorEnum codes on the Result instead of as exceptions.
 */
package com.ralvalor.pki.ra.service.manager.usercert;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.manager.dao.UserCertDao;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.UserCertDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UserCertServiceImpl  implements UserCertService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    UserCertDao userCertDao;
    @Autowired
    CustomerDao customerDao;
    @Autowired
    CaBusinessManager caBusinessManager;

    /**
     * Returns one page of certificates filtered by DN, user name, user type and remaining days,
     * sorted by effective or failure time as the two Boolean flags ask. The DAO takes userType
     * before userName, unlike this method's parameter order.
     */
    @Override
    public Result listUserCert(String certDn, String userName, int userType, int pageNo, int pageSize, int leftDate, Boolean effectiveTimeAsc, Boolean failureTimeAsc) {
        //定义响应前端的参数类
        UserCertResp userCertResp = new UserCertResp();
        //定义响应结果
        Result result = new Result();
        PageInfo<UserCertDTO> userCertDTOPageInfo = userCertDao.listPageUserCert(certDn, userType, userName, pageNo, pageSize, effectiveTimeAsc,failureTimeAsc, leftDate);
        // A null page means the DAO query failed and is reported as QUERY_USER_CERT_LIST_ERROR; an
        // empty page is not an error and is handled next.
        if (userCertDTOPageInfo == null) {
            result.setError(ErrorEnum.QUERY_USER_CERT_LIST_ERROR);
            return result;
        }
        List<UserCertVO> userCertVOList = new ArrayList<>();
        List<UserCertDTO> userCertDTOList = userCertDTOPageInfo.getList();
        // A null or empty row list still gives a successful response with zero counts and an empty
        // data list, so the caller gets a UserCertResp on this path too.
        if(CollectionUtils.isEmpty(userCertDTOList)){
            userCertResp.setRecordCount(0);
            userCertResp.setPageCount(0);
            userCertResp.setDatas(userCertVOList);
            result.setInfo(userCertResp);
            return result;
        }
        // 将UserCertDTOList转化为UserCertVOList
        for (UserCertDTO userCertDTO : userCertDTOList) {
            // copyProperties fills same-named fields first; the string times, certStatus and
            // leftValidity are then set below, so certStatus keeps the stored value unless the
            // certificate has expired.
            UserCertVO userCertVO = new UserCertVO();
            // 将UserCertDTO转化为UserCertVO
            BeanUtils.copyProperties(userCertDTO, userCertVO);
            // 设置生效时间 失效时间
            Timestamp effectiveTime = userCertDTO.getEffectiveTime();
            userCertVO.setEffectiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(effectiveTime));
            Timestamp failureTime = userCertDTO.getFailureTime();
            userCertVO.setFailureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(failureTime));
            // 证书已过期时设置证书状态为2
            if (System.currentTimeMillis() > failureTime.getTime()) {
                userCertVO.setCertStatus(2);
            }
            // 查询证书剩余有效期
            int leftDates = (int) ((failureTime.getTime() - System.currentTimeMillis()) / (1000*60*60*24));
            // leftDates is the remaining milliseconds divided by 86,400,000 with integer
            // truncation toward zero. For example, 36 hours left gives 1, 12 hours past expiry
            // gives 0, and 36 hours past gives -1, so expired certificates show zero or negative
            // days.
            userCertVO.setLeftValidity(leftDates);


            userCertVOList.add(userCertVO);
        }
        // 设置响应给前端的数据
        userCertResp.setDatas(userCertVOList);
        // Page and record counts come from the DAO's PageInfo, not from the size of this list, so
        // they describe the whole filtered result.
        userCertResp.setPageCount(userCertDTOPageInfo.getPageCount());
        userCertResp.setRecordCount(userCertDTOPageInfo.getRecordCount());
        // 响应结果
        result.setInfo(userCertResp);
        return result;
    }

    /**
     * Same flow as listUserCert with extra filters for CA, time range and system name, plus a
     * second query that adds system and template fields to each row.
     */
    @Override
    public Result listUserCertNew(String certDn, String userName, String userCA, int pageNo, int pageSize, int leftDate, Boolean effectiveTimeAsc, Boolean failureTimeAsc, String startTime, String endTime, String sysName) {
        //定义响应前端的参数类
        UserCertResp userCertResp = new UserCertResp();
        //定义响应结果
        Result result = new Result();
        PageInfo<UserCertDTO> userCertDTOPageInfo = userCertDao.listPageUserCertNew(certDn, userCA, userName, pageNo, pageSize, effectiveTimeAsc,failureTimeAsc, leftDate, startTime, endTime, sysName);
        if (userCertDTOPageInfo == null) {
            result.setError(ErrorEnum.QUERY_USER_CERT_LIST_ERROR);
            return result;
        }
        List<UserCertVO> userCertVOList = new ArrayList<>();
        List<UserCertDTO> userCertDTOList = userCertDTOPageInfo.getList();
        if(CollectionUtils.isEmpty(userCertDTOList)){
            userCertResp.setRecordCount(0);
            userCertResp.setPageCount(0);
            userCertResp.setDatas(userCertVOList);
            result.setInfo(userCertResp);
            return result;
        }
        // Collects one systemFlag/tempId pair per page row so the extra fields are fetched in a
        // single getCertListInfo call instead of one query per row.
        List<Map<String, Object>> parList = userCertDTOList.stream().map(dto -> {
            Map<String, Object> map = new HashMap<>();
            map.put("systemFlag", dto.getSystemFlag());
            map.put("tempId", dto.getTempId());
            return map;
        }).collect(Collectors.toList());
        List<UserCertDTO> userCertDTOS = userCertDao.getCertListInfo(parList);
        // Indexes the extra rows by systemFlag and tempId joined with a hyphen; for example, flag
        // A and tempId 7 give key A-7. Collectors.toMap throws IllegalStateException if two
        // returned rows share a key.
        Map<String, UserCertDTO> userCertDTOMap = userCertDTOS.stream().collect(Collectors.toMap(cert -> cert.getSystemFlag() + "-" + cert.getTempId(), cert -> cert));

        // 将UserCertDTOList转化为UserCertVOList
        for (UserCertDTO userCertDTO : userCertDTOList) {
            UserCertVO userCertVO = new UserCertVO();
            // 将UserCertDTO转化为UserCertVO
            BeanUtils.copyProperties(userCertDTO, userCertVO);
            // The lookup key is built the same way as when userCertDTOMap was made, and
            // certListInfo is read without a null check, so each page row is expected to have a
            // matching entry.
            UserCertDTO certListInfo = userCertDTOMap.get(userCertDTO.getSystemFlag() + "-" + userCertDTO.getTempId());
            userCertVO.setSystemName(certListInfo.getSystemName());
            userCertVO.setCertPatterm(certListInfo.getCertPatterm());
            userCertVO.setCheckStrategy(String.valueOf(certListInfo.getCheckStrategy()));
            userCertVO.setTempName(certListInfo.getTempName());
            userCertVO.setTempNo(certListInfo.getTempNo());
            userCertVO.setUserCA(certListInfo.getUserCA());
            // 设置生效时间 失效时间
            Timestamp effectiveTime = userCertDTO.getEffectiveTime();
            userCertVO.setEffectiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(effectiveTime));
            Timestamp failureTime = userCertDTO.getFailureTime();
            userCertVO.setFailureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(failureTime));
            // 证书已过期时设置证书状态为2
            if (System.currentTimeMillis() > failureTime.getTime()) {
                userCertVO.setCertStatus(2);
            }
            // 查询证书剩余有效期
            int leftDates = (int) ((failureTime.getTime() - System.currentTimeMillis()) / (1000*60*60*24));
            userCertVO.setLeftValidity(leftDates);


            userCertVOList.add(userCertVO);
        }
        // 设置响应给前端的数据
        userCertResp.setDatas(userCertVOList);
        userCertResp.setPageCount(userCertDTOPageInfo.getPageCount());
        userCertResp.setRecordCount(userCertDTOPageInfo.getRecordCount());
        // 响应结果
        result.setInfo(userCertResp);
        return result;
    }

    /**
     * 获取用户证书状态并更新数据库里的状态
     * @param certSn
     * @return
     */
    @Override
    public Result getUserCertStatus(String certSn) {
        Result result = new Result();
        // The CA result's info is cast to int below, so on success it must hold an Integer status
        // code.
        Result certStatusResult = caBusinessManager.getCertStatus(certSn);
        if (!certStatusResult.isSuccess()) {
            return certStatusResult;
        }
        // 获取远端证书状态status
        int status = (int)certStatusResult.getInfo();
        // 判断如果有异常状态码，修改user_cert表里的状态
        if (status != 0) {
            // Status 0 leaves the table untouched; any other code is written for certSn. A failure
            // in that write turns the whole call into UPDATE_USER_CERT_STATUS_EXCEPTION even
            // though the CA read succeeded.
            try {
                userCertDao.updateDoubleUserCertStatus(status, certSn);
            } catch (Exception e) {
                logger.error("更新用户证书状态异常{}", e);
                result.setError(ErrorEnum.UPDATE_USER_CERT_STATUS_EXCEPTION);
                return result;
            }
        }

        // On success the CA's Result is returned as is, so its info is the status code, not an
        // update outcome.
        return certStatusResult;
    }

    /**
     * Builds the file list for one certificate from CA data as maps with name, suffix and buffer
     * keys. The order is CA certificate, encryption certificate when present, then signing
     * certificate; downLoadUserCertFile zips this list.
     */
    @Override
    public Result exportUserDoubleCerts(String certSn) {
        Result result = new Result();
        Result certDataInfoResult = caBusinessManager.downloadCertDataInfo(certSn, false);
        if (!certDataInfoResult.isSuccess()) {
            return certDataInfoResult;
        }
        Map<String, String> map = (Map<String, String>) certDataInfoResult.getInfo();
        List<Map<String, Object>> list = new ArrayList<>();
        // 存储CA证书
        Map<String, Object> caCertMap = new HashMap<>();
        caCertMap.put("name", "CACert");
        caCertMap.put("suffix", "p7b");
        // The CA map must contain CACert and signCert; each string becomes bytes through getBytes,
        // which uses the platform default charset.
        byte[] caCertByte = map.get("CACert").getBytes();
        caCertMap.put("buffer", caCertByte);
        list.add(caCertMap);
        Map<String, Object> signMap = new HashMap<>();
        // 如果加密证书存在
        signMap.put("name", "UserCert");
        // With an encryption certificate the signing entry is renamed SignCert beside EncCert;
        // without one it stays UserCert, so the export holds either two or three files.
        if (null != map.get("encCert")) {
            Map<String, Object> encMap = new HashMap<>();
            encMap.put("name", "EncCert");
            encMap.put("suffix", "p7b");
            byte[] encByte = map.get("encCert").getBytes();
            encMap.put("buffer", encByte);
            list.add(encMap);
            signMap.put("name", "SignCert");
        }
        signMap.put("suffix", "p7b");
        byte[] signByte = map.get("signCert").getBytes();
        signMap.put("buffer", signByte);
        list.add(signMap);
        result.setInfo(list);
        return result;
    }

    /**
     * Reads the stored record for certSn from the DAO only, with no CA call; a missing row gives
     * GET_USER_CERT_INFO_IS_EMPTY.
     */
    @Override
    public Result getUserCertBaseInfo(String certSn) {
        Result result = new Result();
        UserCertDO userCertBaseInfo = userCertDao.getUserCertBaseInfo(certSn);
        if (userCertBaseInfo == null) {
            logger.info("获取用户证书信息为空");
            result.setError(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
            return result;
        }
        result.setInfo(userCertBaseInfo);
        return result;
    }

    /**
     * Writes certStatus for certSn directly. A DAO exception is logged with the serial number and
     * returned as UPDATE_USER_CERT_STATUS_EXCEPTION; otherwise a fresh Result with no info is
     * returned.
     */
    @Override
    public Result updateUserCertStatus(int certStatus, String certSn) {
        Result result = new Result();
        try {
            userCertDao.updateDoubleUserCertStatus(certStatus, certSn);
        } catch (Exception e) {
            logger.error("更新用户证书状态异常 certSn:" + certSn, e);
            result.setError(ErrorEnum.UPDATE_USER_CERT_STATUS_EXCEPTION);
            return result;
        }
        return result;
    }
}
