/*
 * Manages a CA's CRL templates, and the publishing schedules and download addresses built from
 * them. Saving and updating check that the name is unique, that a positive delta period is not
 * longer than the full period, and that every extension OID is allowed. They then write the
 * template row, followed by its extension rows with each OID resolved to an extension id. Marking
 * a template as associated, or updating one that already is, reschedules its CRL and delta CRL
 * tasks in the shared executor under the keys "crl"+id and "drl"+id. getDirAndOcspUrl combines the
 * CA config, the template and the per-template certificate count in CrlTempCache into the LDAP or
 * HTTP addresses for an issued certificate.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate;

import com.ralvalor.pki.ca.cache.CrlTempCache;
import com.ralvalor.pki.ca.certcrl.service.CrlService;
import com.ralvalor.pki.ca.certmanager.dao.CrlTemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlTemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlTemplateExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateListVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateQueryVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.thread.CrlPublishThread;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.thread.DrlPublishThread;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.GeneralNameFinder;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.enums.CrlPublishEnum;
import com.ralvalor.pki.ca.core.enums.CrlTemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.CrlUtil;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;
import com.ralvalor.pki.ldap.sdk.ca.LDAPUrlUtils;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.naming.InvalidNameException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose own fields are only injected collaborators and a logger. The shared state
 * it works on lives in the DAOs, in CrlTempCache, and in the static thread map, next-update map
 * and executor of CrlConstants.
 */
@Service
public class  CrlTemplateServiceImpl implements CrlTemplateService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CaDao caDao;

    @Autowired
    private CrlTemplateDao crlTemplateDao;

    @Autowired
    private CrlService crlService;
    @Autowired
    private TemplateDao templateDao;

    @Autowired
    private CrlTempCache crlTempCache;

    public static final String CRL_FORMAT = ".crl";
    public static final String CRL_NAME_HEAD = "crl";
    public static final String ARL_NAME_HEAD = "arl";
    public static final String DRL_NAME_HEAD = "drl";
    public static final String ISSUER_DRL_NAME_HEAD = "adrl";

    /**
     * Creates a new, unassociated template and its extension rows, returning a failure Result with
     * audit text for each rejected check. The CA name is read before the try block, so an
     * exception there reaches the caller unwrapped rather than as a ServiceException.
     */
    public Result saveCrlTemplate(CrlTemplateExtensionVO crlTemplateExtensionVO) {
        StringBuffer auditLog = new StringBuffer("");
        String caName = caDao.getCaById(crlTemplateExtensionVO.getCaId()).getName();
        try {
            // 验证名称
            if (crlTemplateDao.checkCrlTemplateNameExist(crlTemplateExtensionVO.getCrlTempName())) {
                logger.error("保存模板信息失败，原因：模板名称已存在 [name={}]", crlTemplateExtensionVO.getCrlTempName());
                auditLog.append("保存证书模板失败，原因：模板名称已存在，")
                        .append("模板名称=").append(crlTemplateExtensionVO.getCrlTempName())
                        .append(",颁发者=").append(caName);
                // Validation failures return a Result instead of throwing, so nothing has been
                // written yet on these paths.
                return Result.failure(ErrorEnum.CRL_TEMPLATE_NAME_EXISTD).setAuditContent(auditLog.toString());
            }
            Integer drlPeriod = crlTemplateExtensionVO.getCrlConfig().getDrlPeriod();
            Integer crlPeriod = crlTemplateExtensionVO.getCrlConfig().getCrlPeriod();
            // The order is checked only when a delta period is set and positive. For example, full
            // 60 and delta 90 is rejected, while delta 0 or null skips the check. A null crlPeriod
            // with a positive drlPeriod fails on unboxing and ends up wrapped in ServiceException.
            if (drlPeriod != null && drlPeriod > 0 && crlPeriod < drlPeriod) {
                logger.error("保存crl模板信息失败，原因：增量周期大于全量周期 [name={}]", crlTemplateExtensionVO.getCrlTempName());
                auditLog.append("保存crl模板失败，原因：增量周期大于全量周期，")
                        .append("模板名称=").append(crlTemplateExtensionVO.getCrlTempName())
                        .append(",颁发者=").append(caName);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_DRLPEROID_ERROR).setAuditContent(auditLog.toString());
            }
            // 验证扩展项
            List<String> oids = new ArrayList<>();
            // An empty or null extension list skips validation and leaves oids empty. When the
            // list is not empty, checkCrlExtension both validates it and fills oids for the id
            // lookup below.
            if (!CollectionUtils.isEmpty(crlTemplateExtensionVO.getCrlExtension()) && !checkCrlExtension(crlTemplateExtensionVO.getCrlExtension(), oids)) {
                logger.error("保存crl模板信息失败，原因：模板类型与扩展项不匹配 [name={}]", crlTemplateExtensionVO.getCrlTempName());
                auditLog.append("保存crl模板失败，原因：模板类型与扩展项不匹配，")
                        .append("模板名称=").append(crlTemplateExtensionVO.getCrlTempName())
                        .append(",颁发者=").append(caName);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_TYPE_AND_EXTENSION_MISMATCH).setAuditContent(auditLog.toString());
            }

            CrlTemplateDO crlTemplateDO = new CrlTemplateDO();
            // Copies every matching property of the config bean. The explicit setters after it
            // then fix name, CA, description and timestamps, and force the new template to the
            // not-associated status whatever the request carried.
            BeanUtils.copyProperties(crlTemplateExtensionVO.getCrlConfig(), crlTemplateDO);
            crlTemplateDO.setCrlTempName(crlTemplateExtensionVO.getCrlTempName());
            crlTemplateDO.setCaId(crlTemplateExtensionVO.getCaId());
            crlTemplateDO.setCrlTempDesc(crlTemplateExtensionVO.getCrlTempDesc());
            crlTemplateDO.setCrlStatus(CrlTemplateStatusEnum.NOT_RELATION.getValue());
            crlTemplateDO.setGmtCreate(new Date());
            crlTemplateDO.setGmtModified(crlTemplateDO.getGmtCreate());

            // The extension rows below take the template id from crlTemplateDO itself, so this
            // save must populate the id on the object passed in. The returned object supplies the
            // id for the cache.
            CrlTemplateDO crlTemplate = crlTemplateDao.saveCrlTemplate(crlTemplateDO);

            // 获取扩展项ID
            Map<String, Long> crlExtensions = crlTemplateDao.getExtensionIdByOID(oids);

            // crl 模板扩展项关系持久化
            List<CrlTemplateExtensionDO> crlExtensionDOList = new ArrayList<>();

            if (!CollectionUtils.isEmpty(crlTemplateExtensionVO.getCrlExtension())) {
                // crl扩展项
                crlTemplateExtensionVO.getCrlExtension().forEach(item -> {
                    CrlTemplateExtensionDO ce = new CrlTemplateExtensionDO();
                    // Each requested extension becomes one row, so a repeated OID yields repeated
                    // rows. The id comes from the OID-to-id map, and an OID missing from that map
                    // gives a null id.
                    ce.setCrlExtenId(crlExtensions.get(item.getExtenOid()));
                    ce.setCrlTempId(crlTemplateDO.getId());
                    ce.setExtenValue(item.getExtenValue());
                    ce.setIsCritical(item.getIsCritical());
                    ce.setGmtCreate(crlTemplateDO.getGmtCreate());
                    crlExtensionDOList.add(ce);
                });

                crlTemplateDao.saveCrlTemplateExtensions(crlExtensionDOList);
            }

            // Starts the template's certificate counter at zero. getDirAndOcspUrl later divides
            // this count by the template's maximum certificate number to pick a CRL segment.
            crlTempCache.setCertCount(crlTemplate.getId(), 0);

            auditLog.append("保存crl模板成功").append("，模板名称=").append(crlTemplateExtensionVO.getCrlTempName()).append(",颁发者=").append(caName);
            logger.info(auditLog.toString());

        } catch (Exception e) {
            // Any DAO or cache failure after validation is rethrown as ServiceException. Rows
            // already written before the failure are not removed here.
            throw new ServiceException("保存crl模板信息失败", e);
        }
        return Result.success(auditLog.toString());
    }

    /**
     * 检查扩展项
     * @param crlExtension 需要检查的扩展项
     * @param oids oid集合
     * @return 返回是否检查通过
     */
    private boolean checkCrlExtension(List<CrlExtensionVO> crlExtension, List<String> oids) {
        // Works on a copy of the allowed OID list. It stops at the first OID that is not allowed:
        // for [allowed A, unknown X], oids ends as [A] and the method returns false. Callers
        // abandon the save in that case, so the partial list is never used.
        List<String> extensionList = new ArrayList<>();
        extensionList.addAll(Constants.CRL_TEMPLATE_EXTENSIONS);

        for (CrlExtensionVO item : crlExtension) {
            if (!extensionList.contains(item.getExtenOid())) {
                return false;
            }
            oids.add(item.getExtenOid());
        }

        return true;
    }

    /**
     * Updates an existing template chosen by crlConfig.id. Name, description, CA and the two
     * periods can always change. Issuer DN, maximum certificate number, signing algorithm, query
     * type and extensions change only while the template is not associated. An associated template
     * instead has its publish tasks rescheduled with the new periods.
     */
    public Result updateCrlTemplate(CrlTemplateExtensionVO crlTemplateExtensionVO) {
        StringBuffer auditLog = new StringBuffer("");
        String caName = caDao.getCaById(crlTemplateExtensionVO.getCaId()).getName();
        try {
            Long id = crlTemplateExtensionVO.getCrlConfig().getId();
            StringBuilder tempAuditLog = new StringBuilder();
            tempAuditLog.append("模板ID=").append(id).append("，模板名称=").append(crlTemplateExtensionVO.getCrlTempName());
            // 验证模板存在性
            CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(id);
            if (crlTemplateDO == null) {
                logger.error("更新crl模板信息失败，原因：模板不存在 [id={}]", id);
                auditLog.append("更新crl模板失败，原因：模板不存在，").append(tempAuditLog);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_NOT_EXIST).setAuditContent(auditLog.toString());
            }
            // 验证模板名称存在性,名称是否改变，名字改变 需要判断名字是否存在
            if (!crlTemplateDO.getCrlTempName().equalsIgnoreCase(crlTemplateExtensionVO.getCrlTempName()) && crlTemplateDao.checkCrlTemplateNameExist(crlTemplateExtensionVO.getCrlTempName())) {
                logger.error("更新crl模板信息失败，原因：模板名称已存在 [name={}]", crlTemplateDO.getCrlTempName());
                auditLog.append("保存crl模板失败，原因：模板名称已存在，")
                        .append("模板名称=").append(crlTemplateDO.getCrlTempName())
                        .append(",颁发者=").append(caName);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_NAME_EXISTD).setAuditContent(auditLog.toString());
            }

            Integer drlPeriod = crlTemplateExtensionVO.getCrlConfig().getDrlPeriod();
            Integer crlPeriod = crlTemplateExtensionVO.getCrlConfig().getCrlPeriod();
            // Same rule as on save: a positive delta period must not exceed the full period.
            if (drlPeriod != null && drlPeriod > 0 && crlPeriod < drlPeriod) {
                logger.error("保存模板信息失败，原因：增量周期大于全量周期 [name={}]", crlTemplateDO.getCrlTempName());
                auditLog.append("保存crl模板失败，原因：增量周期大于全量周期，")
                        .append("模板名称=").append(crlTemplateDO.getCrlTempName())
                        .append(",颁发者=").append(caName);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_DRLPEROID_ERROR).setAuditContent(auditLog.toString());
            }

            crlTemplateDO.setDrlPeriod(drlPeriod);
            crlTemplateDO.setCrlPeriod(crlPeriod);
            crlTemplateDO.setCrlTempName(crlTemplateExtensionVO.getCrlTempName());
            crlTemplateDO.setCaId(crlTemplateExtensionVO.getCaId());
            crlTemplateDO.setCrlTempDesc(crlTemplateExtensionVO.getCrlTempDesc());
            crlTemplateDO.setGmtModified(new Date());

            // For an unassociated template the extensions are fully replaced. Validation runs
            // before the old rows are deleted, so a mismatch leaves the stored extensions
            // untouched. The template row itself is written after the new extension rows.
            if (crlTemplateDO.getCrlStatus() == CrlTemplateStatusEnum.NOT_RELATION.getValue()) {

                crlTemplateDO.setIssuerDn(crlTemplateExtensionVO.getCrlConfig().getIssuerDn());
                crlTemplateDO.setCrlMaxCertNumber(crlTemplateExtensionVO.getCrlConfig().getCrlMaxCertNumber());
                crlTemplateDO.setCrlSignAlg(crlTemplateExtensionVO.getCrlConfig().getCrlSignAlg());
                crlTemplateDO.setQueryType(crlTemplateExtensionVO.getCrlConfig().getQueryType());
                crlTemplateDO.setQueryType(crlTemplateExtensionVO.getCrlConfig().getQueryType());

                List<String> oids = new ArrayList<>();
                // 验证扩展项
                if (!CollectionUtils.isEmpty(crlTemplateExtensionVO.getCrlExtension()) && !checkCrlExtension(crlTemplateExtensionVO.getCrlExtension(), oids)) {
                    logger.error("更新crl模板信息失败，原因：模板类型与扩展项不匹配 [name={}]", crlTemplateDO.getCrlTempName());
                    auditLog.append("更新crl模板失败，原因：模板类型与扩展项不匹配，")
                            .append("模板名称=").append(crlTemplateDO.getCrlTempName())
                            .append(",颁发者=").append(caName);
                    return Result.failure(ErrorEnum.CRL_TEMPLATE_TYPE_AND_EXTENSION_MISMATCH).setAuditContent(auditLog.toString());
                }

                // 删除旧数据关系数据
                crlTemplateDao.deleteExtensionByCrlTempId(id);

                // 获取扩展项ID
                Map<String, Long> crlExtensions = crlTemplateDao.getExtensionIdByOID(oids);

                // crl 模板扩展项关系持久化
                List<CrlTemplateExtensionDO> crlExtensionDOList = new ArrayList<>();

                if (!CollectionUtils.isEmpty(crlTemplateExtensionVO.getCrlExtension())) {
                    // crl扩展项
                    crlTemplateExtensionVO.getCrlExtension().forEach(item -> {
                        CrlTemplateExtensionDO ce = new CrlTemplateExtensionDO();
                        ce.setCrlExtenId(crlExtensions.get(item.getExtenOid()));
                        ce.setCrlTempId(crlTemplateDO.getId());
                        ce.setExtenValue(item.getExtenValue());
                        ce.setIsCritical(item.getIsCritical());
                        // Replacement rows keep the template's original creation time, not the
                        // time of this update.
                        ce.setGmtCreate(crlTemplateDO.getGmtCreate());
                        crlExtensionDOList.add(ce);
                    });

                    crlTemplateDao.saveCrlTemplateExtensions(crlExtensionDOList);
                }

                crlTemplateDao.update(crlTemplateDO);

            } else {

                // 已关联
                crlTemplateDao.update(crlTemplateDO);
                doCrlPublish(id);
                doDrlPublish(id);
            }
            auditLog.append("更新crl模板成功").append("，模板id=").append(id).append("，模板名称=").append(crlTemplateExtensionVO.getCrlTempName()).append(",颁发者=").append(caName);
            logger.info(auditLog.toString());

        } catch (Exception e) {
            throw new ServiceException("更新crl模板信息失败", e);
        }
        return Result.success(auditLog.toString());
    }


    /**
     * Marks a template as associated and starts its CRL and delta CRL publishing. A template
     * already associated is refused, so publishing is started at most once through this path.
     */
    @Override
    public Result updateCrlTemplateStatus(Long id) {
        try {
            // 验证模板存在性
            CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(id);
            if (crlTemplateDO == null) {
                logger.info("修改crl模板状态失败，原因：crl模板不存在 [id={}]", id);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_NOT_EXIST);
            }
            // The first read only fails fast on an unknown id. Locking on the interned id string
            // serialises calls for the same template within this JVM. The status is then read
            // again inside the lock, so two concurrent calls cannot both see the not-associated
            // status and both start publishing.
            synchronized ((id + "").intern()) {
                crlTemplateDO = crlTemplateDao.getCrlTemplateById(id);
                if (crlTemplateDO.getCrlStatus() == CrlTemplateStatusEnum.RELATION.getValue()) {
                    logger.info("修改crl模板状态失败，原因：crl模板已被关联 [id={}]", id);
                    return Result.failure(ErrorEnum.CRL_TEMPLATE_RELATION_CANNOT_UPDATE_STATUS);
                }
                crlTemplateDO.setGmtModified(new Date());
                crlTemplateDO.setCrlStatus(CrlTemplateStatusEnum.RELATION.getValue());
                crlTemplateDao.update(crlTemplateDO);
                // Runs inside the lock, after the status is saved. The publish methods read the
                // template afresh through getCrlTemplateById.
                doCrlPublish(id);
                doDrlPublish(id);
            }

        } catch (Exception e) {
            throw new ServiceException("更新crl模板状态失败", e);
        }
        return Result.success();
    }

    /**
     * Deletes an unassociated template. The extension rows are removed before the template row,
     * and then the cached certificate counter is removed. Associated templates are refused with
     * audit text.
     */
    public Result deleteCrlTemplate(Long id) {
        try {
            StringBuilder auditLog = new StringBuilder();
            CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(id);
            if (null == crlTemplateDO) {
                logger.info("删除crl模板失败，原因：crl模板不存在 [id={}]", id);
                auditLog.append("删除crl模板失败，原因：crl模板不存在，模板id=").append(id);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_NOT_EXIST).setAuditContent(auditLog.toString());
            }

            String caName = caDao.getCaById(crlTemplateDO.getCaId()).getName();

            if (crlTemplateDO.getCrlStatus() == CrlTemplateStatusEnum.RELATION.getValue()) {
                logger.info("删除crl模板失败，原因：已关联的crl模板不能删除[id={}]", id);
                auditLog.append("删除crl模板失败，原因：已关联的crl模板不能删除").append("，模板id=").append(id).append("，模板名称=").append(crlTemplateDO.getCrlTempName()).append(",颁发者=").append(caName);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_RELATION_CANNOT_DELETE).setAuditContent(auditLog.toString());
            }

            // 删除CRL模板扩展项数据
            crlTemplateDao.deleteExtensionByCrlTempId(id);

            // 删除CRL模板
            crlTemplateDao.deleteCrlTemplate(id);

            // Drops the counter that saveCrlTemplate created, so the cache keeps no entry for a
            // deleted id.
            crlTempCache.delCertCount(id);

            auditLog.append("删除crl模板成功").append("，模板id=").append(id).append("，模板名称=").append(crlTemplateDO.getCrlTempName()).append(",颁发者=").append(caName);
            logger.info(auditLog.toString());

            return Result.success(auditLog.toString());
        } catch (Exception e) {
            throw new ServiceException("删除crl模板失败", e);
        }
    }

    /**
     * Pages templates by copying the query bean's matching properties into a DO used as the search
     * example. It then turns each DO on the page into a list VO carrying display fields. An empty
     * page is returned with its data left as the DAO gave it.
     */
    public PageInfo queryCrlTemplates(CrlTemplateQueryVO crlTemplateVO) {

        try {
            CrlTemplateDO search = new CrlTemplateDO();
            BeanUtils.copyProperties(crlTemplateVO, search);

            PageInfo pageInfo = crlTemplateDao.queryCrlTemplates(search, crlTemplateVO.getPageNo(), crlTemplateVO.getPageSize());

            if (!pageInfo.getDatas().isEmpty()) {
                // 转换
                List<CrlTemplateListVO> list = new ArrayList<>();
                CrlTemplateListVO ctlv = null;
                String signAlgName = "";
                for (Object item : pageInfo.getDatas()) {

                    ctlv = new CrlTemplateListVO();
                    //参数顺序为 (源, 目标)
                    BeanUtils.copyProperties(item, ctlv);
                    //重新赋值签名算法名称
                    signAlgName = SignAlgTypeEnum.getViewAlgName(Integer.parseInt(ctlv.getCrlSignAlg()));
                    // SHA1 WITH RSA 前端展示需要
                    if (signAlgName.equals(SignAlgTypeEnum.SHA1_WITH_RSA.getAlgName())){
                        signAlgName = SignAlgTypeEnum.SHA1_WITH_RSA.getViewAlgName();
                    }
                    ctlv.setCrlSignAlgName(signAlgName);
                    //赋值颁发者
                    ctlv.setUserCA(caDao.getCaById(ctlv.getCaId()).getName());
                    if (ctlv.getGmtCreate() != null) {
                        // Dates are formatted only when present. The empty second argument is
                        // passed through to DateUtils.longToStr as it is.
                        ctlv.setGmtCreateStr(DateUtils.longToStr(ctlv.getGmtCreate().getTime(), ""));
                    }
                    if (ctlv.getGmtModified() != null) {
                        ctlv.setGmtModifiedStr(DateUtils.longToStr(ctlv.getGmtModified().getTime(), ""));
                    }
                    list.add(ctlv);
                }
                pageInfo.setDatas(list);
            }

            return pageInfo;
        } catch (Exception e) {
            logger.error("分页crl查询模板列表失败",e);
            throw new ServiceException("分页crl查询模板列表失败", e);
        }
    }

    /**
     * Builds the edit view of one template. crlConfig holds the template fields plus the display
     * algorithm name and CA name, and crlExtension holds the stored extensions translated back
     * from extension ids to OIDs. The publish methods also use it to read the current periods.
     */
    @Override
    public Result getCrlTemplateById(Long id) {
        CrlTemplateExtensionVO crlTemplateExtensionVO = new CrlTemplateExtensionVO();
        CrlTemplateVO crlTemplateVO = new CrlTemplateVO();
        try {
            CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(id);

            if (crlTemplateDO == null) {
                logger.info("删除crl证书模板失败，原因：crl模板不存在 [id={}]", id);
                return Result.failure(ErrorEnum.CRL_TEMPLATE_NOT_EXIST);
            }

            // 转换
            BeanUtils.copyProperties(crlTemplateDO, crlTemplateVO);

            // 重新赋值签名算法名称
            String signAlgName = SignAlgTypeEnum.getViewAlgName(Integer.parseInt(crlTemplateVO.getCrlSignAlg()));
            // SHA1 WITH RSA 前端展示需要
            if (signAlgName.equals(SignAlgTypeEnum.SHA1_WITH_RSA.getAlgName())){
                signAlgName = SignAlgTypeEnum.SHA1_WITH_RSA.getViewAlgName();
            }
            // 重新赋值签名算法名称
            crlTemplateVO.setCrlSignAlgName(signAlgName);
            // 赋值颁发者
            crlTemplateVO.setUserCA(caDao.getCaById(crlTemplateDO.getCaId()).getName());

            crlTemplateExtensionVO.setCrlTempName(crlTemplateDO.getCrlTempName());
            crlTemplateExtensionVO.setCrlTempDesc(crlTemplateDO.getCrlTempDesc());
            crlTemplateExtensionVO.setCrlConfig(crlTemplateVO);

            // 查询关联的扩展项
            List<CrlTemplateExtensionDO> crlTemplateExtensionDOS = crlTemplateDao.queryTemplateExtensionByCrlTemplateId(id);

            if (!CollectionUtils.isEmpty(crlTemplateExtensionDOS)) {
                // 获取扩展项ID办理扩展项对象
                List<Long> ids = new ArrayList<>();
                crlTemplateExtensionDOS.forEach(item -> ids.add(item.getCrlExtenId()));

                // A single lookup resolves all extension ids to OIDs. An id with no entry gives a
                // null OID in the resulting CrlExtensionVO.
                Map<Long, String> oids2id = crlTemplateDao.getExtensionOIDByID(ids);

                List<CrlExtensionVO> crlExtensionVOS = new ArrayList<>();
                crlTemplateExtensionDOS.forEach(item ->
                        crlExtensionVOS.add(new CrlExtensionVO(
                                oids2id.get(item.getCrlExtenId()),
                                item.getExtenValue(),
                                item.getIsCritical())));

                crlTemplateExtensionVO.setCrlExtension(crlExtensionVOS);
            }

        } catch (Exception e) {
            throw new ServiceException("根据crl模板id获取模板信息失败", e);
        }

        return Result.success(crlTemplateExtensionVO);
    }

    @Override
    public Result increaseCertCount(Long id) {
        try {
            // Adds one to the cached count of certificates under this template, which moves later
            // issuances into the next segment once the count crosses a multiple of the maximum
            // certificate number.
            crlTempCache.increaseCertCount(id);
        } catch (Exception e) {
            throw new ServiceException("更新crl模板关联证书数量+1失败", e);
        }
        return Result.success();
    }

    @Override
    public Integer getCertCountByCache(Long id) {
        try {
            // Reads from the cache, not the database. Any cache error is wrapped.
            return crlTempCache.getCertCount(id);
        } catch (Exception e) {
            throw new ServiceException("获取crl模板关联证书数量失败", e);
        }
    }

    @Override
    public Integer getCrlTemplateStatus(Long id) {
        try {
            // A missing template throws inside the try, so the caller sees the outer "get status
            // failed" ServiceException with the not-found one as its cause.
            CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(id);
            if (crlTemplateDO == null) {
                throw new ServiceException("crl模板不存在 [id={" + id + "}]");
            }
            return crlTemplateDao.getCrlTemplateStatus(id);
        } catch (Exception e) {
            throw new ServiceException("根据crl模板id获取模板状态失败", e);
        }
    }


    /**
     * Unlike getCertCountByCache, this reads the stored count from the DAO. A missing template is
     * reported the same nested way, with the same status-failure message.
     */
    public Integer getCrlTemplateCertCount(Long id) {
        try {
            CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(id);
            if (crlTemplateDO == null) {
                throw new ServiceException("crl模板不存在 [id={" + id + "}]");
            }
            return crlTemplateDao.getCrlTemplateCertCount(id);
        } catch (Exception e) {
            throw new ServiceException("根据crl模板id获取模板状态失败", e);
        }
    }

    /**
     * Fills the URL bean for a certificate being issued: CA certificate, OCSP URL, CA certificate
     * location, CRL or ARL and delta URLs, and the certificate's own download URL. The CRL and
     * certificate URLs are produced only when the CA has a directory server config. crlTempId null
     * or -1 means no revocation list URLs.
     */
    @Override
    public LdapOcspUrlVO getDirAndOcspUrl(BigInteger sn, String subject, CaInfoVO adminCaInfo, IssueCaBaseInfo issueCaBaseInfo, int certType, Long templateId, Long crlTempId, Boolean isOpenCrl) throws Exception {
        // 封装ldap信息和ocsp地址
        LdapOcspUrlVO ldapOcspUrlVO = new LdapOcspUrlVO();
        // 证书发布方式：取模板配置，模板未配置时取CA的发布方式
        int publishCertType = 0;
        // publishCertType stays 0 without a template, and then getCertDownloadUrl matches neither
        // LDAP (1) nor HTTP (2) and returns null. With a template, a null issue type falls back to
        // the CA's own publish type.
        if (templateId != null){
            TemplateDO templateById = templateDao.getTemplateById(templateId);
            publishCertType = null == templateById.getIssueCertType() ? adminCaInfo.getCaCertPublishType() : templateById.getIssueCertType();
        }
        // When no issuing-CA info is given it is built from the admin CA. The publish type is set
        // in both branches, and the CA certificate only when the admin CA has one.
        if (null == issueCaBaseInfo) {
            issueCaBaseInfo = new IssueCaBaseInfo();
            if (null == adminCaInfo.getCaCert()) {
                issueCaBaseInfo.setCaCertPublishType(publishCertType);
            } else if (null != adminCaInfo.getCaCert()) {
                issueCaBaseInfo.setCaCertPublishType(publishCertType);
                issueCaBaseInfo.setCert(adminCaInfo.getCaCert());
            }
        }
        // 设置ca证书
        if (null != issueCaBaseInfo.getCert()) {
            ldapOcspUrlVO.setCaCert(issueCaBaseInfo.getCert());
        }
        // 获取Ocsp服务器地址
        if (null != adminCaInfo.getOcspConfig() && StringUtils.isNotBlank(adminCaInfo.getOcspConfig().getNetworkURL())) {
            ldapOcspUrlVO.setOcspUrl(adminCaInfo.getOcspConfig().getNetworkURL());
        }

        // 获取ca证书下载路径
        getCaCertDownloadUrl(sn, adminCaInfo, issueCaBaseInfo, subject, certType, ldapOcspUrlVO);

        // 获取CRL ARL Drl信息
        if (null != adminCaInfo.getDirServerConfigBean()) {
            // 模板id为-1时不生成CRL ARL信息
            if (crlTempId != null && !crlTempId.equals(-1l)) {
                // The template must exist, because its maximum certificate number, query type and
                // delta period are read directly below.
                CrlTemplateDO crlTemplateDO = crlTemplateDao.getCrlTemplateById(crlTempId);

                int segmentNo;
                // 模板id为0时按证书序列号分段，否则按模板关联的证书总数分段
                if (crlTempId == 0){

                    // Template 0 splits by serial number rather than by issue count. The segment
                    // from computeSnFragmentantation is shifted by an id times TRANSLATION_17: the
                    // certificate template's id when isOpenCrl is true, which then requires
                    // templateId to be non-null, or otherwise the common CRL template id.
                    int n = CrlUtil.computeSnFragmentantation(sn, crlTemplateDO.getCrlMaxCertNumber().intValue());

                    if (isOpenCrl != null && isOpenCrl){
                        segmentNo = templateId.intValue() * CrlConstants.TRANSLATION_17 + n;
                    }else {
                        segmentNo = CrlConstants.COMMON_CRL_TEMPLATE_ID * CrlConstants.TRANSLATION_17 + n;
                    }

                } else {
                    Integer certCountByCache = getCertCountByCache(crlTempId);
                    // Integer division of the cached issue count. For example, with a maximum of
                    // 1000, counts 0 to 999 give segment 0 and 2500 gives segment 2. A maximum of
                    // zero would throw ArithmeticException.
                    segmentNo = certCountByCache / crlTemplateDO.getCrlMaxCertNumber().intValue();
                }

                // The issuer DN used in LDAP paths is the subject of the issuing CA, not of the
                // certificate being issued.
                String crlUrl = getCrl(adminCaInfo, issueCaBaseInfo.getSubject(), crlTempId, segmentNo, certType, crlTemplateDO.getQueryType());
                if (StringUtils.isNotBlank(crlUrl)) {
                    ldapOcspUrlVO.setCrlUrl(crlUrl);
                }

                //获取DRL信息
                if (crlTemplateDO.getDrlPeriod() != null) {
                    String drlUrl = getDrl(adminCaInfo, issueCaBaseInfo.getSubject(), crlTempId, segmentNo, certType, crlTemplateDO.getQueryType());
                    if (StringUtils.isNotBlank(drlUrl)) {
                        ldapOcspUrlVO.setDrlUrl(drlUrl);
                    }
                }
            }

            // 获取证书下载地址
            if (certType == 5 || certType == 2 || certType == 3) {
                // 生成用户证书下载地址
                String userCertUrl = getCertDownloadUrl(sn, adminCaInfo, subject, certType, publishCertType);
                ldapOcspUrlVO.setCertUrl(userCertUrl);
            } else if (certType == 1) {
                // 获取ca证书下载地址
                String caCertUrl = getCertDownloadUrl(sn, adminCaInfo, subject, certType, publishCertType);
                ldapOcspUrlVO.setCertUrl(caCertUrl);
            }
        }
        logger.info("CrlTemplateServiceImpl.getDirAndOcspUrl===============ldapOcspUrlVO===============" + ldapOcspUrlVO.toString());
        return ldapOcspUrlVO;
    }

    /**
     * 获取crl（certType为2、3时为arl）下载地址
     *
     * @param adminCaInfo
     * @param issueDn
     * @param crlTempId
     * @param segmentNo
     * @param certType
     * @param dirQueryType
     * @return
     */
    @Override
    public String getCrl(CaInfoVO adminCaInfo, String issueDn, Long crlTempId, int segmentNo, int certType, int dirQueryType) throws InvalidNameException {

        DirServerConfigBean dirServerConfigBean = adminCaInfo.getDirServerConfigBean();
        if (dirServerConfigBean == null) {
            return null;
        }

        if (certType != 2 && certType != 3){
            if (CrlPublishEnum.isLDAPCRL(dirQueryType)) {
                // ldap
                String slaveURL = dirServerConfigBean.getSlaveURL();
                if (StringUtils.isNotBlank(slaveURL)) {
                    // 根据模板id和分段号，构造ldap路径
                    return LDAPUrlUtils.genCertCrlLdapUri(slaveURL, issueDn, crlTempId.intValue(), segmentNo, adminCaInfo.getBaseDn());
                }
            } else if (CrlPublishEnum.isHttpCRL(dirQueryType)) {
                // http
                String extranetHttpURL = dirServerConfigBean.getExtranetHttpURL();
                if (StringUtils.isNotBlank(extranetHttpURL)) {
                    return "http://" + extranetHttpURL + "/" + (crlTempId.longValue() == 0l ? "" : crlTempId) + CRL_NAME_HEAD + segmentNo + CRL_FORMAT;
                }
            }
        } else {
            // arl
            if (CrlPublishEnum.isLDAPCRL(dirQueryType)) {
                // ldap
                String slaveURL = dirServerConfigBean.getSlaveURL();
                if (StringUtils.isNotBlank(slaveURL)) {
                    // 根据模板id和分段号，构造ldap路径
                    return LDAPUrlUtils.genCertArlLdapUri(slaveURL, issueDn, crlTempId.intValue(), segmentNo, adminCaInfo.getBaseDn());
                }
            } else if (CrlPublishEnum.isHttpCRL(dirQueryType)) {
                // http
                String extranetHttpURL = dirServerConfigBean.getExtranetHttpURL();
                if (StringUtils.isNotBlank(extranetHttpURL)) {
                    return "http://" + extranetHttpURL + "/" + (crlTempId.longValue() == 0l ? "" : crlTempId) + ARL_NAME_HEAD + segmentNo + CRL_FORMAT;
                }
            }
        }

        return null;

    }

    /**
     * 获取增量crl下载地址，certType为2时为adrl，否则为drl
     *
     * @param adminCaInfo
     * @param issueDn
     * @param crlTempId
     * @param segmentNo
     * @param certType
     * @param dirQueryType
     * @return
     * @throws InvalidNameException
     */
    @Override
    public String getDrl(CaInfoVO adminCaInfo, String issueDn, Long crlTempId, int segmentNo, int certType, int dirQueryType) throws InvalidNameException {
        DirServerConfigBean dirServerConfigBean = adminCaInfo.getDirServerConfigBean();
        if (dirServerConfigBean == null) {
            return null;
        }
        if (certType == 2) {
            if (CrlPublishEnum.isLDAPCRL(dirQueryType)) {
                // ldap
                String slaveURL = dirServerConfigBean.getSlaveURL();
                if (StringUtils.isNotBlank(slaveURL)) {
                    // 根据模板id和分段号，构造ldap路径
                    return LDAPUrlUtils.genCertArlDrlLdapUri(slaveURL, issueDn, crlTempId.intValue(), segmentNo, adminCaInfo.getBaseDn());
                }
            }
            if (CrlPublishEnum.isHttpCRL(dirQueryType)) {
                // http
                String extranetHttpURL = dirServerConfigBean.getExtranetHttpURL();
                if (StringUtils.isNotBlank(extranetHttpURL)) {
                    return "http://" + extranetHttpURL + "/" + (crlTempId.longValue() == 0l ? "" : crlTempId) + ISSUER_DRL_NAME_HEAD + segmentNo + CRL_FORMAT;
                }
            }
        } else {
            if (CrlPublishEnum.isLDAPCRL(dirQueryType)) {
                // ldap
                String slaveURL = dirServerConfigBean.getSlaveURL();
                if (StringUtils.isNotBlank(slaveURL)) {
                    // 根据模板id和分段号，构造ldap路径
                    return LDAPUrlUtils.genCertCrlDrlLdapUri(slaveURL, issueDn, crlTempId.intValue(), segmentNo, adminCaInfo.getBaseDn());
                }
            }
            if (CrlPublishEnum.isHttpCRL(dirQueryType)) {
                // http
                String extranetHttpURL = dirServerConfigBean.getExtranetHttpURL();
                if (StringUtils.isNotBlank(extranetHttpURL)) {
                    return "http://" + extranetHttpURL + "/" + (crlTempId.longValue() == 0l ? "" : crlTempId) + DRL_NAME_HEAD + segmentNo + CRL_FORMAT;
                }
            }
        }
        return null;
    }

    // 拼接下载路径

    private String getCertDownloadUrl(BigInteger sn, CaInfoVO adminCaInfo, String subjectDn, int certType, Integer dirQueryType) {
        // 生成证书下载地址
        DirServerConfigBean dirServerConfigBean = adminCaInfo.getDirServerConfigBean();
        logger.info("===================dirServerConfigBean===============" + JsonUtils.object2Json(dirServerConfigBean) + "   " + dirQueryType);
        if (1 == dirQueryType && null != dirServerConfigBean && StringUtils.isNotBlank(dirServerConfigBean.getSlaveURL())) {
            if (certType == 1 || certType == 2 || certType == 3) {

                // ca证书下载地址
                return LDAPUrlUtils.genCACertSubjectLdapUri(dirServerConfigBean.getSlaveURL(), subjectDn, adminCaInfo.getBaseDn());
            }else {

                 // 用户证书下载地址
                return LDAPUrlUtils.genUserCertSubjectLdapUri(dirServerConfigBean.getSlaveURL(), subjectDn, adminCaInfo.getBaseDn());
            }

        } else if (2 == dirQueryType && null != dirServerConfigBean && StringUtils.isNotBlank(dirServerConfigBean.getExtranetHttpURL())) {
            String extranetHttpURL = dirServerConfigBean.getExtranetHttpURL();
            if (StringUtils.isNotBlank(extranetHttpURL)) {
                return "http://" + extranetHttpURL + "/" + subjectDn + "_" + sn.toString(16) + ".cer";
            }
        }
        return null;

    }

    /**
     * Without an issuing CA certificate, the CA certificate location is built from the publish
     * type: an LDAP URI only for certType 1, or an HTTP address. The HTTP address uses the serial
     * and subject passed in. With a certificate, the CA's OCSP and repository addresses are taken
     * from its Subject Information Access extension.
     */
    private void getCaCertDownloadUrl(BigInteger sn, CaInfoVO adminCaInfo, IssueCaBaseInfo issueCaBaseInfo, String subject, int certType, LdapOcspUrlVO ldapOcspUrlVO) throws Exception {
        if (null == issueCaBaseInfo.getCert()) {
            // 生成证书下载地址
            DirServerConfigBean dirServerConfigBean = adminCaInfo.getDirServerConfigBean();
            if (1 == issueCaBaseInfo.getCaCertPublishType() && null != dirServerConfigBean && StringUtils.isNotBlank(dirServerConfigBean.getSlaveURL())) {
                // ldap
                if (certType == 1) {
                    ldapOcspUrlVO.setCaCertUrl(LDAPUrlUtils.genCACertSubjectLdapUri(dirServerConfigBean.getSlaveURL(), subject, adminCaInfo.getBaseDn()));
                }
            } else if (2 == issueCaBaseInfo.getCaCertPublishType() && null != dirServerConfigBean && StringUtils.isNotBlank(dirServerConfigBean.getExtranetHttpURL())) {
                String extranetHttpURL = dirServerConfigBean.getExtranetHttpURL();
                ldapOcspUrlVO.setCaCertUrl("http://" + extranetHttpURL + "/" + subject + "_" + sn.toString(16) + ".cer");
            }
            return;
        }
        List<Map<String, Object>> authorityInfoAccess = getSubjectInformationAccess(issueCaBaseInfo.getCert());
        if (!CollectionUtils.isEmpty(authorityInfoAccess)) {
            // Entries are matched by dotted OID string. A later entry with the same method
            // overwrites an earlier one, and other access methods are ignored.
            for (Map<String, Object> infoAccess : authorityInfoAccess) {
                String accessMethod = (String) infoAccess.get("Access Method");
                if (accessMethod.equalsIgnoreCase(AccessDescription.id_ad_ocsp.getId())) {
                    ldapOcspUrlVO.setCaOcspUrl((String) infoAccess.get("Access Location"));
                } else if (accessMethod.equalsIgnoreCase(SubjectInformationAccess.id_ad_caRepository.getId())) {
                    ldapOcspUrlVO.setCaCertUrl((String) infoAccess.get("Access Location"));
                }
            }
        }
    }


    // 读取证书的使用者信息访问扩展项
    private List<Map<String, Object>> getSubjectInformationAccess(X509Certificate certificate) throws Exception {
        // 从证书中获取扩展项
        X509CertificateHolder certificateHoder = new JcaX509CertificateHolder(certificate);
        Extensions extensions = certificateHoder.getExtensions();
        //获取使用者可访问信息
        SubjectInformationAccess subjectInformationAccess = SubjectInformationAccess.fromExtensions(extensions);

        if (null != subjectInformationAccess) {
            AccessDescription[] accessDescriptions = subjectInformationAccess.getAccessDescriptions();
            if (null != accessDescriptions && accessDescriptions.length > 0) {
                List<Map<String, Object>> subjectInfoAccessList = new ArrayList<Map<String, Object>>();
                for (AccessDescription accessDescription : accessDescriptions) {
                    Map<String, Object> subInfoMap = new HashMap<String, Object>();
                    //accessMethod
                    ASN1ObjectIdentifier accessMethod = accessDescription.getAccessMethod();
                    subInfoMap.put("Access Method", accessMethod.toString());
                    //accessLocation
                    GeneralName accessLocation = accessDescription.getAccessLocation();
                    String generalName = GeneralNameFinder.getGeneralName(accessLocation.getTagNo());
                    // The location is cast to DERIA5String, so it must be an IA5String-valued name
                    // such as a URI. Other general name forms make the cast throw, and the error
                    // surfaces from getDirAndOcspUrl.
                    DERIA5String dERIA5String = (DERIA5String) accessLocation.getName();
                    subInfoMap.put("Access Location", generalName + "=" + new String(dERIA5String.getOctets(), "UTF-8"));
                    subjectInfoAccessList.add(subInfoMap);
                }
                return subjectInfoAccessList;
            }
        }
        return null;
    }

    /**
     * Schedules, replaces or stops the delta CRL task for a template. The period is in minutes
     * from the template's drlPeriod. Null or zero cancels any existing "drl"+id task and schedules
     * nothing. Failures are logged, then rethrown as ServiceException.
     */
    public void doDrlPublish(Long crlTempId) {
        logger.info("为crl模板[{}]启动drl线程", crlTempId);
        try {
            // 查询模板详情
            Result result = this.getCrlTemplateById(crlTempId);
            // 获取当前时间
            Long nowTime = System.currentTimeMillis();
            String key = "drl" + crlTempId;
            if (null != result) {
                if (result.isSuccess()) {
                    // 发布周期（分钟）
                    CrlTemplateExtensionVO crlTemplateExtensionVO = (CrlTemplateExtensionVO) result.getInfo();
                    Integer releaseCycle = crlTemplateExtensionVO.getCrlConfig().getDrlPeriod();
                    logger.debug("DRL线程的增量发布周期releaseCycle:{} ", releaseCycle);
                    if (releaseCycle == null || releaseCycle <= 0) {
                        logger.info("模板[{}]未开启DRL发布线程", crlTempId);
                        //如果之前已启动drl，需停止
                        if (CrlConstants.CRL_THREAD_COLLECTION.containsKey(key)) {
                            logger.info("模板[{}]停止已存在的drl任务", crlTempId);
                            // The cancelled future stays in the map under its key; a later call
                            // replaces it.
                            CrlConstants.CRL_THREAD_COLLECTION.get(key).cancel(true);
                        }
                        return;
                    }
                    // 查询当前模板最新drl的下一次发布时间
                    Date nextUpdateTime = crlService.getDrlLastNextUpdatTimeByCrlTemplateId(crlTempId);
                    // With no delta CRL published yet, the first run waits one full period. For
                    // example, 30 minutes gives a start about 1800 s from now and then every 1800
                    // s. Otherwise the time comes from IssueTimeUtil.computeCrlPublishTime using
                    // the last nextUpdate and now.
                    if (null == nextUpdateTime) {
                        // 无drl，取当前时间加一个发布周期
                        nextUpdateTime = DateTimeUtil.longToDate(nowTime + releaseCycle * 60L * 1000);
                    } else {
                        // 计算下一次发布时间
                        nextUpdateTime = IssueTimeUtil.computeCrlPublishTime(nextUpdateTime, nowTime);
                    }

                    logger.debug("DRL线程的增量 下次发布时间{}", nextUpdateTime);
                    // A time already past becomes zero delay. The delay is passed in whole
                    // seconds, so fractions of a second are dropped.
                    long sleepTime = nextUpdateTime.getTime() - System.currentTimeMillis();
                    sleepTime = sleepTime > 0 ? sleepTime : 0;
                    CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.put(key, nextUpdateTime);
                    DrlPublishThread drlPublishThread = new DrlPublishThread(crlTempId);
                    // Cancel-then-put under one lock, so two reschedules of the same template
                    // cannot leave two running tasks for one key. cancel(true) may interrupt a
                    // publish already in progress.
                    synchronized (CrlConstants.CRL_THREAD_COLLECTION) {
                        if (CrlConstants.CRL_THREAD_COLLECTION.containsKey(key)) {
                            CrlConstants.CRL_THREAD_COLLECTION.get(key).cancel(true);
                        }
                        // 启动线程发布
                        CrlConstants.CRL_THREAD_COLLECTION.put(key, CrlConstants.CRL_THREAD_POOL_EXECUTOR.scheduleAtFixedRate(drlPublishThread, sleepTime / 1000, releaseCycle * 60, TimeUnit.SECONDS));
                    }
                    logger.info("模板[{}]启动DRL发布线程成功", crlTempId);
                } else {
                    logger.error("获取crl模板详情失败,原因为：{}", result.getError().getDesc());
                }
            } else {
                logger.error("获取crl模板详情失败,返回结果为空");
            }
        } catch (Exception e) {
            logger.error("开启drl线程失败,原因为：{}", e.getMessage());
            throw new ServiceException("开启drl线程失败", e);
        }
    }

    /**
     * Same scheduling as doDrlPublish but for the full CRL under "crl"+id, using crlPeriod. The
     * difference is the first run: with no CRL published yet it starts immediately rather than
     * after one period.
     */
    public void doCrlPublish(Long crlItemId) {
        logger.info("为crl模板[{}]启动crl线程", crlItemId);
        try {
            // 查询模板详情
            Result result = this.getCrlTemplateById(crlItemId);
            // 获取当前时间
            Long nowTime = System.currentTimeMillis();
            String key = "crl" + crlItemId;
            if (null != result) {
                if (result.isSuccess()) {
                    CrlTemplateExtensionVO crlTemplateExtensionVO = (CrlTemplateExtensionVO) result.getInfo();
                    // 查询当前模板最新crl的下一次发布时间
                    Date nextUpdateTime = crlService.getCrlLastNextUpdatTimeByCrlTemplateId(crlItemId);
                    // 发布周期（分钟）
                    Integer releaseCycle = crlTemplateExtensionVO.getCrlConfig().getCrlPeriod();
                    // 如果未开启crl发布线程,停止该线程
                    if (releaseCycle == null || releaseCycle <= 0) {
                        logger.info("模板[{}]未开启CRL发布线程", crlItemId);
                        //停止已存在的crl任务
                        if (CrlConstants.CRL_THREAD_COLLECTION.containsKey(key)) {
                            CrlConstants.CRL_THREAD_COLLECTION.get(key).cancel(true);
                        }
                        return;
                    }
                    // 无crl，取当前时间
                    if (null == nextUpdateTime) {
                        // No earlier CRL: the next update is now, so sleepTime clamps to zero and
                        // the first publication runs at once.
                        nextUpdateTime = DateTimeUtil.longToDate(nowTime);
                    } else {
                        nextUpdateTime = IssueTimeUtil.computeCrlPublishTime(nextUpdateTime, nowTime);
                    }
                    logger.debug("crl 下次发布时间{}", nextUpdateTime);
                    long sleepTime = nextUpdateTime.getTime() - System.currentTimeMillis();
                    sleepTime = sleepTime > 0 ? sleepTime : 0;
                    CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.put(key,nextUpdateTime);
                    CrlPublishThread crlPublishThread = new CrlPublishThread(crlItemId);
                    synchronized (CrlConstants.CRL_THREAD_COLLECTION) {
                        if (CrlConstants.CRL_THREAD_COLLECTION.containsKey(key)) {
                            CrlConstants.CRL_THREAD_COLLECTION.get(key).cancel(true);
                        }
                        // 启动线程发布
                        CrlConstants.CRL_THREAD_COLLECTION.put(key, CrlConstants.CRL_THREAD_POOL_EXECUTOR.scheduleAtFixedRate(crlPublishThread, sleepTime / 1000, releaseCycle * 60, TimeUnit.SECONDS));
                    }
                    logger.info("模板[{}]启动CRL发布线程成功", crlItemId);
                } else {
                    logger.error("获取crl模板详情失败,原因为：{}", result.getError().getDesc());
                }
            } else {
                logger.error("获取crl模板详情失败,返回结果为空");
            }
        } catch (Exception e) {
            logger.error("开启crl线程失败,原因为：{}", e.getMessage());
            throw new ServiceException("开启crl线程失败", e);
        }
    }

    /**
     * Checks whether the admin CA's directory config supports a query type. HTTP requires both the
     * local and the extranet HTTP URL, and LDAP requires both the master and the slave URL. A
     * missing config or any other type gives false. This is stricter than getCrl, which needs only
     * the extranet or slave URL.
     */
    public Boolean verifyQueryType(Integer queryType) {

        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        if (caInfoVO.getDirServerConfigBean() == null) {
            return false;
        }
        if (CrlPublishEnum.isHttpCRL(queryType)) {
            return StringUtils.isNoneBlank(caInfoVO.getDirServerConfigBean().getLocalURL()) && StringUtils.isNoneBlank(caInfoVO.getDirServerConfigBean().getExtranetHttpURL());
        } else if (CrlPublishEnum.isLDAPCRL(queryType)) {
            return StringUtils.isNoneBlank(caInfoVO.getDirServerConfigBean().getMasterURL()) && StringUtils.isNoneBlank(caInfoVO.getDirServerConfigBean().getSlaveURL());
        }

        return false;
    }
}
