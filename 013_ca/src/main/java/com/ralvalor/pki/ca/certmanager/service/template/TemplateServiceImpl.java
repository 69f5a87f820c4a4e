/*
 * Manages certificate templates for the CA: paged listing, lookups by type, code or id, creation,
 * editing, status changes, deletion, and linking a template to a CRL template. Template rows come
 * from TemplateDao, along with a code-keyed map from each extension definition to its per-template
 * setting, which several methods flatten into ExtensionVO lists. getTemplateByCode and
 * getIssueTemplateDetail build on getTemplatesByCodes, and checkExtension gates both save and
 * update. Write operations return a Result carrying Chinese audit text. CA names come from CaDao,
 * admin CA settings from the shared Constants.CA_INFO map, and custom extensions and CRL
 * bookkeeping go through CustomizeExtenService and CrlTemplateService.
 */
package com.ralvalor.pki.ca.certmanager.service.template;

import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.TemplateDao;
import com.ralvalor.pki.ca.certmanager.dao.dto.TemplateListDTO;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ExtensionDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.TemplateExtensionDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.CustomizeExtenService;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateCodeInfoVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateDetailVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateQueryVO;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.TemplateCodeUtil;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TemplateServiceImpl implements TemplateService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Resource
    private TemplateDao templateDao;
    @Resource
    private UserCaService userCaService;
    @Resource
    private CaDao caDao;

    @Resource
    CustomizeExtenService customizeExtenService;
    @Resource
    CrlTemplateService crlTemplateService;
    @Autowired
    RevokeCertDao revokeCertDao;
    @Autowired
    CertDao certDao;

    /**
     * Default validities read from the template.user.validity, template.ca.validity and
     * template.cross.validity properties; they are only passed through to getTemplateByCode and
     * generateTemplateCode results and are never stored on a template.
     */
    @Value("${template.user.validity}")
    private int userValidity;
    @Value("${template.ca.validity}")
    private int caValidity;
    @Value("${template.cross.validity}")
    private int crossValidity;

    /**
     * Returns one page of templates matching the query. Each row is copied into a fresh
     * TemplateListDTO whose signAlg code is replaced by its display name and whose userCA is
     * filled from CaDao. Any failure is rethrown as ServiceException.
     */
    @Override
    public PageInfo queryTemplates(TemplateQueryVO query) {
        try {
            TemplateDO search = new TemplateDO();
            // Copies same-named properties of the query into the search example; page number and
            // size go to the DAO as separate arguments.
            BeanUtils.copyProperties(query, search);

            PageInfo pageInfo = templateDao.queryTemplates(search, query.getPageNo(), query.getPageSize());
            // An empty page is returned exactly as the DAO built it; otherwise its data list is
            // replaced by the converted rows.
            if (!pageInfo.getDatas().isEmpty()) {
                List<TemplateListDTO> list = new ArrayList<>();

                TemplateListDTO template = null;
                String signAlg = "";
                for (Object item : pageInfo.getDatas()) {
                    template = new TemplateListDTO();

                    // Each DAO row is cast to TemplateListDTO, so a page holding another type
                    // throws ClassCastException, which the catch below wraps.
                    BeanUtils.copyProperties((TemplateListDTO)item, template);

                    // signAlg holds a SignAlgTypeEnum numeric code as text; a non-numeric value
                    // throws NumberFormatException, which fails the whole page.
                    signAlg = SignAlgTypeEnum.getViewAlgName(Integer.parseInt(template.getSignAlg()));
                    // When the looked-up view name equals SHA1_WITH_RSA's algorithm name,
                    // SHA1_WITH_RSA's view name is shown instead.
                    if(signAlg.equals(SignAlgTypeEnum.SHA1_WITH_RSA.getAlgName())){
                        signAlg = SignAlgTypeEnum.SHA1_WITH_RSA.getViewAlgName();
                    }

                    // One CaDao lookup per row; a template without caId shows an empty CA name.
                    template.setUserCA(null == template.getCaId() ? "" :
                            caDao.getCaById(template.getCaId()).getName());
                    template.setSignAlg(signAlg);

                    list.add(template);
                }

                pageInfo.setDatas(list);
            }

            return pageInfo;
        } catch (Exception e) {
            throw new ServiceException("分页查询模板列表失败", e);
        }
    }

    /**
     * Finds the built-in template of the given type and key algorithm, using the admin CA's key
     * algorithm when keyAlg is null, and attaches its extensions. Returns null when no template
     * matches.
     */
    @Override
    public TemplateInfoVO getInnerTemplateByType(Integer keyAlg, int tempType) {
        TemplateInfoVO info = null;
        try {
            TemplateDO template = null;
            // Only the null-keyAlg branch reads this, and that branch needs the admin CA entry to
            // be present in Constants.CA_INFO.
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if(keyAlg != null) {
                template = templateDao.getTemplateByType(tempType,keyAlg);
            } else {
                template = templateDao.getTemplateByType(tempType,caInfoVO.getKeyAlg());
            }

            if (null != template) {
                // Extensions are fetched with the inner flag YES for this single code; the result
                // maps each code to a map from extension definition to this template's setting.
                Map<String, Map<ExtensionDO, TemplateExtensionDO>> extensions = templateDao.getExtensionsByCodes(
                        TemplateDO.InnerTypeEnum.YES.getValue(), new String[] {template.getCode()});

                info = new TemplateInfoVO();
                BeanUtils.copyProperties(template, info);

                // Without an entry for the code, no extension list is set on the result.
                Map<ExtensionDO, TemplateExtensionDO> extension = extensions.get(template.getCode());
                if (null != extension) {
                    List<ExtensionVO> extensionList = new ArrayList<>();
                    ExtensionVO extensionVO = null;
                    // The definition (key) supplies OID, name and isInput, and the template
                    // setting (value) supplies criticality and value. List order follows the map's
                    // iteration order.
                    for (Map.Entry<ExtensionDO, TemplateExtensionDO> item : extension.entrySet()) {
                        extensionVO = new ExtensionVO();

                        extensionVO.setExtnId(item.getKey().getExtnId());
                        extensionVO.setName(item.getKey().getName());
                        extensionVO.setIsCritical(item.getValue().getIsCritical());
                        extensionVO.setValue(item.getValue().getValue());
                        extensionVO.setIsInput(item.getKey().getIsInput());

                        extensionList.add(extensionVO);
                    }

                    info.setExtensions(extensionList);
                }
            }
            return info;
        } catch (Exception e) {
            throw new ServiceException("根据模板类型获取内置模板信息失败", e);
        }

    }

    /**
     * Same conversion as getInnerTemplateByType, but keyed by template code. The lookup uses the
     * getTemplatesByCodes overload with true and fetches extensions with the inner flag YES.
     * Returns null when nothing is found.
     */
    @Override
    public TemplateInfoVO getInnerTemplateByCode(String code) {
        TemplateInfoVO info = null;
        try {
            List<TemplateDO> templates = templateDao.getTemplatesByCodes(true, new String[] {code});
            TemplateDO template = null;
            // Only the first match is used; a null first element is treated like no result.
            if (!templates.isEmpty() && null != (template = templates.get(0))) {
                Map<String, Map<ExtensionDO, TemplateExtensionDO>> extensions = templateDao.getExtensionsByCodes(
                        TemplateDO.InnerTypeEnum.YES.getValue(), new String[] {template.getCode()});

                info = new TemplateInfoVO();
                BeanUtils.copyProperties(template, info);

                Map<ExtensionDO, TemplateExtensionDO> extension = extensions.get(template.getCode());
                if (null != extension) {
                    List<ExtensionVO> extensionList = new ArrayList<>();
                    ExtensionVO extensionVO = null;
                    for (Map.Entry<ExtensionDO, TemplateExtensionDO> item : extension.entrySet()) {
                        extensionVO = new ExtensionVO();

                        extensionVO.setExtnId(item.getKey().getExtnId());
                        extensionVO.setName(item.getKey().getName());
                        extensionVO.setIsCritical(item.getValue().getIsCritical());
                        extensionVO.setValue(item.getValue().getValue());
                        extensionVO.setIsInput(item.getKey().getIsInput());

                        extensionList.add(extensionVO);
                    }

                    info.setExtensions(extensionList);
                }
            }
            return info;
        } catch (Exception e) {
            throw new ServiceException("根据模板编号获取内置模板信息失败", e);
        }
    }

    /**
     * Builds dropdown entries for templates of one type under a CA. Each template becomes a string
     * map with code, id, name, keyAlg, keySize, signAlg and period, where period is the template's
     * maxValidity. Numeric fields are turned into text with toString.
     */
    @Override
    public List<Map<String, String>> getTemplatesByType(int type, Long caId) {
        List<Map<String, String>> result = new ArrayList<>();
        try {
            List<TemplateDO> templates = templateDao.getTemplatesByType(type,caId);
            Map<String, String> templateInfo = null;
            for(TemplateDO item : templates) {
                templateInfo = new HashMap<>();
                templateInfo.put("code", item.getCode());
                templateInfo.put("id", item.getId().toString());
                templateInfo.put("name", item.getName());
                templateInfo.put("keyAlg", item.getKeyAlg().toString());
                templateInfo.put("keySize", item.getKeySize().toString());
                templateInfo.put("signAlg", item.getSignAlg());
                templateInfo.put("period", item.getMaxValidity().toString());
                result.add(templateInfo);
            }

            return result;
        } catch (Exception e) {
            throw new ServiceException("根据模板类型获取模板下拉列表失败", e);
        }
    }

    /**
     * Loads the templates for the given codes with their standard and custom extensions, keyed by
     * code. Codes without a template are simply absent, and an empty DAO result gives an empty
     * map.
     */
    @Override
    public Map<String, TemplateInfoVO> getTemplatesByCodes(String... codes) {
        Map<String, TemplateInfoVO> result = new HashMap<>();
        try {
            List<ExtensionVO> extensionList = null;
            List<TemplateDO> templateList = templateDao.getTemplatesByCodes(codes);
            if (templateList.isEmpty()){
                logger.info("不存在对应的模板信息====");
                return result;
            }
            // 非内置模板的扩展项
            Map<String, Map<ExtensionDO, TemplateExtensionDO>> extensions = templateDao.getExtensionsByCodes(
                    TemplateDO.InnerTypeEnum.NO.getValue(), codes);
            Map<ExtensionDO, TemplateExtensionDO> extension = null;
            TemplateInfoVO templateInfoVO = null;

            for(TemplateDO templateDO : templateList) {
                templateInfoVO = new TemplateInfoVO();
                // Copies same-named properties; userCA and baseDn are then set explicitly, baseDn
                // from the stored customizeDn.
                BeanUtils.copyProperties(templateDO, templateInfoVO);

                // 用户CA名称
                templateInfoVO.setUserCA(null == templateDO.getCaId() ? "" :
                        caDao.getCaById(templateDO.getCaId()).getName());
                // 自定义DN
                templateInfoVO.setBaseDn(templateDO.getCustomizeDn());
                // A fresh list per template; it is only attached when the extension map has an
                // entry for this code.
                extensionList = new ArrayList<>();

                ExtensionVO extensionVO = null;
                extension = extensions.get(templateDO.getCode());
                if (null != extension) {
                    for (Map.Entry<ExtensionDO, TemplateExtensionDO> entry : extension.entrySet()) {
                        extensionVO = new ExtensionVO();

                        extensionVO.setExtnId(entry.getKey().getExtnId());
                        extensionVO.setName(entry.getKey().getName());
                        extensionVO.setIsCritical(entry.getValue().getIsCritical());
                        extensionVO.setValue(entry.getValue().getValue());
                        extensionVO.setIsInput(entry.getKey().getIsInput());
                        extensionList.add(extensionVO);
                    }
                    templateInfoVO.setExtensions(extensionList);
                }

                //返回自定义扩展项信息
                Result certCustomizeExtenInfoResult = customizeExtenService.getCertCustomizeExtenInfo(templateDO.getId());
                // A failed custom-extension lookup skips the put below, so that template is left
                // out of the returned map. Callers then treat it as missing; for example,
                // getTemplateByCode answers TEMPLATE_NOT_EXIST.
                if(!certCustomizeExtenInfoResult.isSuccess()){
                    logger.info("自定义扩展项获取失败 === " + JsonUtils.object2Json(certCustomizeExtenInfoResult));
                    continue;
                }
                // The Result info is cast unchecked to a list of TemplateCustomizeExtensionVO.
                List<TemplateCustomizeExtensionVO> custonizeExtenInfoResultInfo = (List<TemplateCustomizeExtensionVO>)certCustomizeExtenInfoResult.getInfo();
                //添加自定义扩展项
                templateInfoVO.setCustomizeExtens(custonizeExtenInfoResultInfo);

                // Keyed by the copied code; if several rows share a code, the later row replaces
                // the earlier one.
                result.put(templateInfoVO.getCode(), templateInfoVO);
            }

            return result;
        } catch (Exception e) {
            throw new ServiceException("根据模板编号批量获取模板信息失败", e);
        }
    }

    /**
     * Returns the editing view of a template: the getTemplatesByCodes entry enriched with the
     * admin CA's signing algorithm, subject, OCSP and directory flags, a suggested path length and
     * the configured default validities.
     */
    @Override
    public Result getTemplateByCode(String code) {
        try {
            // getTemplatesByCodes returns a map keyed by code. A code missing there, including one
            // dropped after a failed custom-extension lookup, yields TEMPLATE_NOT_EXIST.
            TemplateInfoVO templateInfo = getTemplatesByCodes(code).get(code);
            if (null == templateInfo) {
                logger.error("根据模板编号获取模板信息失败，原因：模板不存在 [code={}]", code);
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }

            // 用户CA名称只有非根CA证书模板才有
            if(templateInfo.getType() != TemplateTypeEnum.ROOT_CA.getValue() && null != templateInfo.getCaId()){
                // Root CA templates and templates without caId keep the userCA value already set
                // by getTemplatesByCodes.
                CaDO caDO = caDao.getCaById(templateInfo.getCaId());
                templateInfo.setUserCA(caDO.getName());
            }
            templateInfo.setSignAlg(templateInfo.getSignAlg());
            // signAlg stays the numeric code in text form, and signAlgStr receives its display
            // name; a non-numeric code throws NumberFormatException, which the catch wraps.
            templateInfo.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(templateInfo.getSignAlg())));
            // 获取管理CA信息
            CaInfoVO caInfo = Constants.CA_INFO.get(caDao.getAdminCaInfo().getId());
            // Admin CA settings come from Constants.CA_INFO, keyed by the id CaDao reports for the
            // admin CA; if no entry exists for that id, caInfo is null and the next call throws.
            templateInfo.setCaSignAlg(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(caInfo.getSignAlg())));
            // caSubject is whatever CertUtil.getIssuerByX509Cert returns for the admin CA
            // certificate.
            templateInfo.setCaSubject(CertUtil.getIssuerByX509Cert(caInfo.getCaCert()));

            // OCSP和LDAP：取CA配置
            templateInfo.setShowOcsp(caInfo.isOcsp());
            templateInfo.setShowLdap(caInfo.isOpenDir());

            // Basic Constraint 扩展项中的 pathlength 依据CA证书的 bc 配置：
            // 当 caBasicConstraint 为无限制（Integer.MAX_VALUE）时，caPathLength 设置为 -2；
            // 当其他情况，caPathLength 设置为 (caBasicConstraint - 1)；
            int pathLength = caInfo.getCaCert().getBasicConstraints();
            // getBasicConstraints returns the path length, Integer.MAX_VALUE when unlimited, or -1
            // for a non-CA certificate. For example, 3 gives 2, 0 gives -1 and unlimited gives -2;
            // -1 also yields -2 through the subtraction.
            templateInfo.setCaPathLength(pathLength == Integer.MAX_VALUE ? -2 : pathLength - 1);

            // validity取配置项
            templateInfo.setUserValidity(userValidity);
            templateInfo.setCaValidity(caValidity);
            templateInfo.setCrossValidity(crossValidity);


            // 证书策略
            templateInfo.setCertPatterm(templateInfo.getCertPatterm());

            return Result.success(templateInfo);
        } catch (Exception e) {
            throw new ServiceException("根据模板编号获取模板信息失败", e);
        }
    }

    /**
     * 获取证书模板详情
     *
     * @param code 证书模板编号
     * @return Result
     */
    @Override
    public Result  getIssueTemplateDetail(String code){
        // Builds the issuing-side detail of a template. It holds the base properties with display
        // names for key and signature algorithm, the user CA name, and temParas, the attributes a
        // requester supplies. Unlike the other lookups, only DAOException is caught here; other
        // exceptions reach the caller unwrapped.
        TemplateDetailVO templateDetailVO = new TemplateDetailVO();
        try {
            // The raw row supplies the base fields; the same code is then loaded again through
            // getTemplatesByCodes for its extensions.
            List<TemplateDO> templateDOS = templateDao.getTemplatesByCodes(code);
            if(templateDOS.isEmpty()){
                logger.info("模板不存在");
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }
            TemplateDO templateDO = templateDOS.get(0);
           //  Extension detail
            TemplateInfoVO templateInfoVO = getTemplatesByCodes(code).get(code);
            // templateInfoVO is null when getTemplatesByCodes leaves the template out, for example
            // after a failed custom-extension lookup. The detail is then returned without temParas
            // and certPattern.
            String keyAlgStr = KeyAlgEnum.convert(templateDO.getKeyAlg()).getDesc();
            // 证书模板外部属性
            BeanUtils.copyProperties(templateDO, templateDetailVO);
            templateDetailVO.setBaseDn(templateDO.getCustomizeDn());
            // 用户 CA 名称
            String userCA = "";
            // Without caId, the user CA name stays empty.
            if(null != templateDO.getCaId()){
                userCA = caDao.getCaById(templateDO.getCaId()).getName();
            }
            templateDetailVO.setUserCA(userCA);
            // These are set after copyProperties, so the display text for key and signature
            // algorithm replaces any copied value.
            templateDetailVO.setKeyAlg(keyAlgStr);
            // 签名算法
            String signAlgStr = SignAlgTypeEnum.getViewAlgName(Integer.valueOf(templateDO.getSignAlg()));
            templateDetailVO.setSignAlg(signAlgStr);
            // 证书扩展项及证书模板自定义扩展项
            if(null != templateInfoVO){
                //  证书模板扩展项
                List<ExtensionVO> extensions  = templateInfoVO.getExtensions();
                // Each temParas entry is a string map with attrName, attrOid, attrType, attrValue
                // (always empty here), attrCustomize ("0" for standard extensions, "1" for custom
                // ones) and attrRequired.
                List<Map<String, String>> temParas = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(extensions)) {
                    for (ExtensionVO extension:extensions){
                        Map<String, String> extPara = new HashMap<>();
                        // Only standard extensions whose isInput is 1 become parameters; others
                        // leave extPara empty and are dropped by the check below. Such entries are
                        // always required and use the stored extension value, or an empty string,
                        // as attrType.
                        if(1 == extension.getIsInput()){
                            extPara.put("attrName", extension.getName());
                            extPara.put("attrOid", extension.getExtnId());
                            extPara.put("attrType",extension.getValue()==null?"":extension.getValue());
                            extPara.put("attrValue","");
                            extPara.put("attrCustomize","0");
                            extPara.put("attrRequired","1");
                        }
                        if (!extPara.isEmpty()){
                            temParas.add(extPara);
                        }
                    }
                }
                // 证书模板自定义扩展项
                List<TemplateCustomizeExtensionVO> templateCustomizeExtensions = templateInfoVO.getCustomizeExtens();
                if(CollectionUtils.isNotEmpty(templateCustomizeExtensions)){
                    for (TemplateCustomizeExtensionVO templateCustomizeExtensionVO:templateCustomizeExtensions){
                        // Custom extensions become parameters only when isClient is 1. Their
                        // attrType is the encode type and attrRequired mirrors isRequest, both as
                        // text.
                        if(1 == templateCustomizeExtensionVO.getIsClient()){
                            Map<String, String> extPara = new HashMap<>();
                            extPara.put("attrName",templateCustomizeExtensionVO.getCustomizeExtenName());
                            extPara.put("attrOid",templateCustomizeExtensionVO.getCustomizeExtenOid());
                            extPara.put("attrType",templateCustomizeExtensionVO.getEncodeType().toString());
                            extPara.put("attrValue","");
                            extPara.put("attrCustomize","1");
                            extPara.put("attrRequired",templateCustomizeExtensionVO.getIsRequest().toString());

                            if (!extPara.isEmpty()){
                                temParas.add(extPara);
                            }
                        }
                    }
                }
                templateDetailVO.setTemParas(temParas);
                // 证书策略
                templateDetailVO.setCertPattern(templateInfoVO.getCertPatterm());

            }
        } catch (DAOException e) {
            logger.info("service查询RA授权模板列表异常");
            throw new ServiceException("service查询RA授权模板列表",e);
        }
        // Success carries the detail object; a missing template has already returned
        // TEMPLATE_NOT_EXIST.
        return Result.success(templateDetailVO);
    }

    /**
     * Creates a new template. Checks run in order: unique name, extension and type match via
     * checkExtension, and, for sub-CA templates, a present and existing caId. Then the template
     * row, its extension rows and its custom-extension links are written. Name and extension
     * failures carry audit text; the sub-CA failures do not.
     */
    @Override
    public Result saveTemplate(TemplateInfoVO info) {
        try {
        	StringBuilder auditLog = new StringBuilder();
        	
        	// caName only feeds the audit text and is "__" when the request has no caId.
        	final String caName;
            if(null != info.getCaId()) {
            	caName = caDao.getCaById(info.getCaId()).getName();
            } else {
            	caName = "__";
            }
            // The numeric type is resolved to its description before any check, because every
            // audit text below includes it.
            String templateTypeDesc = TemplateTypeEnum.convert(info.getType()).getDesc();
            // Name uniqueness is checked before anything is written, and a taken name ends the
            // save.
            if (templateDao.checkTemplateNameExist(info.getName())) {
                logger.error("保存模板信息失败，原因：模板名称已存在 [name={}]", info.getName());
                
                auditLog.append("保存证书模板失败，原因：模板名称已存在，模板类型=")
                		.append(templateTypeDesc)
                		.append("，模板名称=")
                		.append(info.getName())
                		.append(",所属CA=")
                		.append(caName);
                return Result.failure(ErrorEnum.TEMPLATE_NAME_EXISTED)
                		.setAuditContent(auditLog.toString());
            }

            // checkExtension fills oids with the accepted extension OIDs in request order; these
            // drive the OID-to-id lookup after the row is saved.
            List<String> oids = new ArrayList<>();
            if (!checkExtension(info, oids)) {
                logger.error("保存模板信息失败，原因：模板类型与扩展项不匹配 [{}]", info);
                
                auditLog.append("保存证书模板失败，原因：模板类型与扩展项不匹配，模板类型=")
                		.append(templateTypeDesc)
                		.append("，模板名称=")
                		.append(info.getName())
                		.append(",所属CA=")
                		.append(caName);
                return Result.failure(ErrorEnum.TEMPLATE_TYPE_AND_EXTENSION_MISMATCH)
                		.setAuditContent(auditLog.toString());
            }

            // Sub-CA templates need a caId that refers to an existing user CA.
            if (info.getType() == TemplateTypeEnum.SUB_CA.getValue()) {
                if (null == info.getCaId()) {
                    logger.error("非法参数异常，原因：创建子CA证书模板，需要用户CA的id");
                    return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
                }

                if (null == caDao.getCaById(info.getCaId())) {
                    logger.error("所选用户CA不存在，caId[{}]", info.getCaId());
                    return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
                }
            }

            TemplateDO template = new TemplateDO();
            BeanUtils.copyProperties(info, template);
            // The request's base DN is normalised through DnUtil.getRFC4519X500Name and stored as
            // customizeDn; a null base DN stays null.
            template.setCustomizeDn(null == info.getBaseDn() ? null :
                    DnUtil.getRFC4519X500Name(info.getBaseDn()).toString());
            // The template code comes from a DAO counter formatted by TemplateCodeUtil, so any
            // code sent in the request is replaced.
            template.setCode(TemplateCodeUtil.generate(templateDao.incrTemplateCode()));
            template.setCertPatterm(info.getCertPatterm());
            // Whatever the request holds, templates created here are non-inner, start NOT_ENABLED,
            // have crlTempId -1 as the default CRL link (later replaced by linkCrlTemplate) and
            // openCrl false.
            template.setIsInner(TemplateDO.InnerTypeEnum.NO.getValue());
            // 未启用
            template.setStatus(TemplateStatusEnum.NOT_ENABLED.getValue());
            template.setGmtCreate(new Date());
            // CRL模板ID默认值
            template.setCrlTempId(-1L);
            // 签发者DN
            template.setIssuerDn(info.getCaSubject());

            // openCrl 默认值
            template.setOpenCrl(false);


            // The saved object is kept as templateDO; its id is used for the custom-extension
            // links, while the extension rows below use the id on template.
            TemplateDO templateDO = templateDao.saveTemplate(template);


            // Maps each OID to its extension definition id; an OID missing from the result leaves
            // a null extensionId on its row.
            Map<String, Long> extensionIds = templateDao.getExtensionIdByOID(oids);

            List<TemplateExtensionDO> templateExtensions = new ArrayList<>();
            TemplateExtensionDO templateExtension = null;
            // One row per requested extension, stamped with the template's creation time.
            // checkExtension returned true only if every item passed, so the whole list is valid
            // here.
            for (ExtensionVO item : info.getExtensions()) {
                templateExtension = new TemplateExtensionDO();

                templateExtension.setTemplateId(template.getId());
                templateExtension.setExtensionId(extensionIds.get(item.getExtnId()));
                templateExtension.setIsCritical(item.getIsCritical());
                templateExtension.setValue(item.getValue());
                templateExtension.setGmtCreate(template.getGmtCreate());

                templateExtensions.add(templateExtension);
            }

            templateDao.saveTemplateExtensions(templateExtensions);
            //添加模板自定义扩展项
            List<TemplateCustomizeExtensionVO> templateCustomizeExtensionVOList = info.getCustomizeExtens();
            // Custom extensions are optional; a null or empty list skips both linking and the
            // status changes.
            if(templateCustomizeExtensionVOList!=null && templateCustomizeExtensionVOList.size() !=0){
                Result result = customizeExtenService.saveTempAndCustomizeExten(templateDO.getId(),templateCustomizeExtensionVOList);
                //自定义扩展值保存失败
                if(!result.isSuccess()){
                	// The custom-extension service's error is returned without audit text.
                	return Result.failure(result.getError());
                }

                //修改自定义扩展项的启用/停用状态
                for(TemplateCustomizeExtensionVO templateCustomizeExtensionVO : templateCustomizeExtensionVOList){
                    //查询自定义扩展项状态
                    Result custonizeExtenStatusByExtenId = customizeExtenService.getCustomizeExtenStatusByExtenId(templateCustomizeExtensionVO.getCustomizeExtenId());
                    // An extension whose status lookup fails is skipped without changing its
                    // status.
                    if(!custonizeExtenStatusByExtenId.isSuccess()){
                        continue;
                    }
                    //状态为停用
                    if((Integer)custonizeExtenStatusByExtenId.getInfo()==0){
                        // Status 0 is switched to 1, so saving a template enables every linked
                        // custom extension that was disabled.
                        customizeExtenService.updateCustomizeExtenStatus(templateCustomizeExtensionVO.getCustomizeExtenId(),1);
                    }
                }

            }

            
            // 日志
            auditLog.append("保存证书模板成功，模板类型=")
            		.append(templateTypeDesc)
            		.append("，模板编号=")
            		.append(template.getCode())
            		.append("，模板名称=")
            		.append(info.getName())
            		.append(",所属CA=")
            		.append(caName);
            logger.info(auditLog.toString());
            // On success, the audit text doubles as the Result info.
            return Result.success(auditLog.toString());
        } catch (Exception e) {
            throw new ServiceException("保存模板信息失败", e);
        }
    }

    /**
     * Checks the request's extensions against the allowed OID list for its type. USER uses
     * USER_TEMPLATE_EXTENSIONS, SUB_CA and ROOT_CA share CA_TEMPLATE_EXTENSIONS, and every other
     * type uses CROSS_TEMPLATE_EXTENSIONS. Accepted OIDs are appended to oids; the first unknown
     * OID returns false and leaves oids partly filled.
     */
    private boolean checkExtension(TemplateInfoVO infoVO, List<String> oids) {
        List<String> extensionList = new ArrayList<>();

        if (infoVO.getType() == TemplateTypeEnum.USER.getValue()) {
            extensionList.addAll(Constants.USER_TEMPLATE_EXTENSIONS);
        } else if ((infoVO.getType() == TemplateTypeEnum.SUB_CA.getValue())
                || (infoVO.getType() == TemplateTypeEnum.ROOT_CA.getValue())) {
            extensionList.addAll(Constants.CA_TEMPLATE_EXTENSIONS);
        } else {
            extensionList.addAll(Constants.CROSS_TEMPLATE_EXTENSIONS);
        }

        // A null extension list throws NullPointerException here; an empty list passes and adds
        // nothing.
        for (ExtensionVO item : infoVO.getExtensions()) {
            if (!extensionList.contains(item.getExtnId())) {
                return false;
            } else {
                if (item.getExtnId().equals(Extension.basicConstraints.getId())
                        && infoVO.getType() == TemplateTypeEnum.SUB_CA.getValue()) {
                    // For a sub-CA's basicConstraints, the issuing user CA certificate is loaded
                    // through UserCaService by the template's caId.
                    X509Certificate rootCert
                            = ((IssueCaBaseInfo)userCaService.getIssueUserCaBaseInfoByCaId(infoVO.getCaId())
                                                            .getInfo()).getCert();
                    // The value is split on '#'; only when it has exactly two parts is the second
                    // part compared as a path length. Example: with an issuing certificate of path
                    // length 2, a second part of 2 is rejected and 1 is accepted; an unlimited
                    // issuer (Integer.MAX_VALUE) accepts any int. Other shapes skip the check.
                    String[] value = item.getValue().split("#");
                    if (value.length == 2) {
                        // A non-numeric second part throws NumberFormatException, which the
                        // calling save or update wraps in ServiceException.
                        if (Integer.parseInt(value[1]) >= rootCert.getBasicConstraints()) {
                            logger.error("子CA的可签发长度必须根证书可签发长度");
                            return false;
                        }
                    }
                }

                oids.add(item.getExtnId());
            }
        }

        return true;
    }

    /**
     * Rewrites an existing template found by code, only while it is NOT_ENABLED. The name check
     * applies only when the name changes; checkExtension and the sub-CA caId checks then run as in
     * saveTemplate. The row is updated, its extension rows are deleted and recreated from the
     * request, and custom extensions are linked and enabled as on save.
     */
    @Override
    public Result updateTemplate(TemplateInfoVO info) {
        try {
        	StringBuilder auditLog = new StringBuilder();
        	
        	final String caName;
            if(null != info.getCaId()) {
            	caName = caDao.getCaById(info.getCaId()).getName();
            } else {
            	caName = "__";
            }
            
            // The lookup is by code, and only the first row is used.
            List<TemplateDO> templates = templateDao.getTemplatesByCodes(info.getCode());
            final String templateTypeDesc = TemplateTypeEnum.convert(info.getType()).getDesc();
            // Shared suffix of every audit text in this method, built from the request rather than
            // the stored row.
            final StringBuilder tempAuditLog = new StringBuilder();
            	tempAuditLog.append("模板类型=")
            			.append(templateTypeDesc)
            			.append("，模板编号=")
            			.append(info.getCode())
            			.append("，模板名称=")
            			.append(info.getName())
            			.append(",所属CA=")
                		.append(caName);
            
            if (templates.isEmpty()) {
                logger.error("更新模板信息失败，原因：模板不存在 [code={}]", info.getCode());
                
                auditLog.append("更新证书模板失败，原因：模板不存在，")
                		.append(tempAuditLog);
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST)
                .setAuditContent(auditLog.toString());
               
            }
            TemplateDO templateInfo = templates.get(0);
            // Keeping the current name skips the existence check, so a template can be saved under
            // its own name.
            if (!templateInfo.getName().equals(info.getName()) &&
                    templateDao.checkTemplateNameExist(info.getName())) {
                logger.error("更新模板信息失败，原因：模板名称已存在 [name={}]", info.getName());
              
                auditLog.append("更新证书模板失败，原因：模板名称已存在，")
        		.append(tempAuditLog);
                return Result.failure(ErrorEnum.TEMPLATE_NAME_EXISTED)
                		.setAuditContent(auditLog.toString());
            }

            // Templates in any status other than NOT_ENABLED are rejected with audit text.
            if (templateInfo.getStatus() != TemplateStatusEnum.NOT_ENABLED.getValue()) {
                logger.error("更新模板信息失败，原因：非未启用模板不能修改 [code={}]", info.getCode());
                
                auditLog.append("更新证书模板失败，原因：只允许修改未启用状态的模板，")
        		.append(tempAuditLog);
                return Result.failure(ErrorEnum.NON_NOT_ENABLED_TEMPLATE_CANNOT_MODIFY)
                		.setAuditContent(auditLog.toString());
                
            }

            List<String> oids = new ArrayList<>();
            if (!checkExtension(info, oids)) {
                logger.error("更新模板信息失败，原因：模板类型与扩展项不匹配 [{}]", info);
                
                auditLog.append("更新证书模板失败，原因：模板类型与扩展项不匹配，")
        		.append(tempAuditLog);
                return Result.failure(ErrorEnum.TEMPLATE_TYPE_AND_EXTENSION_MISMATCH)
                		.setAuditContent(auditLog.toString());
            }

            if (info.getType() == TemplateTypeEnum.SUB_CA.getValue()) {
                if (null == info.getCaId()) {
                    logger.error("非法参数异常，原因：更新子CA证书模板，需要用户CA的id");
                    return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
                }

                if (null == caDao.getCaById(info.getCaId())) {
                    logger.error("所选用户CA不存在，caId[{}]", info.getCaId());
                    return Result.failure(ErrorEnum.USER_CA_CERT_ID_IS_NOT_EXIST);
                }
            }

            TemplateDO template = new TemplateDO();
            BeanUtils.copyProperties(info, template);
            // The id comes from the stored row, so an id in the request has no effect.
            template.setId(templateInfo.getId());
            // isInner, status and gmtCreate copied from the request are cleared so the update
            // object does not carry them, and gmtModified is stamped with the current time.
            template.setIsInner(null);
            template.setStatus(null);
            template.setGmtCreate(null);
            template.setGmtModified(new Date());
            template.setCustomizeDn(null == info.getBaseDn() ? null :
                    DnUtil.getRFC4519X500Name(info.getBaseDn()).toString());
            templateDao.updateTemplate(template);

            // Extension rows are replaced wholesale; the deletion has to come before the new rows
            // are saved, or the fresh rows would be removed along with the old ones.
            templateDao.deleteTemplateExtensionByTemplateId(template.getId());

            Map<String, Long> extensionIds = templateDao.getExtensionIdByOID(oids);

            List<TemplateExtensionDO> templateExtensions = new ArrayList<>();
            TemplateExtensionDO templateExtension = null;
            for (ExtensionVO item : info.getExtensions()) {
                templateExtension = new TemplateExtensionDO();

                templateExtension.setTemplateId(template.getId());
                templateExtension.setExtensionId(extensionIds.get(item.getExtnId()));
                templateExtension.setIsCritical(item.getIsCritical());
                templateExtension.setValue(item.getValue());
                // New extension rows take the modification time as their creation time.
                templateExtension.setGmtCreate(template.getGmtModified());

                templateExtensions.add(templateExtension);
            }

            templateDao.saveTemplateExtensions(templateExtensions);

            //添加模板自定义扩展项
            List<TemplateCustomizeExtensionVO> templateCustomizeExtensionVOList = info.getCustomizeExtens();
            if(templateCustomizeExtensionVOList!=null && templateCustomizeExtensionVOList.size() !=0){
                // Links use the stored template's id; disabled custom extensions are then enabled
                // as in saveTemplate.
                Result result = customizeExtenService.saveTempAndCustomizeExten(templateInfo.getId(),templateCustomizeExtensionVOList);
                //自定义扩展值保存失败
                if(!result.isSuccess()){
                	return Result.failure(result.getError());
                }

                //修改自定义扩展项的启用/停用状态
                for(TemplateCustomizeExtensionVO templateCustomizeExtensionVO : templateCustomizeExtensionVOList){
                    //查询自定义扩展项状态
                    Result custonizeExtenStatusByExtenId = customizeExtenService.getCustomizeExtenStatusByExtenId(templateCustomizeExtensionVO.getCustomizeExtenId());
                    if(!custonizeExtenStatusByExtenId.isSuccess()){
                        continue;
                    }
                    //状态为停用
                    if((Integer)custonizeExtenStatusByExtenId.getInfo()==0){
                        customizeExtenService.updateCustomizeExtenStatus(templateCustomizeExtensionVO.getCustomizeExtenId(),1);
                    }
                }

            }
            
            // 日志
            auditLog.append("更新证书模板成功，")
    		.append(tempAuditLog);
            
            logger.info(auditLog.toString());
            return Result.success(auditLog.toString());
        } catch (Exception e) {
            throw new ServiceException("更新模板信息失败", e);
        }
    }

    /**
     * Changes a template's status by code. Rules, checked in this order: NOT_ENABLED cannot move
     * to DISABLED, DISABLED cannot move to NORMAL, and setting the current status again is
     * refused. Any other pair is written, and every outcome returns audit text.
     */
    @Override
    public Result updateTemplateStatus(String code, int status) {
        try {
        	StringBuilder auditLog = new StringBuilder();
        	
            List<TemplateDO> templates = templateDao.getTemplatesByCodes(code);
            if (templates.isEmpty()) {
                logger.info("更新模板状态失败，原因：模板不存在 [code={},status={}]", code, status);
                
                auditLog.append("更新模板状态失败，原因：模板不存在，模板编号=")
                		.append(code);
                
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST)
                		.setAuditContent(auditLog.toString());
            }

            // Only the first row for the code is used; its name, type and CA feed the audit text.
            TemplateDO tempTemplate = templates.get(0);
            // 日志
            final String caName;
            if(null != tempTemplate.getCaId()) {
            	caName = caDao.getCaById(tempTemplate.getCaId()).getName();
            } else {
            	caName = "__";
            }
            
            final String templateTypeDesc = TemplateTypeEnum.convert(tempTemplate.getType()).getDesc();
            StringBuilder tempLog = new StringBuilder();
            	tempLog.append("模板类型=")
            		.append(templateTypeDesc)
            		.append("，模板编号=")
            		.append(code)
            		.append("，模板名称=")
            		.append(tempTemplate.getName())
            		.append(",所属CA=")
            		.append(caName);

            if (tempTemplate.getStatus() == TemplateStatusEnum.NOT_ENABLED.getValue() &&
                    status == TemplateStatusEnum.DISABLED.getValue()) {
                logger.info("更新模板状态失败，原因： 未启用模板不能停用[code={},status={}]", code, status);
                
                auditLog.append("更新模板状态失败，原因：未启用模板不能停用，")
                .append(tempLog);
                
                return Result.failure(ErrorEnum.NOT_ENABLED_TEMPLATE_CANNOT_DISABLE)
                		.setAuditContent(auditLog.toString());
            } else if (tempTemplate.getStatus() == TemplateStatusEnum.DISABLED.getValue() &&
                    status == TemplateStatusEnum.NORMAL.getValue()) {
                logger.info("更新模板状态失败，原因： 已停用模板不能启用[code={},status={}]", code, status);
                
                auditLog.append("更新模板状态失败，原因：已停用模板不能启用，")
                .append(tempLog);
                
                return Result.failure(ErrorEnum.DISABLED_TEMPLATE_NOT_ENABLE).setAuditContent(auditLog.toString());
            } else if (status == tempTemplate.getStatus()) {
                logger.info("更新模板状态失败，原因： 重复更新模板状态[code={},status={}]", code, status);
                
                auditLog.append("更新模板状态失败，原因：重复更新模板状态，")
                .append(tempLog);

                return Result.failure(ErrorEnum.REPEATED_UPDATE_TEMPLATE_STATUS).setAuditContent(auditLog.toString());
            } else {
                // The update object carries only id, status, isInner, gmtModified and openCrl, and
                // isInner is set to NO on every status change.
                TemplateDO template = new TemplateDO();
                template.setId(templates.get(0).getId());
                template.setStatus(status);
                template.setIsInner(TemplateDO.InnerTypeEnum.NO.getValue());
                template.setGmtModified(new Date());

                // 保留原有的 openCrl 值
                template.setOpenCrl(templates.get(0).getOpenCrl());
                templateDao.updateTemplate(template);
                
                // 日志
                
                auditLog.append("更新模板状态成功，").append(tempLog);

                logger.info(auditLog.toString());
            }

            // Reached for a successful write; the audit text is returned as info.
            return Result.success(auditLog.toString());
        } catch (Exception e) {
            throw new ServiceException("更新模板状态失败", e);
        }
    }

    /**
     * Deletes a template by code, only while it is NOT_ENABLED, and then removes its
     * custom-extension data through CustomizeExtenService. The name and CA in the audit text come
     * from the stored row.
     */
    @Override
    public Result deleteTemplate(String code) {
        try {
        	StringBuilder auditLog = new StringBuilder();
            List<TemplateDO> templates = templateDao.getTemplatesByCodes(code);
            if (templates.isEmpty()) {
                logger.info("删除证书模板失败，原因：模板不存在 [code={}]", code);
                
                auditLog.append("删除证书模板失败，原因：模板不存在，模板编号=")
                .append(code);
                
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST)
                		.setAuditContent(auditLog.toString());
            }

            final TemplateDO template = templates.get(0);
            final String caName;
            if(null != template.getCaId()) {
            	caName = caDao.getCaById(template.getCaId()).getName();
            } else {
            	caName = "__";
            }
            final String templateTypeDesc = TemplateTypeEnum.convert(template.getType()).getDesc();

            if (template.getStatus() != TemplateStatusEnum.NOT_ENABLED.getValue()) {
                logger.info("删除证书模板失败，原因：非未启用模板不能删除[code={}]", code);
                
                auditLog.append("删除证书模板失败，原因：非未启用模板不能删除，模板类型=")
                		.append(templateTypeDesc)
                		.append("，模板编号=")
                		.append(code)
                		.append("，模板名称=")
                		.append(template.getName())
                		.append(",所属CA=")
                		.append(caName);
                		
                return Result.failure(ErrorEnum.NON_NOT_ENABLED_TEMPLATE_CANNOT_DELETE)
                		.setAuditContent(auditLog.toString());
            } else {
                // The template row goes first, then the custom-extension data for the same id; a
                // failure in either call is wrapped in ServiceException.
                templateDao.deleteTemplate(template.getId());

                //删除自定义扩展项
                customizeExtenService.deleteCertCustomizeExtenInfo(template.getId());

                // 日志
                
                
                auditLog.append("删除证书模板成功，模板类型=")
                		.append(templateTypeDesc)
                		.append("，模板编号=")
                		.append(code)
                		.append("，模板名称=")
                		.append(template.getName())
                		.append(",所属CA=")
                		.append(caName);
                logger.info(auditLog.toString());
            }
            return Result.success(auditLog.toString());
        } catch (Exception e) {
            throw new ServiceException("删除证书模板失败", e);
        }
    }

    /**
     * Prepares the defaults for a new-template form: configured validities, the admin CA's signing
     * algorithm display name, subject, OCSP and directory flags, the suggested path length and the
     * list of custom extensions.
     */
    @Override
    public TemplateCodeInfoVO generateTemplateCode() {
        try {
            // 获取管理CA信息
            CaInfoVO caInfo = Constants.CA_INFO.get(caDao.getAdminCaInfo().getId());
            TemplateCodeInfoVO templateCodeInfoVO = new TemplateCodeInfoVO();

            // validity取配置项
            templateCodeInfoVO.setUserValidity(userValidity);
            templateCodeInfoVO.setCaValidity(caValidity);
            templateCodeInfoVO.setCrossValidity(crossValidity);

            templateCodeInfoVO.setCaSignAlg(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(caInfo.getSignAlg())));
            templateCodeInfoVO.setCaSubject(CertUtil.getIssuerByX509Cert(caInfo.getCaCert()));

            // OCSP和LDAP：取CA配置
            templateCodeInfoVO.setShowOcsp(caInfo.isOcsp());
            templateCodeInfoVO.setShowLdap(caInfo.isOpenDir());

            // BC：CA BC值减1，当CA BC不限制时默认为-2
            int pathLength = caInfo.getCaCert().getBasicConstraints();
            // Same derivation as in getTemplateByCode: a path length of 3 gives 2, and unlimited
            // gives -2.
            templateCodeInfoVO.setCaPathLength(pathLength == Integer.MAX_VALUE ? -2 : pathLength - 1);

            // 自定义扩展项
            Result custonizeExtenResult = customizeExtenService.queryCustomizeExten();
            // When the custom-extension query fails, the list is left unset and the call still
            // succeeds; the info is assigned through a raw List cast.
            if (custonizeExtenResult.isSuccess()){
                templateCodeInfoVO.setCustomizeExtenVOList((List)custonizeExtenResult.getInfo());
            }

            return templateCodeInfoVO;
        } catch (Exception e) {
            throw new ServiceException("生成模板编号失败", e);
        }
    }

    /**
     * 关联CRL模板
     *
     * @param certTempId certTempId
     * @param crlTempId  crlTempId
     * @return Result
     */
    @Override
    public Result linkCrlTemplate(long certTempId, long crlTempId) {
        // Links a certificate template to a CRL template and gives every certificate and revoked
        // certificate of that template a CRL segment. Steps: enable the CRL template when its
        // status is 0, update the link, load the CRL template, then walk the certificates. The
        // returned object is this Result or, when the status update ran, the Result that update
        // returned.
        Result result = new Result();
        
        StringBuilder auditLog = new StringBuilder();
        
        // A CRL template with status 0 is switched through updateCrlTemplateStatus before linking;
        // if the switch fails, its Result is returned with audit text and nothing else happens.
        Integer crlTemplateStatus = crlTemplateService.getCrlTemplateStatus(crlTempId);

        if (crlTemplateStatus == 0) {
            result = crlTemplateService.updateCrlTemplateStatus(crlTempId);
            if (!result.isSuccess()){
            	auditLog.append("证书模板关联CRL模板失败，证书模板Id=")
            			.append(certTempId)
            			.append(", CRL模板Id=")
            			.append(crlTempId)
            			.append(",失败原因=")
            			.append(result.getError().getDesc());
            	result.setAuditContent(auditLog.toString());
                return result;
            }
        }

        // updateLinkCrlTemplate reports a count, and any value other than 1 fails with
        // LINK_CRL_TEMP_ERROR before any certificate is touched.
        int isOk = templateDao.updateLinkCrlTemplate(certTempId, crlTempId);
        if (isOk != 1) {
            logger.info("证书模板关联CRL模板失败");
            result.setError(ErrorEnum.LINK_CRL_TEMP_ERROR);
            
	            auditLog.append("证书模板关联CRL模板失败，证书模板Id=")
	        			.append(certTempId)
	        			.append(", CRL模板Id=")
	        			.append(crlTempId)
	        			.append(",失败原因=")
	        			.append(ErrorEnum.LINK_CRL_TEMP_ERROR.getDesc());
	        	result.setAuditContent(auditLog.toString());
            return result;
        }

        //根据模板ID查询并完成关联操作
        Result crlTemplateByIdResult = crlTemplateService.getCrlTemplateById(crlTempId);
        // If the CRL template cannot be loaded, the CRL service's own Result is returned with
        // audit text after the link has already been updated.
        if (!crlTemplateByIdResult.isSuccess()){
        	auditLog.append("证书模板关联CRL模板失败，证书模板Id=")
		  			.append(certTempId)
		  			.append(", CRL模板Id=")
		  			.append(crlTempId)
		  			.append(",失败原因=")
		  			.append(crlTemplateByIdResult.getError().getDesc());
		  	crlTemplateByIdResult.setAuditContent(auditLog.toString());
            return crlTemplateByIdResult;
        }
        // Cast unchecked; crlConfig.crlMaxCertNumber sets how many certificates share one segment.
        CrlTemplateExtensionVO crlTemplate = (CrlTemplateExtensionVO) crlTemplateByIdResult.getInfo();
        //查询此模板下所有证书
        List<CertDO> certDOS = certDao.getCertsByTemplateId(certTempId);
        // The cached count is read before each increment, so certificates fill segments in
        // sequence.
        for (CertDO certDO : certDOS) {
            //查询当前CRL模板获取的证书数量
            Integer certCountByCache = crlTemplateService.getCertCountByCache(crlTempId);
            //当前证书序号
            logger.info("=======certDO>>>>certCountByCache===========" + certCountByCache + " ========== " + crlTemplate.getCrlConfig().getCrlMaxCertNumber());
            // The segment number is the current count divided by the segment size, truncated.
            // Example: with crlMaxCertNumber 1000, counts 0 to 999 give segment 0 and 1000 gives
            // segment 1. A size of 0 throws ArithmeticException.
            int segmentNo = certCountByCache / crlTemplate.getCrlConfig().getCrlMaxCertNumber().intValue();
            certDao.updateCertCrlTempIdAndSegmentNo(certDO.getId(), crlTempId, segmentNo);
            //每添加一个证书到CRL模板，给该CRL模板的证书数量+1
            crlTemplateService.increaseCertCount(crlTempId);
        }


        //查询此模板下所有已吊销的证书
        List<RevokedCertDO> revokedCertDOS = revokeCertDao.getCertsByTemplateId(certTempId);
        // Revoked certificates continue on the same counter after the active ones. For example,
        // 1500 active certificates with size 1000 put the first revoked one in segment 1.
        for (RevokedCertDO revokedCertDO : revokedCertDOS) {
            Integer certCountByCache = crlTemplateService.getCertCountByCache(crlTempId);
            logger.info("=======revokedCertDO>>>> certCountByCache===========" + certCountByCache + " ========== " + crlTemplate.getCrlConfig().getCrlMaxCertNumber());
            int segmentNo = certCountByCache / crlTemplate.getCrlConfig().getCrlMaxCertNumber().intValue();
            revokeCertDao.updateCertCrlTempIdAndSegmentNo(revokedCertDO.getId(), crlTempId, segmentNo);
            crlTemplateService.increaseCertCount(crlTempId);
        }
        
    	auditLog.append("证书模板关联CRL模板成功，证书模板Id=")
    			.append(certTempId)
    			.append(", CRL模板Id=")
    			.append(crlTempId);
    	
    	// The audit text goes on whichever Result was kept; its success state is not set here.
    	result.setAuditContent(auditLog.toString());

        return result;
    }

    /**
     * Loads one template by id with its non-inner extensions; unlike getTemplatesByCodes, it sets
     * no userCA, baseDn or custom extensions. An unknown id returns TEMPLATE_NOT_EXIST.
     */
    @Override
    public Result getTemplateById(Long id) {
        TemplateInfoVO info = null;
        try {
            // 根据ID获取模板信息
            TemplateDO templateDO = templateDao.getTemplatesById(id);
            if(null == templateDO){
                logger.info("未查询到模板信息[{}]", id);
                return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
            }

            Map<String, Map<ExtensionDO, TemplateExtensionDO>> extensions = templateDao.getExtensionsByCodes(
                    TemplateDO.InnerTypeEnum.NO.getValue(), new String[] {templateDO.getCode()});

            info = new TemplateInfoVO();
            BeanUtils.copyProperties(templateDO, info);

            // If there is no entry for the code, no extension list is set on the result.
            Map<ExtensionDO, TemplateExtensionDO> extension = extensions.get(templateDO.getCode());
            if (null != extension) {
                List<ExtensionVO> extensionList = new ArrayList<>();
                ExtensionVO extensionVO = null;
                for (Map.Entry<ExtensionDO, TemplateExtensionDO> item : extension.entrySet()) {
                    extensionVO = new ExtensionVO();

                    extensionVO.setExtnId(item.getKey().getExtnId());
                    extensionVO.setName(item.getKey().getName());
                    extensionVO.setIsCritical(item.getValue().getIsCritical());
                    extensionVO.setValue(item.getValue().getValue());
                    extensionVO.setIsInput(item.getKey().getIsInput());

                    extensionList.add(extensionVO);
                }

                info.setExtensions(extensionList);
            }
            return Result.success(info);
        } catch (Exception e) {
            throw new ServiceException("根据模板ID获取内置模板信息失败", e);
        }
    }
}
