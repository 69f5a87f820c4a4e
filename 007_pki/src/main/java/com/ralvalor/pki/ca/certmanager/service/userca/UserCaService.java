package com.ralvalor.pki.ca.certmanager.service.userca;

import com.ralvalor.pki.ca.certmanager.service.userca.bean.UpdateUserCaCertReq;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UpdateUserCaP10Req;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserCaCertReq;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserSubCaP10Req;
import com.ralvalor.pki.ca.core.common.Result;

/**
 * Every operation returns a Result, so callers read both the outcome and any payload from it. No
 * method here has a typed return value.
 */
public interface UserCaService {
    /**
     * 分页查询用户证书机构证书列表
     *
     * @param userTokenId
     * @param parentName
     * @param pageNo
     * @param pageSize
     * @return
     */
    public Result queryUserCaList(String userTokenId, String parentName, Integer pageNo, Integer pageSize);

    /**
     * 申请用户根ca
     * @param req
     * @return
     */
    public Result genRootUserCa(UserCaCertReq req);

    /**
     * 更新用户根ca证书
     * @param userCaId
     * @param updateUserCaCertReq
     * @return
     */
    Result updateRootUserCa(Long userCaId, UpdateUserCaCertReq updateUserCaCertReq);

    /**
     * 申请用户子ca
     * @param req
     * @return
     */
    public Result genSubUserCaP10(UserSubCaP10Req req);

    /**
     * 更新用户子ca证书，生成p10
     * @param userCaId
     * @param updateUserCaP10Req
     * @return
     */
    Result updateSubUserCaGenP10(Long userCaId, UpdateUserCaP10Req updateUserCaP10Req);

    /**
     * Takes the P10 content itself as a string rather than a user CA ID, unlike the other download
     * and lookup methods.
     */
    Result downloadSubCaP10(String p10);

    /**
     * 上传用户CA证书
     *
     * @param userCaCertId 用户CA ID
     * @param subCaFile
     * @return
     */
    Result uploadUserCaCert(Long userCaCertId, byte[] subCaFile);

    /**
     * 分页获取用户历史根证书或子证书
     * @param userCaId 用户CA ID
     * @param pageNo 当前页数
     * @param pageSize 每页数量
     * @return
     */
    Result getHistoryUserCaList(Long userCaId, Integer pageNo, Integer pageSize);

    /**
     * 根据证书ID获取用户CA信息
     * @param userCaId
     * @return
     */
    Result getUserCaBaseInfoByCaCertId(Long userCaId);

    /**
     * 获取对应id的用户CA
     * @param userCaId
     * @return
     */
    Result getIssueUserCaBaseInfoByCaId(Long userCaId);

    /**
     * Takes the numeric user CA ID as a Long, like the other lookups here.
     */
    Result getUserCaCertInfo(Long userCaIdStr);

    /**
     * Looks up by the same Long ID as getUserCaCertInfo.
     */
    Result getUserCaP7bInfo(Long userCaIdStr);

    /**
     * Download is keyed by the user CA ID, not by certificate content.
     */
    Result downloadUserCaCert(Long userCaId);

    /**
     * 删除用户CA
     * @param userCaIdStr
     * @return
     */
    Result deleteUserCa(Long userCaIdStr);

    /**
     * 查询当前存在的用户ca列表
     * @param caType
     * @param keyAlg
     * @return
     */
    Result queryUserCaBaseInfoList(Integer caType, Integer keyAlg);

    /**
     * 根据CA ID获取用户证书更新时间和发放时间
     * @param userCaIdStr
     * @return
     */
    Result getUserCAFileTime(Long userCaIdStr);
}
