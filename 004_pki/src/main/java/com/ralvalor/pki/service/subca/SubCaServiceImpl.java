/*
 * Keeps sub CA records through SubCaDao: it creates them with a non-blank unique name, fetches one
 * by id, pages them by name, and updates them. Values are copied between SubCaVO and SubCaDO with
 * Spring BeanUtils, which matches properties by name. Create and modify carry @LogPersistence and
 * return log text with their result.
 */
package com.ralvalor.pki.service.subca;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.subca.SubCaService;
import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.dao.subca.SubCaDao;
import com.ralvalor.pki.models.SubCaDO;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.subca.SubCaVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 下级CA客户信息
 */
@Service
public class SubCaServiceImpl implements SubCaService {

    @Autowired
    private SubCaDao subCaDao;

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SUB_CA_MANAGER, desc = "新增下级CA")
    public Result createSubCa(SubCaVO subCaVO) {
        if (StringUtils.isBlank(subCaVO.getCaName())) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // A null exclusion id means every existing sub CA counts as a clash. modifySubCa passes
        // its own id instead, so a record keeping its own name does not conflict with itself.
        if (subCaDao.nameExists(subCaVO.getCaName(), null)) {
            return Result.failure(ErrorEnum.SUB_CA_IS_EXIST);
        }
        SubCaDO subCaDO = new SubCaDO();
        // "id" is excluded from the copy, so the caller cannot choose the key. The id is read from
        // the entity that insert returns.
        BeanUtils.copyProperties(subCaVO, subCaDO, "id");
        subCaDO.setGmtCreate(new Date());
        subCaDO = subCaDao.insert(subCaDO);
        return new ResultWithLogContent(Result.success(subCaDO.getId()),
                LogContentBuilder.buildAddSubCaLog(subCaVO.getCaName()));
    }

    @Override
    public Result getSubVO(Long id) {
        SubCaDO subCaDO = subCaDao.getById(id);
        return null == subCaDO ? Result.failure(ErrorEnum.SUB_CA_NOT_EXIST) : Result.success(toVO(subCaDO));
    }

    @Override
    public Result querySubCa(String caName, int pageNum, int pageSize) {
        PageInfo<SubCaDO> pageInfo = subCaDao.pageList(caName, pageNum, pageSize);
        List<SubCaVO> list = new ArrayList<>();
        for (SubCaDO subCaDO : pageInfo.getList()) {
            list.add(toVO(subCaDO));
        }
        return Result.success(PageUtil.toMap(pageInfo, list));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SUB_CA_MANAGER, desc = "修改下级CA")
    public Result modifySubCa(SubCaVO subCaVO) {
        if (null == subCaDao.getById(subCaVO.getId())) {
            return Result.failure(ErrorEnum.SUB_CA_NOT_EXIST);
        }
        // A blank name skips the uniqueness check entirely. Only a non-blank name is compared
        // against other sub CAs.
        if (StringUtils.isNotBlank(subCaVO.getCaName()) && subCaDao.nameExists(subCaVO.getCaName(), subCaVO.getId())) {
            return Result.failure(ErrorEnum.SUB_CA_IS_EXIST);
        }
        SubCaDO subCaDO = new SubCaDO();
        // Every matching property is copied here, including id. That id is the one confirmed to
        // exist above.
        BeanUtils.copyProperties(subCaVO, subCaDO);
        subCaDO.setGmtModified(new Date());
        subCaDao.updateSubCa(subCaDO);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildEditSubCaLog(subCaVO.getCaName()));
    }

    /**
     * Copies all same-named properties from the DO to the VO. The VO gets no fields beyond what
     * the names match.
     */
    private SubCaVO toVO(SubCaDO subCaDO) {
        SubCaVO subCaVO = new SubCaVO();
        BeanUtils.copyProperties(subCaDO, subCaVO);
        return subCaVO;
    }
}
