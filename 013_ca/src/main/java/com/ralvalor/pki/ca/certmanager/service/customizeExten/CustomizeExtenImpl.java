/*
 * Manages custom certificate extensions and their links to templates, sitting between callers and
 * CustomizeExtenDao. Values are moved between VO, DO and DTO objects with Spring
 * BeanUtils.copyProperties, which copies same-named properties. Save and update check the OID
 * format first, then check name and OID uniqueness against two lookups each before writing. Status
 * change and delete first load the record through getCustomizeExtenInfoById and return a name/OID
 * string for logging. Template links are replaced as a whole: existing links for the template are
 * deleted, then the new list is inserted in one batch.
 */
package com.ralvalor.pki.ca.certmanager.service.customizeExten;

import com.ralvalor.pki.ca.certmanager.dao.CustomizeExtenDao;
import com.ralvalor.pki.ca.certmanager.dao.dto.TemplateCustomizeExtensionDTO;
import com.ralvalor.pki.ca.certmanager.dao.models.CustomizeExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateCustomizeExtensionDO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenQueryVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.verify.VerifyOidUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton service; it keeps no per-request state, so all methods share only the logger
 * and the DAO.
 */
@Service
public class CustomizeExtenImpl implements CustomizeExtenService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Field-injected DAO that every method below uses for its reads and writes.
     */
    @Autowired
    CustomizeExtenDao customizeExtenDao;


    /**
     * 带分页条件查询自定义扩展项列表
     * @param customizeExtenQueryVO 查询实体对象
     */
    public PageInfo getCustomizeExtenList(CustomizeExtenQueryVO customizeExtenQueryVO) {
        logger.debug("分页查询自定义扩展项列表开始！");
        try {
            CustomizeExtensionDO customizeExtensionDO = new CustomizeExtensionDO();
            // The query VO's matching properties fill a DO that serves as the filter criteria;
            // page number and size are passed to the DAO separately.
            BeanUtils.copyProperties(customizeExtenQueryVO,customizeExtensionDO);
            PageInfo pageInfo = customizeExtenDao.queryCustomizeExten(customizeExtensionDO,customizeExtenQueryVO.getPageNo(),customizeExtenQueryVO.getPageSize());
            // A page with no rows is returned as the DAO built it, without conversion.
            if(!pageInfo.getDatas().isEmpty()) {
                List<CustomizeExtenVO> list = new ArrayList<>();
                CustomizeExtenVO customizeExten = null;
                // Rows come back as plain Objects; each is copied by property name into a new VO,
                // and the page's data list is replaced so callers only see VOs.
                for(Object obj : pageInfo.getDatas()){
                    customizeExten = new CustomizeExtenVO();
                    BeanUtils.copyProperties(obj,customizeExten);
                    list.add(customizeExten);
                }
                pageInfo.setDatas(list);
            }
            return pageInfo;
        }catch (Exception e){
            logger.error("分页查询自定义扩展项列表失败");
            // Any exception from the DAO or the copy is logged and rethrown as ServiceException
            // with the cause kept.
            throw new ServiceException("分页查询自定义扩展项列表失败",e);
        }
       }

    /**
     * 根据自定义扩展项ID查询详情
     * @param CustomizeExtenInfoId
     */
    public Result getCustomizeExtenInfoById(long CustomizeExtenInfoId) {
        logger.debug("查询自定义扩展项详情开始！");
        CustomizeExtenVO customizeExtensionVO = new CustomizeExtenVO();
        try {
            CustomizeExtensionDO customizeExtensionDO = customizeExtenDao.getCustomizeExtenInfo(CustomizeExtenInfoId);
            // A missing id is reported as a failure Result, not an exception, so callers can test
            // isSuccess().
            if (null == customizeExtensionDO) {
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_INFO_NOT_EXIST);
            }
            BeanUtils.copyProperties(customizeExtensionDO, customizeExtensionVO);
        }catch (Exception e){
            logger.error("查询自定义扩展项详情失败");
            throw new ServiceException("查询自定义扩展项详情失败",e);
        }
        return Result.success(customizeExtensionVO);
    }

    /**
     * 保存自定义扩展项信息
     * @param customizeExtenVO
     */
    public Result saveCustomizeExtenInfo(CustomizeExtenVO customizeExtenVO) {
        logger.debug("保存自定义扩展项信息开始！");
        try {
            String customizeExtenOid = customizeExtenVO.getCustomizeExtenOid();
            String customizeExtenName = customizeExtenVO.getCustomizeExtenName();
            // Format is checked before any database query, so a malformed OID costs no lookups.
            Boolean verify = VerifyOidUtil.verifyOid(customizeExtenOid);
            if(!verify){
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_OID_IS_ERROR);
            }
            //客户自定义扩展项名称唯一性校验
            int nameSize = customizeExtenDao.verifyNameUnique(customizeExtenName, null);
            //扩展项名称唯一性校验
            int nameSizeExtension = customizeExtenDao.verifyNameExtension(customizeExtenName);
            // A nonzero count from either lookup rejects the name; on save verifyNameUnique gets
            // null as its second argument, where update passes the record's id.
            if (nameSize != 0 || nameSizeExtension != 0) {
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_NAME_IS_EXIST);
            }
            //客户自定义扩展项oid唯一性校验
            int oidSize = customizeExtenDao.verifyOidUnique(customizeExtenOid, null);
            //扩展项oid唯一性校验
            int oidSizeExtension = customizeExtenDao.verifyOidExtension(customizeExtenOid);
            // Runs after the name check, so input that clashes on both name and OID reports only
            // the name error.
            if (oidSize != 0 || oidSizeExtension != 0) {
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_OID_IS_EXIST);
            }
            CustomizeExtensionDO customizeExtensionDO = new CustomizeExtensionDO();
            BeanUtils.copyProperties(customizeExtenVO,customizeExtensionDO);
            customizeExtensionDO.setGmtCreate(new Date());
            // Both timestamps come from separate Date objects, so they can differ by a
            // millisecond.
            customizeExtensionDO.setGmtModified(new Date());
            //默认为未使用状态
            customizeExtensionDO.setUseStatus(0);
            // useStatus was forced to 0 just before this call, so any status in the incoming VO is
            // ignored on create.
            customizeExtenDao.saveCustomizeExtenInfo(customizeExtensionDO);
        }catch (Exception e){
            logger.error("保存自定义扩展项信息失败");
            throw new ServiceException("保存自定义扩展项信息失败,",e);
        }
        return Result.success();
    }

    /**
     * 更新自定义扩展项信息
     * @param customizeExtenVO
     */
    public Result updateCustomizeExtenInfo(int customizeExtenId,CustomizeExtenVO customizeExtenVO) {
        logger.debug("更新自定义扩展项信息开始！");
        try {
            String customizeExtenOid = customizeExtenVO.getCustomizeExtenOid();
            String customizeExtenName = customizeExtenVO.getCustomizeExtenName();
            // Same validation order as save: OID format, then name uniqueness, then OID
            // uniqueness.
            Boolean verify = VerifyOidUtil.verifyOid(customizeExtenOid);
            if(!verify){
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_OID_IS_ERROR);
            }
            //客户自定义扩展项名称唯一性校验
            int nameSize = customizeExtenDao.verifyNameUnique(customizeExtenName, customizeExtenId);
            //扩展项名称唯一性校验
            int nameSizeExtension = customizeExtenDao.verifyNameExtension(customizeExtenName);
            if (nameSize != 0 || nameSizeExtension != 0) {
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_NAME_IS_EXIST);
            }
            //客户自定义扩展项oid唯一性校验
            int oidSize = customizeExtenDao.verifyOidUnique(customizeExtenOid, customizeExtenId);
            //扩展项oid唯一性校验
            int oidSizeExtension = customizeExtenDao.verifyOidExtension(customizeExtenOid);
            if (oidSize != 0 || oidSizeExtension != 0) {
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_OID_IS_EXIST);
            }
            CustomizeExtensionDO customizeExtensionDO = new CustomizeExtensionDO();
            BeanUtils.copyProperties(customizeExtenVO,customizeExtensionDO);
            // The id argument overrides any id copied from the VO, so the row updated is the one
            // named by the caller.
            customizeExtensionDO.setId((long) customizeExtenId);
            // Only gmtModified is set here; gmtCreate keeps whatever value the VO copy put in the
            // DO.
            customizeExtensionDO.setGmtModified(new Date());
            customizeExtenDao.updateCustomizeExtenInfo(customizeExtensionDO);
        }catch (Exception e){
            logger.error("更新自定义扩展项信息失败");
            throw new ServiceException("更新自定义扩展项信息失败,",e);
        }
        return Result.success();
    }

    /**
     * 更新自定义扩展项状态并返回日志内容
     * @param CustomizeExtenId
     * @param useStatus
     */
    public Result updateCustomizeExtenStatusLog(long CustomizeExtenId, int useStatus) {
        // Collects the log text; it stays empty on every failure path.
        StringBuffer content = new StringBuffer();
        try {
            // The record is loaded before the status change so a missing id returns the not-exist
            // failure and so its name and OID are at hand for the log text.
            Result customizeExtenInfo = getCustomizeExtenInfoById(CustomizeExtenId);
            if (!customizeExtenInfo.isSuccess()) {
                return customizeExtenInfo;
            } else {
                // Status range checking happens inside updateCustomizeExtenStatus; an out-of-range
                // value returns that failure and nothing is appended.
                Result updateResult = this.updateCustomizeExtenStatus(CustomizeExtenId, useStatus);
                if (!updateResult.isSuccess()) {
                    return updateResult;
                }
                // The info of a successful getCustomizeExtenInfoById result is the VO it copied,
                // so this cast matches what that method puts in.
                CustomizeExtenVO customizeExtenVO = (CustomizeExtenVO) customizeExtenInfo.getInfo();
                // For name ext1 and OID 1.2.3 the text becomes ",自定义扩展域名称=ext1,OID=1.2.3", with a
                // leading comma.
                content.append(",自定义扩展域名称=").append(customizeExtenVO.getCustomizeExtenName())
                        .append(",OID=").append(customizeExtenVO.getCustomizeExtenOid());
            }
        }catch (Exception e) {
            logger.error("注销自定义扩展项信息失败");
            throw new ServiceException("注销自定义扩展项信息失败,",e);
        }
        // The info slot is null and the log text goes as the second argument.
        return Result.success(null, content.toString());
    }

    /**
     * 更改自定义扩展状态
     * @param CustomizeExtenId
     * @param useStatus
     */
    @Override
    public Result updateCustomizeExtenStatus(long CustomizeExtenId, int useStatus) {
        logger.debug("修改自定义扩展项使用状态开始！");
        // Only 0, 1 and 2 are accepted; for example 3 returns ILLEGAL_REQUEST_PARAMETER and the
        // DAO is never called. Save always starts records at 0.
        if (2 != useStatus && 1 != useStatus && 0 != useStatus) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        try {
            customizeExtenDao.updateCustomizeExtenStatus(CustomizeExtenId,useStatus);
        }catch (Exception e){
            logger.error("修改自定义扩展项使用状态失败");
            throw new ServiceException("修改自定义扩展项使用状态失败,",e);
        }
        return Result.success();
    }

    /**
     * 删除自定义扩展项
     * @param CustomizeExtenInfoId
     */
    public Result deleteCustomizeExtenInfo(long CustomizeExtenInfoId) {
        logger.debug("删除自定义扩展项开始！");
        StringBuffer content = new StringBuffer();
        try {
            // Existence is checked first so deleting an unknown id gives the not-exist failure
            // instead of a silent no-op.
            Result customizeExtenInfo = getCustomizeExtenInfoById(CustomizeExtenInfoId);
            if (!customizeExtenInfo.isSuccess()) {
                return customizeExtenInfo;
            }
            customizeExtenDao.deleteCustomizeExtenInfo(CustomizeExtenInfoId);
            // The VO was read before the delete, so its name and OID are still available for the
            // log text afterwards.
            CustomizeExtenVO customizeExtenVO = (CustomizeExtenVO) customizeExtenInfo.getInfo();
            content.append(",自定义扩展域名称=").append(customizeExtenVO.getCustomizeExtenName())
                    .append(",OID=").append(customizeExtenVO.getCustomizeExtenOid());
        }catch (Exception e){
            logger.error("删除自定义扩展项失败");
            throw new ServiceException("删除自定义扩展项失败,",e);
        }
        return Result.success(null, content.toString());
    }

    /**
     * 根据自定义扩展项id获取它的状态
     * @param custonizeExtenId
     */
    @Override
    public Result getCustomizeExtenStatusByExtenId(long custonizeExtenId) {
        logger.debug("获取自定义扩展域的状态开始！");
        int status ;
        try {
            // The DAO result is held in a primitive int, and it is returned as the success info.
            status = customizeExtenDao.getCustomizeExtenStatusByExtenId(custonizeExtenId);
        }catch (Exception e){
            logger.error("获取自定义扩展域的状态失败");
            throw new ServiceException("获取自定义扩展域的状态失败,",e);
        }
        return Result.success(status);
    }

    /**
     * 查询所有自定义扩展项信息
     */
    @Override
    public Result queryCustomizeExten() {
        logger.debug("获取所有自定义扩展项信息不分页开始！");
        List<CustomizeExtenVO> customizeExtenVOS = new ArrayList<>();
        try{
            // Returns every record with no paging or filter, each converted to a VO.
            List<CustomizeExtensionDO> customizeExtensionDOs = customizeExtenDao.queryCustonizeExten();
            for(CustomizeExtensionDO customizeExtensionDO : customizeExtensionDOs){
                CustomizeExtenVO customizeExtenVO = new CustomizeExtenVO();
                BeanUtils.copyProperties(customizeExtensionDO,customizeExtenVO);
                customizeExtenVOS.add(customizeExtenVO);
            }
        }catch (Exception e){
            logger.error("获取所有自定义扩展项信息不分页失败");
            throw new ServiceException("获取所有自定义扩展项信息不分页失败,",e);
        }
        return Result.success(customizeExtenVOS);
    }

    @Override
    public Result saveTempAndCustomizeExten(long templateId, List<TemplateCustomizeExtensionVO> templateCustomizeExtensionVOs) {
        logger.debug("保存模板和自定义扩展项关系开始！");
        // A null or empty list returns success without touching existing links, so it cannot be
        // used to clear a template's links.
        if (CollectionUtils.isEmpty(templateCustomizeExtensionVOs)) {
            return Result.success();
        }
        TemplateCustomizeExtensionVO templateCustomizeExtensionVO = templateCustomizeExtensionVOs.get(0);
        // A null first element is likewise treated as nothing to save.
        if (null == templateCustomizeExtensionVO) {
            return Result.success();
        }
        List<TemplateCustomizeExtensionDO> templateCustomizeExtensionDOS = new ArrayList<>();
        try{
            Result result = this.getCertCustomizeExtenInfo(templateId);
            // Info is null only when the DAO returned null; an empty list still triggers the
            // delete, which then removes nothing.
            if (null != result.getInfo()) {
                this.deleteCertCustomizeExtenInfo(templateId);
            }
            for(TemplateCustomizeExtensionVO templateCustomizeExtensionVOItem : templateCustomizeExtensionVOs){
                TemplateCustomizeExtensionDO templateCustomizeExtensionDO = new TemplateCustomizeExtensionDO();
                BeanUtils.copyProperties(templateCustomizeExtensionVOItem,templateCustomizeExtensionDO);
                // The template id argument overrides any templateId copied from the item, so all
                // rows link to the same template.
                templateCustomizeExtensionDO.setTemplateId(templateId);
                templateCustomizeExtensionDO.setGmtCreate(new Date());
                templateCustomizeExtensionDO.setGmtModified(new Date());
                templateCustomizeExtensionDOS.add(templateCustomizeExtensionDO);
            }
            // All links are inserted in one DAO call after the old ones were removed.
            customizeExtenDao.saveTempAndCustomizeExten(templateCustomizeExtensionDOS);
        }catch (Exception e){
            logger.error("保存模板和自定义扩展项关系失败");
            throw new ServiceException("保存模板和自定义扩展项关系失败,",e);
        }
        return Result.success();
    }

    /**
     * 模板id获取自定义扩展项关系
     * @param tempId
     */
    @Override
    public Result getCertCustomizeExtenInfo(long tempId) {
        List<TemplateCustomizeExtensionVO> templateCustomizeExtensionVOS = new ArrayList<>();
        try{
            List<TemplateCustomizeExtensionDTO> list = customizeExtenDao.getCertCustomizeExtenInfo(tempId);
            // A null DAO result gives success with null info, which saveTempAndCustomizeExten
            // reads as no existing links.
            if (null == list) {
                return Result.success();
            }
            for(TemplateCustomizeExtensionDTO templateCustomizeExtensionDTO : list){
                TemplateCustomizeExtensionVO templateCustomizeExtensionVO = new TemplateCustomizeExtensionVO();
                BeanUtils.copyProperties(templateCustomizeExtensionDTO,templateCustomizeExtensionVO);
                templateCustomizeExtensionVOS.add(templateCustomizeExtensionVO);
            }
        }catch (Exception e){
            logger.error("获取模板对应所有自定义扩展项失败,");
            throw new ServiceException("获取模板对应所有自定义扩展项失败,",e);
        }
        // Otherwise the info is a list of VOs, empty when the template has no links.
        return Result.success(templateCustomizeExtensionVOS);
    }

    /**
     * 模板id删除模板和自定义扩展关联关系
     * @param tempId
     */
    @Override
    public Result deleteCertCustomizeExtenInfo(long tempId){
        try{
            // Removes all links for the template id; saveTempAndCustomizeExten calls this before
            // inserting the replacement list.
            customizeExtenDao.deleteCertCustomizeExtenInfo(tempId);
        }catch (Exception e){
            logger.error("删除模板和自定义扩展项关系失败");
            throw new ServiceException("删除模板和自定义扩展项关系失败,",e);
        }
        return Result.success();
    }
}
