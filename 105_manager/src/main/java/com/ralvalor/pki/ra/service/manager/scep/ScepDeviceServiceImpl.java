/*
 * Manages SCEP device records and the certificate templates bound to them. Registration checks the
 * optional IP and contact fields, rejects a name already in use and stores a random challenge,
 * while listing turns stored records into view objects with formatted creation times. Template
 * lookups read every SCEP template from CertTempCache and mark the one bound either to a device or
 * to the default template number kept in config.json. Changes to that default are written through
 * SystemService first and then copied into the in-memory config held by CommonVariable.
 */
package com.ralvalor.pki.ra.service.manager.scep;

import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.util.file.HexUtils;
import com.ralvalor.pki.ra.manager.dao.ScepDeviceDAO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.ScepDeviceDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceResp;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceVO;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepTemplateVO;
import com.ralvalor.pki.ra.service.manager.system.SystemService;
import com.ralvalor.pki.ra.service.manager.utils.ParmsCommonVerifyUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ScepDeviceServiceImpl implements ScepDeviceService{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Source of device rows, used for every read and write of device data and template bindings.
     */
    @Autowired
    private ScepDeviceDAO scepDeviceDAO;

    /**
     * Supplies the full SCEP certificate template list that all template lookups filter.
     */
    @Autowired
    CertTempCache certTempCache;

    /**
     * Reads and writes config.json, which holds the default SCEP template number.
     */
    @Autowired
    SystemService systemService;

    @Override
    public Result registerScepInfo(ScepDeviceVO scepDeviceVO) {
        // 检查参数IP地址是否合法
        String scepIp = scepDeviceVO.getScepIp();
        // The IP is optional: a blank value skips the format check, and only a non-blank value
        // that fails it is rejected.
        if(StringUtils.isNotBlank(scepIp)){
            boolean isIpv4 = ParmsCommonVerifyUtil.isIpv4(scepIp);
            if(!isIpv4){
                logger.error("IP地址格式错误！");
                return  Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }

        //是否是手机号
        String scepContact = scepDeviceVO.getScepContact();
        // Like the IP, a blank contact is accepted and only a non-blank value must pass the mobile
        // number check.
        if (StringUtils.isNotBlank(scepContact)) {
            boolean isMobile = ParmsCommonVerifyUtil.isMobile(scepContact);
            if(!isMobile){
                logger.error("联系方式格式错误！");
                return  Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }

        // The DAO returns a count of devices with this name, so any non-zero value means the name
        // is taken.
        int i = scepDeviceDAO.verifyScepName(scepDeviceVO.getScepName());

        if(i != 0){
            return  Result.failure(ErrorEnum.SCEP_DEVICE_NAME_HAS_EXISTED);
        }
        ScepDeviceDO scepDeviceDO = new ScepDeviceDO();
        BeanUtils.copyProperties(scepDeviceVO,scepDeviceDO);

        Date date = new Date(System.currentTimeMillis());
        scepDeviceDO.setGmtCreate(date);
        scepDeviceDO.setGmtUpdate(date);

        // The challenge is built from 4 bytes of SecureRandom output turned into text by HexUtils,
        // and each registration gets a fresh value.
        byte[] challenge = new byte[4];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(challenge);
        String scepChallenge = HexUtils.bytesToHexFun1(challenge);
        scepDeviceDO.setScepChallenge(scepChallenge);

        scepDeviceDAO.insertScepDevice(scepDeviceDO);
        return  Result.success();
    }

    @Override
    public Result getScepInfo(Long id) {
        ScepDeviceDO scepDeviceById = scepDeviceDAO.getScepDeviceById(id);
        return  Result.success(scepDeviceById);
    }

    @Override
    public Result verifyScepDeviceName(String systemName) {
        int i = scepDeviceDAO.verifyScepName(systemName);
        if(i != 0){
            return  Result.failure(ErrorEnum.SCEP_DEVICE_NAME_HAS_EXISTED);
        }
        return Result.success();
    }

    @Override
    public Result getScepDeviceList(String scepName, String scepChallenge, Integer pageSize, Integer pageNo) {
        Result result = new Result();
        ScepDeviceResp scepDeviceResp = new ScepDeviceResp();
        List<ScepDeviceVO> scepDeviceVOS = new ArrayList<>();
        PageInfo<ScepDeviceDO> scepDeviceList = scepDeviceDAO.getScepDeviceList(scepName,scepChallenge,pageSize, pageNo);
        List<ScepDeviceDO> scepDeviceDOS = scepDeviceList.getList();
        // On an empty page both counts are forced to 0 and the record list is returned as the DAO
        // gave it.
        if (CollectionUtils.isEmpty(scepDeviceDOS)) {
            scepDeviceResp.setRecordCount(0);
            scepDeviceResp.setPageCount(0);
            scepDeviceResp.setDatas(scepDeviceDOS);
            result.setInfo(scepDeviceResp);
            return result;
        }

        for (ScepDeviceDO scepDeviceDO : scepDeviceDOS) {
            ScepDeviceVO scepDeviceVO = new ScepDeviceVO();
            BeanUtils.copyProperties(scepDeviceDO,scepDeviceVO);
            Date gmtCreate = scepDeviceDO.getGmtCreate();
            // The id is narrowed to int because the view object stores it that way.
            scepDeviceVO.setId((int)scepDeviceDO.getId());
            scepDeviceVO.setGmtCreate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(gmtCreate));
            scepDeviceVOS.add(scepDeviceVO);
        }
        scepDeviceResp.setDatas(scepDeviceVOS);
        scepDeviceResp.setPageCount(scepDeviceList.getPageCount());
        scepDeviceResp.setRecordCount(scepDeviceList.getRecordCount());
        result.setInfo(scepDeviceResp);
        return result;
    }

    @Override
    public Result getScepTemplateById(Long id) {

        // 查询当前SCEP设备系统所绑定的证书模板编号
        ScepDeviceDO scepDeviceDO = scepDeviceDAO.getScepDeviceById(id);
        // Delegates to the shared lookup so the template bound to this device is marked.
        return getScepTemplateByTemp(scepDeviceDO.getTempNo());
    }

    @Override
    public Result getScepTemplateInner() {
        // Any failure while reading the config is wrapped in a ServiceException, so a null config
        // is never used.
        Config config = null;
        try {
            config = systemService.getConfigFile("config.json");
        } catch (Exception e) {
            throw new ServiceException("查询默认模板编号获取异常", e);
        }
        String scepTempNo = config.getScepTempNo();
        return getScepTemplateByTemp(scepTempNo);
    }


    @Override
    public Result getScepTemplateByTemp(String tempNo) {
        List<ScepTemplateVO> ScepTemplateVOList = new ArrayList<>();

        List<CertTempDO> allNewCertTemplateList = null;

        // 从缓存中获取证书模板
        try {
            allNewCertTemplateList = certTempCache.getAllNewCertScepTemplateList();
        } catch (DAOException e) {
            throw new ServiceException("查询系统授权模板信息异常",e);
        }

        if(null != allNewCertTemplateList && !allNewCertTemplateList.isEmpty()){
            for(CertTempDO certTempDO:allNewCertTemplateList){
                ScepTemplateVO scepTemplateVO = new ScepTemplateVO();
                scepTemplateVO.setId(certTempDO.getId());
                scepTemplateVO.setTempNo(certTempDO.getTempNo());
                scepTemplateVO.setName(certTempDO.getTempName());
                scepTemplateVO.setStatus(certTempDO.getTempStatus());
                int status = certTempDO.getTempStatus();
                // A template stays in the list unless it is cancelled (status 3) and not bound.
                // For example, with tempNo "A", a cancelled template "A" is kept and marked bound,
                // while a cancelled template "B" is dropped.
                boolean isNotCancel = true;

                // 已注销的证书模板，被排除，不加入SCEP绑定模板列表
                if(status == 3){
                    isNotCancel = false;
                }
                // 系统已经绑定的证书模板，在证书状态为注销时，仍然展示在列表，并提供取消绑定的操作
                if(null != tempNo && tempNo.equals(certTempDO.getTempNo())){
                    scepTemplateVO.setBound(true);
                    isNotCancel = true;
                }
                if(isNotCancel){
                    ScepTemplateVOList.add(scepTemplateVO);
                }
            }
        }

        return Result.success(ScepTemplateVOList);
    }

    @Override
    public Result saveScepTemplate(Long id, String tempNo) {
        Result result = new Result();
        ScepDeviceDO scepDeviceById = null;
        // The device is read before the update so that its name can be put in the log content
        // afterwards.
        try{
            scepDeviceById = scepDeviceDAO.getScepDeviceById(id);
            Date date = new Date(System.currentTimeMillis());
            scepDeviceDAO.updateScepTempById(id,tempNo,date);
        }catch(DAOException e){
            throw new ServiceException("保存SCEP授权模板信息异常",e);
        }
        // The log text gives the device name and the new template number for the operation log.
        result.setLogContent("，系统名称="+scepDeviceById.getScepName()+"，模板编号="+tempNo);
        return result;
    }

    @Override
    public Result saveScepInnerTemplate(String tempNo) {
        try {
            // The config store is updated before the in-memory copy, so if the store write fails
            // the cache keeps the old value.
            Config config = systemService.getConfigFile("config.json");
            config.setScepTempNo(tempNo);
            systemService.updateConfigFile(config);// 更新数据库

            // Keeps the in-memory config in step with the stored one, so later reads of the
            // default template see the new number.
            CommonVariable.setConfig(config);// 更新现缓存
        } catch (Exception e) {
            throw new ServiceException("保存默认模板编号到数据库异常", e);
        }
        return Result.success();
    }

    @Override
    public Result updateScepDeviceTempNo(HashSet tempNoHashSet) {
        try {
           // 从配置文件中获取存储的SCEP模板编号
            Config config = systemService.getConfigFile("config.json");
            String tempNo = config.getScepTempNo();
            // Clears the default template only when its number is in the given set, and updates
            // the store and the cache in the same order as saveScepInnerTemplate.
            if(tempNoHashSet.contains(tempNo)){
                config.setScepTempNo(null);
                systemService.updateConfigFile(config);

                CommonVariable.setConfig(config);
            }

            List<ScepDeviceDO> scepDeviceDOS = scepDeviceDAO.listScepDevices();
            // Every device is checked, and any device whose template number is in the set has its
            // binding set to null with a fresh update time.
            for (ScepDeviceDO scepDeviceDO : scepDeviceDOS) {
                if(tempNoHashSet.contains(scepDeviceDO.getTempNo())){
                    Date date = new Date(System.currentTimeMillis());
                    scepDeviceDAO.updateScepTempById(scepDeviceDO.getId(),null,date);
                }
            }
        } catch (Exception e) {
            throw new ServiceException("更新SCEP模板编号为空到数据库异常", e);
        }
        return Result.success();
    }
}
