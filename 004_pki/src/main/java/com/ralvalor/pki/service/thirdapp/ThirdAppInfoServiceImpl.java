/*
 * Keeps third-party application records through ThirdAppDao, mapping by hand between
 * ThirdAppInfoVO (field name) and ThirdAppInfoDO (field appName). Names must be unique both on
 * insert and on rename. Insert and update carry @LogPersistence and return log text built by
 * LogContentBuilder; paging and lookup by id convert each DO back to a VO.
 */
package com.ralvalor.pki.service.thirdapp;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.thirdApp.ThirdAppInfoService;
import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.dao.thirdApp.ThirdAppDao;
import com.ralvalor.pki.models.ThirdAppInfoDO;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.thirdApp.ThirdAppInfoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 第三方应用信息
 */
@Service
public class ThirdAppInfoServiceImpl implements ThirdAppInfoService {

    @Autowired
    private ThirdAppDao thirdAppDao;

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.THIRD_APP, desc = "新增第三方应用")
    public Result insertThirdAppInfo(ThirdAppInfoVO thirdAppInfoVO) {
        // Uniqueness is checked by name alone, before anything is written.
        if (thirdAppDao.appExits(thirdAppInfoVO.getName())) {
            return Result.failure(ErrorEnum.APP_IS_EXIST);
        }
        ThirdAppInfoDO infoDO = toDO(thirdAppInfoVO);
        infoDO.setGmtCreate(new Date());
        // The id in the response comes from the entity returned by insertThirdApp, not from the
        // VO.
        infoDO = thirdAppDao.insertThirdApp(infoDO);
        return new ResultWithLogContent(Result.success(infoDO.getId()),
                LogContentBuilder.buildThirdAppLog("新增", thirdAppInfoVO.getName()));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.THIRD_APP, desc = "修改第三方应用")
    public Result udpateThirdAppInfo(ThirdAppInfoVO thirdAppInfoVO) {
        ThirdAppInfoDO old = thirdAppDao.getThirdAppInfoById(thirdAppInfoVO.getId());
        // The DAO is expected to return an object even for an unknown id, so absence shows up as a
        // null id.
        if (null == old.getId()) {
            return Result.failure(ErrorEnum.APP_NOT_EXIST);
        }
        // The duplicate check runs only when the name changes. Saving an app under its current
        // name is therefore not rejected.
        if (!old.getAppName().equals(thirdAppInfoVO.getName()) && thirdAppDao.appExits(thirdAppInfoVO.getName())) {
            return Result.failure(ErrorEnum.APP_IS_EXIST);
        }
        // The DO is built only from the VO, with the VO's id selecting the row. No timestamps are
        // set here.
        thirdAppDao.updateThirdApp(toDO(thirdAppInfoVO));
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildThirdAppLog("修改", thirdAppInfoVO.getName()));
    }

    @Override
    public Result pageList(String cn, int pageNum, int pageSize) {
        PageInfo<ThirdAppInfoDO> pageInfo = thirdAppDao.pageInfo(cn, pageNum, pageSize);
        List<ThirdAppInfoVO> list = new ArrayList<>();
        for (ThirdAppInfoDO infoDO : pageInfo.getList()) {
            list.add(toVO(infoDO));
        }
        return Result.success(PageUtil.toMap(pageInfo, list));
    }

    @Override
    public Result getThirdAppInfoById(Long id) {
        ThirdAppInfoDO infoDO = thirdAppDao.getThirdAppInfoById(id);
        // As in the update method, an unknown id shows up as a null id on the returned object.
        return null == infoDO.getId() ? Result.failure(ErrorEnum.APP_NOT_EXIST) : Result.success(toVO(infoDO));
    }

    /**
     * Only id, name, ip and the three contact fields are mapped. Timestamps are left unset.
     */
    private ThirdAppInfoDO toDO(ThirdAppInfoVO infoVO) {
        ThirdAppInfoDO infoDO = new ThirdAppInfoDO();
        infoDO.setId(infoVO.getId());
        infoDO.setAppName(infoVO.getName());
        infoDO.setIp(infoVO.getIp());
        infoDO.setContactName(infoVO.getContactName());
        infoDO.setContactPhone(infoVO.getContactPhone());
        infoDO.setContactEmail(infoVO.getContactEmail());
        return infoDO;
    }

    private ThirdAppInfoVO toVO(ThirdAppInfoDO infoDO) {
        ThirdAppInfoVO infoVO = new ThirdAppInfoVO();
        infoVO.setId(infoDO.getId());
        infoVO.setName(infoDO.getAppName());
        infoVO.setIp(infoDO.getIp());
        infoVO.setContactName(infoDO.getContactName());
        infoVO.setContactPhone(infoDO.getContactPhone());
        infoVO.setContactEmail(infoDO.getContactEmail());
        return infoVO;
    }
}
