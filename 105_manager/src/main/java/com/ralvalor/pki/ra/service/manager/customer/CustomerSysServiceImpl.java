/*
 * Manages access entities and their certificates for the RA: registering and updating entity
 * records with their issuing scope, authorizing certificate templates, and issuing, confirming,
 * rejecting and revoking certificates through the CA lifecycle SDK. Issuance runs in stages. First
 * the RA and CA subject DNs are fetched and key pairs are generated. Then the CA is asked to
 * issue, the returned sign certificate and any encryption certificate are stored as a linked pair
 * at status 0, and a keystore file is written. A later genCertConfirm call with the returned
 * transId acknowledges the CA transaction and moves the certificate to status 1, while
 * genErrorMsgContent reports a failure instead. Entity counts and scope lists live in
 * CustomerSysCache, so registration and update evict the derived entries for the entity number
 * after writing.
 */
package com.ralvalor.pki.ra.service.manager.customer;

import com.alibaba.fastjson.JSON;
import com.ralvalor.ca.pkcs7.Pkcs7Utils;
import com.ralvalor.ca.vo.ManagerCertInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.ra.cache.CertTempCache;
import com.ralvalor.pki.ra.cache.CustomerSysCache;
import com.ralvalor.pki.ra.cache.CustomerSysCertCache;
import com.ralvalor.pki.ra.cache.RaSdkCache;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.OperatorCertCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.util.cert.CertDnVerifyUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.KeyStoreUtils;
import com.ralvalor.pki.ra.core.util.cert.KeyUtils;
import com.ralvalor.pki.ra.core.util.cert.RandomUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.CustomerCertDao;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.manager.dao.CustomerSysScopeDao;
import com.ralvalor.pki.ra.manager.dao.CustomerTempDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysCertDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysDO;
import com.ralvalor.pki.ra.manager.dao.model.CustomerSysTempDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.dto.CustomerCertDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.service.manager.cert.CertService;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerBusinessCertApplyVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerCertIssueApplyVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerSysCertVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerSysResp;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerSysVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerTemplateRepVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerTemplateSaveVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerUserCaResp;
import com.ralvalor.pki.ra.service.manager.organuser.bean.OrganParamsCheck;
import com.ralvalor.pki.ra.service.manager.system.CaService;
import com.ralvalor.pki.ra.service.manager.system.RaServer;
import com.ralvalor.pki.ra.service.manager.utils.CertContentInfoUtil;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.encoders.Base64;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service whose fields are all injected collaborators, so it holds no per-request state
 * itself; shared state lives in the DAOs, the caches and the static OperatorCertCache map.
 */
@Service
public class CustomerSysServiceImpl implements CustomerSysService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Reads and writes entity records, answers the duplicate counts used by the register and
     * verify methods, and fills the generated id into an inserted record.
     */
    @Autowired
    private CustomerDao customerDao;

    /**
     * Holds the rows linking an entity id to the ids of the entities in its scope; update deletes
     * and re-inserts them wholesale.
     */
    @Autowired
    private CustomerSysScopeDao customerSysScopeDao;

    /**
     * Stores issued entity certificates; status changes and lookups address a row by its
     * hexadecimal serial.
     */
    @Autowired
    private CustomerCertDao customerCertDao;

    /**
     * Records which template numbers an entity is authorized to use.
     */
    @Autowired
    private CustomerTempDao customerTempDao;

    /**
     * Supplies the RA subject DN for the two issue methods; confirm, error and revoke use the
     * private getRAServiceDnName instead.
     */
    @Autowired
    private RaServer raServer;

    /**
     * Supplies the CA subject DN for the two issue methods; confirm, error and revoke use the
     * private getCAServiceDnName instead.
     */
    @Autowired
    private CaService caService;

    /**
     * Provides the RA base DN for the CN check and converts the CA-returned encryption private key
     * for business certificates.
     */
    @Autowired
    private CertApplyService certApplyService;

    /**
     * Its newest CA certificate bounds validity, supplies the CA DN and gives the caCertId stored
     * on each certificate row.
     */
    @Autowired
    private CaCertDao caCertDao;

    /**
     * Its newest RA certificate supplies the RA subject DN for confirm, error and revoke.
     */
    @Autowired
    private RaCertDao raCertDao;

    /**
     * Lists the templates bound to an entity for getClientUserCa.
     */
    @Autowired
    private CertTempDao certTempDao;

    /**
     * Performs the CMP exchanges with the CA (issue, confirm, error report, revoke); on failure
     * each returned Result's error bean is copied into this service's Result.
     */
    @Autowired
    private CertLifeCycleManager certLifeCycleManager;

    /**
     * Expands a parsed X509 certificate into the detail map returned by getCustomerCertInfo.
     */
    @Autowired
    private CertContentInfoUtil certContentInfoUtil;

    /**
     * Template lookups by id and number, the full current template list, and its paged form.
     */
    @Autowired
    private CertTempCache certTempCache;

    /**
     * Per-entity-number cache of issued count, issuable count and scope lists; convert reads it,
     * registration seeds it and both register and update evict from it.
     */
    @Autowired
    private CustomerSysCache customerSysCache;

    /**
     * Source of transaction ids for business certificate issuance.
     */
    @Autowired
    private RaSdkCache raSdkCache;

    /**
     * Cache of entity certificates; the entry for a serial is removed after revocation.
     */
    @Autowired
    private CustomerSysCertCache customerSysCertCache;

    /**
     * Handles detail lookups for certificates whose sysCertType is 2, reading the general
     * certificate table.
     */
    @Autowired
    private CertService certService;

    /**
     * Returns a detail map for the certificate with the given serial. An unknown serial yields
     * GET_OPERATOR_CERT_INFO_EMPTY; type 2 rows are delegated to CertService; other rows parse the
     * stored certificate text and expand it with CertContentInfoUtil.
     */
    @Override
    public Result getCustomerCertInfo(String certSn) {

        Result result = new Result();
        CustomerSysCertDO customerCert = customerCertDao.getCustomerCert(certSn);

        if (customerCert == null) {
            logger.info("接入实体证书查询为空");

            result.setError(ErrorEnum.GET_OPERATOR_CERT_INFO_EMPTY);
            return result;
        }
        // 2外部证书 查询证书表
        Integer sysCertType = customerCert.getSysCertType();
        // The null test comes first because unboxing a null Integer in the == comparison would
        // throw.
        if (sysCertType != null && sysCertType == 2) {
            return certService.getCertDetailInfo(certSn);
        }
        String certInfo = customerCert.getCertInfo();
        Map<String, Object> certContentInfo = null;
        try {
            // Any exception from parsing or expanding is caught, so malformed stored text returns
            // CERT_DETAIL_FORMAT_ERROR instead of propagating.
            X509Certificate certificate = CertUtils.getCertFromStr(certInfo);
            certContentInfo = certContentInfoUtil.getCertContentInfo(certificate);

        } catch (Exception e) {
            logger.error("证书详情格式读取异常", e);
            result.setError(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
            return result;
        }

        result.setInfo(certContentInfo);

        return result;
    }


    /**
     * 注册接入实体基本信息
     *
     * @param customerSysVO
     * @return
     */
    @Override
    public Result registerCustomerInfo(CustomerSysVO customerSysVO) {
        // The order of steps matters: both checks run before any write, the insert must come
        // before the scope insert because scope rows need the generated id, and the cache work
        // runs last, once the row exists.
        Result result = new Result();
        // 判断 systemIdentifier是否已经存在
        int count = customerDao.getSystemIdentifier(customerSysVO.getCustomerSysNumber());
        // Any existing row with this system number rejects registration before anything is
        // written.
        if (count >= 1) {
            result.setError(ErrorEnum.SYS_ID_HAS_EXISTED);
            return result;
        }
        // 校验联系电话的格式合法性 联系电话 如果存在
        if (!StringUtils.isAnyBlank(customerSysVO.getCustomerSysContact())) {
            // The contact must be exactly eleven digits whose first two are 13 through 19, so
            // 13000000000 passes while 12000000000 or a ten-digit value fails; a null or blank
            // contact skips the check because isAnyBlank is then true.
            boolean check = OrganParamsCheck.isCheck("^(13|14|15|16|17|18|19)[0-9]{9}$", customerSysVO.getCustomerSysContact());
            if (!check) {
                logger.info("联系电话格式错误");
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }
        CustomerSysDO customerSysDO = new CustomerSysDO();

        // copyProperties copies every same-named property, nulls included, onto the new record;
        // certCount is named maxCertCount on the VO, so it is set by hand.
        BeanUtils.copyProperties(customerSysVO, customerSysDO);
        customerSysDO.setCertCount(customerSysVO.getMaxCertCount());
        Date date = new Date(System.currentTimeMillis());
        customerSysDO.setGmtCreate(date);
        customerSysDO.setGmtUpdate(date);
        // 插入后从customerSysDO中取得id
        customerDao.insertSystemInfo(customerSysDO);
        // 接入实体可签发的接入实体列表
        List<String> inSysScope = customerSysVO.getInSysScope();
        // Scope arrives as entity names and is stored as the ids of those entities under the new
        // entity's id; a null or empty list stores no scope rows.
        if (inSysScope != null && inSysScope.size() > 0) {
            long id = customerSysDO.getId();
            // 根据接入实体名称查询id，保存接入实体范围
            List<Long> idList = customerDao.getIdBySysName(inSysScope);
            customerSysScopeDao.insertSysScope(id, idList);
        }


        // 初始化接入实体已签发证书数量为0(key：customerSysNumber  value：0)
        customerSysCache.setSysIssuedNum(customerSysDO.getCustomerSysNumber(), 0);
        // The delete calls drop the issuable count and both scope lists cached for this number, so
        // no stale value for a reused number survives into the next read.
        customerSysCache.deleteSysCanIssuedCertNum(customerSysDO.getCustomerSysNumber());
        customerSysCache.deleteSysScope(customerSysDO.getCustomerSysNumber());
        customerSysCache.deleteSysNameScope(customerSysDO.getCustomerSysNumber());
        return Result.success();
    }

    @Override
    public Result getCustomerInfo(Integer id) {
        // Loads one entity by id and converts it with scope included, so the detail view carries
        // inSysScope and, when certCount is set, the issuable count.
        Result result = new Result();
        CustomerSysDO systemInfo = customerDao.getSystemInfo(id);
        CustomerSysVO customerSysVO = convert(systemInfo, true);
        result.setInfo(customerSysVO);
        return result;

    }


    /**
     * 修改接入实体基本信息
     *
     * @param customerSysVO
     * @return
     */
    @Override
    public Result updateCustomerInfo(Integer id, CustomerSysVO customerSysVO) {

        Result result = new Result();
        // 判断 系统标识是否已经修改
        CustomerSysDO customerSysDO = customerDao.getSystemInfo(id);
        // The system number is the entity's cache key and may not change; a request whose number
        // differs from the stored one is refused before any write.
        if (!customerSysDO.getCustomerSysNumber().equals(customerSysVO.getCustomerSysNumber())) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        if (!StringUtils.isAnyBlank(customerSysVO.getCustomerSysContact())) {
            boolean check = OrganParamsCheck.isCheck("^(13|14|15|16|17|18|19)[0-9]{9}$", customerSysVO.getCustomerSysContact());
            if (!check) {
                logger.info("联系电话格式错误");
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }

        // 修改接入实体基本信息之前 查询数据信息
        CustomerSysDO systemInfo = customerDao.getSystemInfo(id);
        // BeanUtils 是一个拷贝工具
        BeanUtils.copyProperties(customerSysVO, systemInfo);
        // Request properties overwrite the freshly loaded record, including ones the VO leaves
        // null; maxCertCount maps to certCount by hand, as in registration.
        systemInfo.setCertCount(customerSysVO.getMaxCertCount());
        Date date = new Date(System.currentTimeMillis());
        systemInfo.setGmtUpdate(date);
        int i = customerDao.updateSystemInfo(systemInfo);
        // updateSystemInfo returns the affected row count; 0 returns an error and leaves the scope
        // rows and the cache untouched.
        if (i == 0) {
            result.setError(ErrorEnum.SYS_UPDATE_IS_ERROR);
            return result;
        }
        // 更新成功
        // 删除当前相关的接入实体范围 customer_sys_scope
        customerSysScopeDao.deleteSysScope(systemInfo.getId());
        // Scope is replaced, not merged: the old rows were all deleted just above, so a null or
        // empty list leaves the entity with no scope.
        List<String> inSysScope = customerSysVO.getInSysScope();
        if (inSysScope != null && inSysScope.size() > 0) {
            // 根据接入实体名称查询id，保存接入实体范围
            List<Long> idList = customerDao.getIdBySysName(inSysScope);
            customerSysScopeDao.insertSysScope(systemInfo.getId(), idList);
        }
        // Unlike registration, the issued count is kept. Only the derived entries are evicted, so
        // a changed certCount or scope shows on the next read.
        customerSysCache.deleteSysCanIssuedCertNum(systemInfo.getCustomerSysNumber());
        customerSysCache.deleteSysScope(systemInfo.getCustomerSysNumber());
        customerSysCache.deleteSysNameScope(systemInfo.getCustomerSysNumber());
        return Result.success();
    }


    /**
     * 查询接入实体基本信息列表
     *
     * @param systemNumber 接入实体标识
     * @param systemName  接入实体名称
     * @return
     */
    @Override
    public Result getCustomerInfoList(String systemNumber, String systemName, int pageSize, int pageNo) {


        // Pages entities filtered by number and name and converts each row without scope, so list
        // rows carry no inSysScope.
        CustomerSysResp customerSysResp = new CustomerSysResp();
        Result result = new Result();

        PageInfo<CustomerSysDO> systemInfoPageList = customerDao.getSystemInfoList(systemNumber, systemName,
                pageSize, pageNo);
        List<CustomerSysVO> customerSysVOList = new ArrayList<>();
        List<CustomerSysDO> customerPageList = systemInfoPageList.getList();
        // An empty page returns zero counts and an empty list inside the response object.
        if (CollectionUtils.isEmpty(customerPageList)) {
            customerSysResp.setRecordCount(0);
            customerSysResp.setPageCount(0);
            customerSysResp.setDatas(customerSysVOList);

            result.setInfo(customerSysResp);
            return result;
        }

        // 接入实体基本信息
        for (CustomerSysDO customerSysDO : customerPageList) {
            CustomerSysVO deviceUserVO = convert(customerSysDO, false);
            customerSysVOList.add(deviceUserVO);
        }
        customerSysResp.setDatas(customerSysVOList);
        customerSysResp.setPageCount(systemInfoPageList.getPageCount());
        customerSysResp.setRecordCount(systemInfoPageList.getRecordCount());

        // A non-empty page is serialized to a JSON string, so info holds a string here but the
        // response object itself in the empty case above.
        result.setInfo(JSON.toJSONString(customerSysResp));
        return result;
    }

    /**
     * 查询已入库的接入实体证书
     *
     * @param systemName 系统名称
     * @param certDn     证书DN
     * @return
     */
    @Override
    public Result getCustomerCertInfoList(String systemName, String certDn, String status, String order,
                                          int pageSize, int pageNo) {
        // Pages stored entity certificates filtered by system name, DN and status in the given
        // order. Each row then gets its template pattern, the expiry flags and formatted times.
        CustomerSysResp customerSysResp = new CustomerSysResp();
        Result result = new Result();

        PageInfo<CustomerCertDTO> systemInfoPageList = customerCertDao.getSystemCertInfoList(systemName,
                certDn, status, order, pageSize, pageNo);
        List<CustomerSysCertVO> customerSysVOList = new ArrayList<>();
        List<CustomerCertDTO> customerPagelist = systemInfoPageList.getList();
        if (CollectionUtils.isEmpty(customerPagelist)) {
            customerSysResp.setRecordCount(0);
            customerSysResp.setPageCount(0);
            customerSysResp.setDatas(customerSysVOList);
            result.setInfo(customerSysResp);
            return result;
        }
        for (CustomerCertDTO customerSysCertDO : customerPagelist) {
            CustomerSysCertVO certVO = new CustomerSysCertVO();
            BeanUtils.copyProperties(customerSysCertDO, certVO);
            if (null != customerSysCertDO.getTempId()) {
                // The template pattern comes from the cache by tempId; rows with no tempId keep
                // whatever copyProperties set.
                CertTempDO certTempDO = certTempCache.getCertTempInfoByTempId(customerSysCertDO.getTempId().intValue());
                certVO.setCertPatterm(certTempDO.getCertPatterm());
            }
            long nowDateMillis = System.currentTimeMillis();
            long time = customerSysCertDO.getFailureTime().getTime();
            // A failure time already in the past shows certStatus 2 in the view only; the stored
            // status is not changed here.
            if (time < nowDateMillis) {
                certVO.setCertStatus(2);
            }

            // outStatus flags certificates still valid but failing within one calendar month from
            // now. One failing in 20 days is flagged; one failing in 40 days, or already expired,
            // is not.
            Calendar ca = Calendar.getInstance();
            long timeInMillis = ca.getTimeInMillis();
            ca.add(Calendar.MONTH, 1);
            if (time > timeInMillis && ca.getTimeInMillis() > time) {
                certVO.setOutStatus(true); // 即将过期
            } else {
                certVO.setOutStatus(false);
            }

            // Times are rendered as yyyy-MM-dd HH:mm:ss in the JVM default time zone, with a new
            // SimpleDateFormat for each value.
            certVO.setEffectiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(customerSysCertDO.getEffectiveTime()));
            certVO.setFailureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(customerSysCertDO.getFailureTime()));
            customerSysVOList.add(certVO);
        }
        customerSysResp.setDatas(customerSysVOList);
        customerSysResp.setPageCount(systemInfoPageList.getPageCount());
        customerSysResp.setRecordCount(systemInfoPageList.getRecordCount());

        result.setInfo(customerSysResp);
        return result;

    }


    /**
     * 查询接入实体模板列表
     *
     * @param pageNo
     * @param name
     * @return
     */

    @Override
    public Result getCustomerTemplateById(Long sysId, String name, Long caId, Integer pageNo, Integer pageSize) {
        // Pages all current templates, optionally filtered by name and CA, and marks those this
        // entity is authorized for. Paging applies to the template list only; the authorized list
        // is loaded whole. DAO failures are rethrown as ServiceException.
        Pager pager = new Pager(pageNo, pageSize);
        List<CustomerTemplateRepVO> customerTemplateRepVOList = null;
        List<CustomerSysTempDO> customerTempInfoById = null;
        PageInfo<CertTempDO> pageInfo = null;
        try {
            //已授权&未授权列表
            pageInfo = certTempCache.getAllNewCertTemplateListPage(pager, name, caId);
            //已授权
            customerTempInfoById = customerTempDao.getCustomerTempInfoById(sysId);
        } catch (DAOException e) {
            throw new ServiceException("查询第三方授权模板信息异常", e);
        }
        customerTemplateRepVOList = convertTempDOToVOList(pageInfo.getList(), customerTempInfoById);
        // Page number, size and record count are copied from the template page, so the counts
        // describe all matching templates, bound or not.
        PageInfo<CustomerTemplateRepVO> pageInfoBak = new PageInfo<>(pageInfo.getPageNumber(), pageInfo.getPageSize(), pageInfo.getRecordCount());
        pageInfoBak.setList(customerTemplateRepVOList);
        return Result.success(pageInfoBak);
    }

    private List<CustomerTemplateRepVO> convertTempDOToVOList(List<CertTempDO> allNewCertTemplateList, List<CustomerSysTempDO> customerTempInfoById) {
        List<CustomerTemplateRepVO> customerTemplateRepVOList = new ArrayList<>();

        // Binding is matched on template number rather than id. The authorized numbers are
        // collected once and each template is looked up in that list with contains.
        List<String> tempCodes = customerTempInfoById.stream().map(item -> item.getTempNo()).collect(Collectors.toList());

        //已授权+未授权
        for (CertTempDO certTempDO : allNewCertTemplateList) {
            CustomerTemplateRepVO customerTemplateRepVO = new CustomerTemplateRepVO();
            //模板ID
            customerTemplateRepVO.setId(certTempDO.getId());
            //模板编号
            customerTemplateRepVO.setCode(certTempDO.getTempNo());
            //模板名称
            customerTemplateRepVO.setName(certTempDO.getTempName());
            //模板状态
            customerTemplateRepVO.setStatus(certTempDO.getTempStatus());
            //模板签发CA
            customerTemplateRepVO.setCaId(certTempDO.getCaId());
            //userCA名称
            customerTemplateRepVO.setUserCA(certTempDO.getUserCa());
            //密钥长度
            customerTemplateRepVO.setKeySize(certTempDO.getPrivateKeyLength());
            //模板证书类型
            customerTemplateRepVO.setCertPatterm(certTempDO.getCertPatterm());
            //模板证书算法
            customerTemplateRepVO.setSignAlg(certTempDO.getSignAlg());
            //标识是否已绑定
            if (tempCodes.contains(certTempDO.getTempNo())) {
                customerTemplateRepVO.setBound(true);
            } else {
                customerTemplateRepVO.setBound(false);
            }
            customerTemplateRepVOList.add(customerTemplateRepVO);
        }
        return customerTemplateRepVOList;
    }

    /**
     * 保存接入实体模板
     *
     * @param customerTemplateSaveVO
     * @return
     */
    @Override
    public Result saveCustomerTemplates(CustomerTemplateSaveVO customerTemplateSaveVO) {

        Result result = new Result();

        // Applies one authorization change for an entity: tempAuthNos lists numbers to authorize
        // and tempCanNos numbers to de-authorize, each joined by '#', so "T1#T2" splits into T1
        // and T2. Authorization numbers are validated first, then de-authorizations are applied,
        // then new rows are saved; a validation failure returns before any write.
        long customSysId = customerTemplateSaveVO.getCustomsysId();
        String templateCanNos = customerTemplateSaveVO.getTempCanNos();
        String templateAuthNos = customerTemplateSaveVO.getTempAuthNos();
        String[] customerTemplateCanNos = null;
        String[] customerTemplateAuthNos = null;

        try {
            // 判断授权的模板是否有效
            if (!StringUtils.isEmpty(templateAuthNos)) {
                customerTemplateAuthNos = templateAuthNos.split("#");
                if (customerTemplateAuthNos.length > 0) {
                    // 查询出所有新生成的证书模板 缓存cache
                    List<CertTempDO> allNewCertTemplateList = certTempCache.getAllNewCertTemplateList();
                    // 遍历passed 模板别名
                    for (String customerTemplateNo : customerTemplateAuthNos) {
                        boolean isCustomerTemplateExist = false; // 一个模板别名
                        // Each number must equal the tempNo of some cached template, or
                        // TEMPLATEID_NOT_EXIST returns with nothing written. When the cached list
                        // is null or empty, no number is checked.
                        if (null != allNewCertTemplateList && !allNewCertTemplateList.isEmpty()) {
                            // 遍历取出的 store 模板别名
                            for (CertTempDO certTempDO : allNewCertTemplateList) {
                                // 相同的模板别名存在
                                if (customerTemplateNo.equals(certTempDO.getTempNo())) {
                                    isCustomerTemplateExist = true;
                                    break;
                                }
                            }
                            // 最后根据标识存在不存在返回
                            if (!isCustomerTemplateExist) {
                                // 标识不存在 返回
                                return Result.failure(ErrorEnum.TEMPLATEID_NOT_EXIST);
                            }
                        }
                    }//end for

                }
            }


            // 解除已有的授权
            if (!StringUtils.isEmpty(templateCanNos)) {
                // split drops trailing empty strings, so "T1#" yields just T1, and a value made
                // only of '#' yields an empty list, in which case nothing is reset.
                customerTemplateCanNos = templateCanNos.split("#");
                // 开始更新数据库 以下先修改使用模板为未授权
                List<String> canNoList = Arrays.asList(customerTemplateCanNos);
                if (canNoList != null && !canNoList.isEmpty()) {
                    // 修改使用模板为未授权
                    customerTempDao.resetCustomerTemplateByTempCode(customSysId, canNoList);
                }
            }
            // 添加新的授权
            if (null != customerTemplateAuthNos && customerTemplateAuthNos.length > 0) {
                // One record object is reused for every number; tempNo and gmtCreate are
                // overwritten before each save, so each save sees the values set just before it.
                CustomerSysTempDO customerSysTempDO = new CustomerSysTempDO();
                customerSysTempDO.setCustomerSysId(customSysId);
                // 把授权的集合 遍历 存入库中
                Arrays.asList(customerTemplateAuthNos).forEach(customerTemplateNo -> {
                    customerSysTempDO.setTempNo(customerTemplateNo);
                    customerSysTempDO.setGmtCreate(new Date(System.currentTimeMillis()));
                    customerTempDao.saveCustomerTemplate(customerSysTempDO);
                });
            }

            // The entity is loaded only to add its system number and the raw tempAuthNos string to
            // the operation log text.
            CustomerSysDO systemInfo = customerDao.getSystemInfo((int) customSysId);
            String customerSysNumber = systemInfo.getCustomerSysNumber();
            result.setLogContent("，系统标识=" + customerSysNumber + "，模板编号tempNos="+templateAuthNos);
        } catch (DAOException e) {
            throw new ServiceException("保存第三方授权模板服务失败，", e);
        }

        return result;
    }


    /**
     * 接入实体证书签发（签名证书与加密证书）
     *
     * @param customerCertIssueApplyVO 接入实体证书签发
     * @return
     */
    @Override
    public Result issCustomerCertByKeyStore(CustomerCertIssueApplyVO customerCertIssueApplyVO) {
        // 1.获取ra服务证书dn
        Result result = new Result();

        // Issues an entity's own sign and encryption certificate pair. Both DNs must resolve
        // first. Two key pairs are then generated locally and the CA issues against their public
        // keys. The encryption certificate is opened from its envelope, both rows are stored with
        // sysCertType 1, and a keystore holding both keys and the CA chain is written. The
        // returned transId is what genCertConfirm later acknowledges.
        String raServiceDnName = raServer.getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        // 2. 获取ca服务器证书dn
        String caServiceDnName = caService.getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }


        int certValidity = customerCertIssueApplyVO.getCertValidity(); // 证书签发的有效期
        String signAlg = customerCertIssueApplyVO.getSignAlg(); // 签名算法
        String tempNo = customerCertIssueApplyVO.getTempNo(); // 模板别名
        String customerCertDN = customerCertIssueApplyVO.getCertDn(); // 待申请证书DN


        String keyAlgName = null; // 密钥算法
        int keyLength = 0;// 密钥长度
        KeyPair signKeyPair = null;
        // The key algorithm follows the signature algorithm, ignoring case: SM3withSM2 gives SM2
        // at 256, SHA256withECDSA gives NISTP256 at 256, and any other value, null included, gives
        // RSA at the requested key length.
        if ("SM3withSM2".equalsIgnoreCase(signAlg)) {
            // 国密

            keyAlgName = "SM2";
            keyLength = 256;
        } else if ("SHA256withECDSA".equalsIgnoreCase(signAlg)) {
            // NIST
            keyAlgName = "NISTP256";
            keyLength = 256;
        } else {
            // RSA
            keyAlgName = "RSA";
            keyLength = customerCertIssueApplyVO.getPrivateKeyLength();
        }
        logger.info("密钥算法：{}, 密钥长度：{}", keyAlgName, keyLength);
        // Here the transaction id is a random UUID, whereas business issuance takes it from
        // RaSdkCache.
        String customerTransId = RandomUtils.getUUID();
        KeyPair encKeyPair;
        try {
            signKeyPair = KeyUtils.genKeyPair(keyAlgName, keyLength);

            // A separate pair serves encryption: its private key later opens the envelope and goes
            // into the keystore. Its public key is sent Base64-encoded, while the sign public key
            // goes as raw bytes.
            encKeyPair = KeyUtils.genKeyPair(keyAlgName, keyLength);
        } catch (Exception e) {
            logger.info("生成用户签名公私钥失败");
            result.setError(ErrorEnum.GEN_USER_CERT_SIGN_KEY_FAIL);
            return result;
        }

        Result issueResult = certLifeCycleManager.issueManageCert(false,
                null,
                // 签名公钥，以及Base64编码的加密公钥
                signKeyPair.getPublic().getEncoded(), Base64.toBase64String(encKeyPair.getPublic().getEncoded()),
                raServiceDnName, caServiceDnName,
                customerTransId,
                tempNo,
                signAlg,
                certValidity,
                customerCertDN);
        // On failure the CA's error bean is passed through unchanged, so the caller sees the CA's
        // own code and message.
        if (!issueResult.isSuccess()) {
            logger.info("签发接入实体证书失败: code:{}, desc:{}", issueResult.getErrorBean().getErrCode(),
                    issueResult.getErrorBean().getErrMsg());
            result.setErrorBean(issueResult.getErrorBean());
            return result;
        }

        // 组装签发的接入实体证书信息
        ManagerCertInfo managerCertInfo = (ManagerCertInfo) issueResult.getInfo();
        // The CA returns the encryption certificate enveloped in encEncCert. It is opened with the
        // encryption private key generated above, and the decrypted text becomes encCert.
        UserCertInfo customerCertInfo = new UserCertInfo();
        customerCertInfo.setSignCert(managerCertInfo.getSignCert());
        try {
            String encCertB64String = CertUtils.getDataFromEnvelopDataByBc(
                    encKeyPair.getPrivate().getEncoded(),
                    managerCertInfo.getEncEncCert().getBytes(), CommonVariable.getKeyAlgName());
            customerCertInfo.setEncCert(encCertB64String);
        } catch (Exception ex) {
            logger.info("解析信封失败", ex);
            result.setError(ErrorEnum.GET_RA_SERVER_ENC_CERT_ERROR);
            return result;
        }

        logger.info("接入实体证书开始入库：{}", customerCertInfo);
        // 接入实体证书信息存入数据库中
        Result certInsertResult = insertCustomerCertInfo(customerCertIssueApplyVO, customerCertInfo, 1);
        // Type 1 marks an entity certificate, as opposed to a business certificate (2); if storing
        // fails, no keystore is written.
        if (!certInsertResult.isSuccess()) {
            logger.info("将用户证书插入数据库失败");
            result.setError(certInsertResult.getError());
            return result;
        }

        // 生成用户证书的keyStore 文件
        PrivateKey encPriKey = encKeyPair.getPrivate();
        try {
            // The chain here is the trusted CA list held in CommonVariable, taken in the order
            // that list holds it.
            List<X509Certificate> trustCaCerts = CommonVariable.getTrustCaCerts();
            int length = trustCaCerts.size();
            X509Certificate[] caCerts = new X509Certificate[length];
            trustCaCerts.toArray(caCerts);
            // 遍历打印caCert的subject 和issuer
            if (logger.isDebugEnabled()) {
                for (int i = 0; i < caCerts.length; i++) {
                    X509Certificate caCert = caCerts[i];
                    logger.debug("caCert.length {}", caCerts.length);
                    logger.debug("caCert issuer{}", CertUtils.getIssuerByX509Cert(caCert));
                    logger.debug("caCert subjcet:{}", CertUtils.getSubjectByX509Cert(caCert));
                }
            }
            // Each chain array is the leaf at index 0 followed by every CA certificate in order,
            // so two CA certificates give three slots: leaf, caCerts[0], caCerts[1].
            X509Certificate[] signCert = new X509Certificate[caCerts.length + 1];
            X509Certificate customerSignCert = CertUtils.getCertFromStr(customerCertInfo.getSignCert());
            signCert[0] = CertUtils.getCertFromStr(customerCertInfo.getSignCert());
            for (int i = 1; i < signCert.length; i++) {
                signCert[i] = caCerts[i - 1];
            }
            // 遍历打印signCert 的 subject 和issuer
            if (logger.isDebugEnabled()) {
                for (int i = 0; i < signCert.length; i++) {
                    X509Certificate x509Certificate = signCert[i];
                    logger.debug("signCert.length {}", signCert.length);
                    logger.debug("signCert issuer{}", CertUtils.getIssuerByX509Cert(x509Certificate));
                    logger.debug("signCert subjcet:{}", CertUtils.getSubjectByX509Cert(x509Certificate));
                }
            }
            X509Certificate[] encCert = null;

            encCert = new X509Certificate[caCerts.length + 1];
            encCert[0] = CertUtils.getCertFromStr(customerCertInfo.getEncCert());
            for (int i = 1; i < encCert.length; i++) {
                encCert[i] = caCerts[i - 1];
            }


            // The keystore call receives both chains, both private keys, the literal format 1, the
            // sign serial in hex and USER_CERT_KEYSTORE_FILE_PATH; business issuance passes the
            // requested certFormat instead of 1.
            KeyStoreUtils.generateDoubleCertByKeyStore(true, signCert, encCert, signKeyPair.getPrivate(),
                    encPriKey, 1,
                    customerSignCert.getSerialNumber().toString(16),
                    PathConstants.USER_CERT_KEYSTORE_FILE_PATH,
                    caCerts);

            // The response gives the transId needed for confirmation, the entity number under the
            // key customerSystemFlag, and the sign serial in hex.
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("transId", customerTransId);
            resultMap.put("customerSystemFlag", customerCertIssueApplyVO.getCustomerSysNumber());
            resultMap.put("certSn", customerSignCert.getSerialNumber().toString(16));

            result.setInfo(resultMap);
            if (null != signCert[0]) {
                result.setLogContent("，签名证书SN=" + signCert[0].getSerialNumber().toString(16).toLowerCase());
            }
        } catch (Exception e) {
            // Any failure from here on returns GEN_USER_CERT_KEY_STORE_FILE_FAIL; the rows stored
            // above remain in place.
            logger.error("生成用户keyStore类型证书失败", e);
            result.setError(ErrorEnum.GEN_USER_CERT_KEY_STORE_FILE_FAIL);
            return result;
        }
        return result;
    }


    @Override
    public Result getSysCertBySysNumber(String sysNumber, String certSn) {
        // Returns the public key of the entity's certificate only when its status is 1. A
        // DataAccessException from the lookup, which the log describes as a result count other
        // than one, becomes GET_CERT_INFO_BY_SYSNUMBER_IS_EMPTY; any other failure becomes
        // GET_CERT_INFO_BY_SYSNUMBER_ERROR.
        Result result = new Result();
        CustomerSysCertDO customerSysCert = null;
        PublicKey publicKey;

        try {
            customerSysCert = customerDao.getSysCertBySysNumber(sysNumber, certSn);
            if (customerSysCert.getCertStatus() != 1) {
                logger.info("系统证书状态不正常");
                result.setError(ErrorEnum.CUSTOMER_SYS_CERT_IS_NOT_NORMAL);
                return result;
            }
            X509Certificate normalCert = CertUtils.getCertFromStr(customerSysCert.getCertInfo());
            publicKey = normalCert.getPublicKey();
        } catch (DataAccessException dataAccessException) {
            logger.info("查询证书信息结果不为1", dataAccessException + "certSn : " + certSn);
            result.setError(ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_IS_EMPTY);
            return result;
        } catch (Exception exception) {
            logger.info("获取证书信息异常", exception);
            result.setError(ErrorEnum.GET_CERT_INFO_BY_SYSNUMBER_ERROR);
            return result;
        }
        result.setInfo(publicKey);

        return result;
    }


    /**
     * 接入实体证书签发确认
     *
     * @param transId       事务ID
     * @param signSn        签名证书序列号
     * @param applyUserType 申请人类型
     */
    @Override
    public Result genCertConfirm(String transId, String signSn, int applyUserType) {

        // Second stage of issuance: sends the CMP confirmation for transId and, only if the CA
        // accepts it, sets the stored certificate with serial signSn to status 1. A CA rejection
        // leaves the row at status 0.
        Result result = new Result();
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        // 调用sdk方法 发送签发确认
        Result certRespResult = certLifeCycleManager.issueCertResp(raServiceDnName, caServiceDnName,
                applyUserType, transId);
        if (!certRespResult.isSuccess()) {
            logger.error("接入实体证书签发，确认失败:{}", JsonUtils.object2Json(certRespResult));
            result.setErrorBean(certRespResult.getErrorBean());
            return result;
        }

        // 签发确认后更新接入实体证书状态

        try {
            // A database failure here is reported as UPDATE_USER_CERT_STATUS_EXCEPTION even though
            // the CA has already accepted the confirmation.
            customerCertDao.updateCustomerCertStatus(1, signSn);

        } catch (Exception exception) {
            logger.error("更新接入实体证书状态异常 ", exception);
            result.setError(ErrorEnum.UPDATE_USER_CERT_STATUS_EXCEPTION);
            return result;
        }

        return result;
    }

    /**
     * 错误确认消息响应
     *
     * @param errorCode 错误码
     * @param errorMsg  错误内容
     */
    @Override
    public Result genErrorMsgContent(String transId, int errorCode, String errorMsg) {

        // Aborts a transaction: drops the entry kept under transId in the shared OperatorCertCache
        // map, then sends a CMP error message with errorCode and errorMsg.
        Result result = new Result();
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        // 回收身份证书临时存储
        Map<String, Object> map = OperatorCertCache.getMap();
        // Removal happens before the send, so the entry is gone even when the error message fails
        // to go out.
        map.remove(transId);

        // 调用sdk方法 发送错误确认消息
        Result errResult = certLifeCycleManager.sendErrorCMPMessage(raServiceDnName, caServiceDnName,
                2, transId, errorCode, errorMsg);
        if (!errResult.isSuccess()) {
            logger.info("错误确认消息出错：" + JsonUtils.object2Json(errResult));
            result.setErrorBean(errResult.getErrorBean());
            return result;
        }
        return result;
    }

    /**
     * 接入实体证书吊销
     *
     * @param signSn       接入实体证书号
     * @param certDn       接入实体证书DN
     * @param revokeType   吊销类型
     * @param revokeReason 吊销原因
     * @return
     */
    @Override
    public Result revokeCustomerCert(String signSn, String certDn,
                                     int revokeType, String revokeReason) {

        // Revokes through the CA first, and only on success marks the stored row status 3 and
        // evicts its cache entry, so a CA refusal changes nothing locally.
        Result result = new Result();
        // 1.获取ra服务证书dn
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        // 2. 获取ca服务器证书dn
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        // 根据模板ID和证书类型选择吊销方式
        CustomerSysCertDO customerCert = customerCertDao.getCustomerCert(signSn);
        // The route depends on tempId and type. With no tempId, sysCertType 2 (external) goes to
        // revokeUserCert and any other type to revokeManageCert. Any tempId goes to
        // revokeUserCert, so a type 1 certificate without a template takes the manage path, while
        // one carrying a template id takes the user path.
        Long tempId = customerCert.getTempId();
        Result revokeResult = null;
        if (null == tempId) {
            if (customerCert.getSysCertType() != null && customerCert.getSysCertType() == 2) {
                // 2.外部 吊销 证书类型 userCa
                revokeResult = certLifeCycleManager.revokeUserCert(null, raServiceDnName, caServiceDnName, signSn,
                        certDn, revokeType, revokeReason);
            } else {
                // 1. 管理ca
                revokeResult = certLifeCycleManager.revokeManageCert(raServiceDnName, caServiceDnName, signSn,
                        certDn, revokeType, revokeReason);
            }

        } else {
            // 通用
            revokeResult = certLifeCycleManager.revokeUserCert(null, raServiceDnName, caServiceDnName, signSn,
                    certDn, revokeType, revokeReason);
        }
        // CA 返回的错误（处理错误消息）
        if (!revokeResult.isSuccess()) {
            logger.info("CA返回撤销证书错误消息:{}", JsonUtils.object2Json(revokeResult));
            result.setErrorBean(revokeResult.getErrorBean());
            return result;
        }
        // 撤销成功把接入实体信息状态更改为撤销
        try {
            customerCertDao.updateCustomerCertStatus(3, signSn);
            // 删除接入实体证书缓存
            customerSysCertCache.delCustomerSysCert(signSn);
        } catch (Exception exception) {
            // A failure in either the status update or the cache eviction is reported as
            // UPDATE_OPERATOR_CERT_STATUS_EXCEPTION after the CA has already revoked.
            logger.error("修改接入实体证书状态异常{}", exception);
            result.setError(ErrorEnum.UPDATE_OPERATOR_CERT_STATUS_EXCEPTION);
            return result;
        }

        return result;
    }

    @Override
    public Result getCertMaxValidity(String tempNo) {
        // The allowed validity in days is the smaller of the template's maximum and the whole days
        // left on the newest CA certificate; a missing template or CA certificate returns an error
        // instead.
        Result result = new Result();
        // 1.查询证书模板信息
        CertTempDO certTempInfoByTempNo = certTempCache.getCertTempInfoByTempNo(tempNo);
        if (certTempInfoByTempNo == null) {
            result.setError(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
            return result;
        }
        // 模板配置的最大有效期
        int tempMaxValidity = certTempInfoByTempNo.getMaxValidity();

        // 2.获取CA 证书信息(最新的)
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        // 获取CA 证书失效时间
        Timestamp failureTime = newCaCertInfo.getFailureTime();

        long failTime = failureTime.getTime();
        long nowTime = System.currentTimeMillis();
        //失效时间 日期
        int caValidity = (int) ((failTime - nowTime) / (1000 * 24 * 60 * 60));
        logger.info("用户模板编号:{},管理CA最大有效期:{},模板最大有效期:{}", tempNo, caValidity, tempMaxValidity);
        int min = Math.min(tempMaxValidity, caValidity); // 返回两个int 值的较小值
        Map<String, Integer> map = new HashMap<>();
        map.put("maxValidity", min);
        result.setInfo(map);
        return result;
    }

    @Override
    public Result getCustomerTemplateSelectList(Long customerId) {

        // Lists the templates authorized for an entity, unpaged, for a selection list; DAO
        // failures are rethrown as ServiceException.
        Result result = new Result();
        try {
            List<CertTempDO> customerTemplateSelectList = customerTempDao.getCustomerTemplateSelectList(customerId);
            result.setInfo(customerTemplateSelectList);
        } catch (DAOException daoException) {
            throw new ServiceException("查询接入实体模板下拉选择列表异常", daoException);
        }
        return result;
    }


    /**
     * 接入实体证书dn 校验
     *
     * @param systemFlag 系统标识
     * @param certDn     待申请证书dn
     */
    @Override
    public Result verifyClientCertDn(String systemFlag, String certDn) {
        // Checks a requested DN in order: it must parse as an RFC 4519 name, pass checkDn, pass
        // the attribute-order check, and match no certificate already stored for this system. The
        // duplicate query is given the raw certDn, not the formatted x500Name string.
        Result result = new Result();
        X500Name x500Name = null;
        try {
            x500Name = DnUtil.getRFC4519X500Name(certDn);
        } catch (Exception exception) {
            logger.info("certDn不正确{}", exception.getMessage());
            result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
            return result;
        }
        String certDnFormat = x500Name.toString();
        logger.info("格式化之后的操作员证书DN：" + certDnFormat);

        Result checkResult = CertDnVerifyUtils.checkDn(x500Name);

        if (!checkResult.isSuccess()) {
            result.setError(checkResult.getError());
            return result;
        }
        checkResult = CertDnVerifyUtils.checkCertDnSort(x500Name);
        if (!checkResult.isSuccess()) {
            logger.info("证书的DN的类型先后顺序有误");
            result.setError(checkResult.getError());
            return result;
        }
        // 1.根据接入实体证书dn + 系统标识 从customer_sys_cert 中查询
        List<CustomerSysCertDO> customerSysCertDOS = customerCertDao.queryClientCertByCertDn(systemFlag, certDn);
        // A single existing row for this system and DN is enough to reject the request.
        if (!CollectionUtils.isEmpty(customerSysCertDOS)) {
            logger.info("有多个的证书的DN信息同【" + certDn + "】一致");
            result.setError(ErrorEnum.CLIENT_CERT_DN_HAVE_SAME_IN_CREATED);
            return result;

        }
        return result;
    }

    /**
     * 接入实体名称校验
     *
     * @param isUpdate   true: 修改  false 注册
     * @param id         接入实体 id
     * @param systemName 接入实体名称
     * @return
     */
    @Override
    public Result verifyCustomerSysName(Boolean isUpdate, Integer id, String systemName) {

        // isUpdate and id go to the count query unchanged; any count of one or more rejects the
        // name with SYS_NAME_HAS_EXISTED.
        Result result = new Result();
        int count = customerDao.getSystemIdentifier(isUpdate, id, systemName);
        if (count >= 1) {
            result.setError(ErrorEnum.SYS_NAME_HAS_EXISTED);
            return result;
        }
        return result;
    }

    @Override
    public Result verifyCustomerSysNumber(String systemNumber) {
        // The same uniqueness test that registerCustomerInfo runs before inserting.
        Result result = new Result();
        int count = customerDao.getSystemIdentifier(systemNumber);
        if (count >= 1) {
            result.setError(ErrorEnum.SYS_ID_HAS_EXISTED);
            return result;
        }
        return result;
    }

    private Result checkCertDnCnValue(String certDn) {
        // Takes the value between a three-character prefix and the RA base DN at the end, and
        // rejects it if it contains '='. For certDn "CN=abc,O=x" and base DN "O=x" (length 3),
        // length 10 passes the guard and substring(3, 10 - 3 - 1) gives "abc". A failed base DN
        // lookup is returned as it is.
        Result result = new Result();
        Result raBaseDNResult = certApplyService.getRaBaseDn();
        if (!raBaseDNResult.isSuccess()) {
            return raBaseDNResult;
        }
        String raBaseDN = (String) raBaseDNResult.getInfo();
        // Requiring a length above three plus the base DN keeps the substring end at or after its
        // start.
        if (certDn.length() <= 3 || certDn.length() <= 3 + raBaseDN.length()) {
            result.setError(ErrorEnum.OPERATOR_CERT_DN_LENGTH_IS_ERROR);
            return result;
        }

        // 取DN中CN的值

        String dnValue = certDn.substring(3, certDn.length() - raBaseDN.length() - 1);

        logger.info("接入实体的DN值为 ========== " + dnValue);
        // CN 的值中都不能含有'='
        if (dnValue.contains("=")) {
            logger.info("接入实体的DN中含有特殊符号");
            result.setError(ErrorEnum.OPERATOR_CERT_DN_VALUE_HAVE_ERROR_SYMBOL);
            return result;
        }
        return result;
    }

    /**
     * Subject DN of the newest RA certificate, or null when loading throws or none exists; callers
     * test for blank and turn that into GET_RA_SERVICE_DN_NAME_ERROR.
     */
    private String getRAServiceDnName() {
        RaCertDO newRaCertInfo = null;
        try {
            newRaCertInfo = raCertDao.getNewRaCertInfo();
        } catch (Exception e) {
            logger.error("获取RA服务器证书异常{}", e);
            return null;
        }
        if (newRaCertInfo == null) {
            return null;
        }
        String certInfo = newRaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String raServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return raServiceDnName;
    }

    /**
     * Subject DN of the newest CA certificate, or null when loading throws or none exists; callers
     * test for blank and turn that into GET_CA_SERVICE_DN_NAME_ERROR.
     */
    private String getCAServiceDnName() {
        CaCertDO newCaCertInfo = null;
        try {
            newCaCertInfo = caCertDao.getNewCaCertInfo();
        } catch (Exception exception) {
            logger.error("获取CA服务器证书异常{}", exception);
            return null;
        }
        if (newCaCertInfo == null) {
            return null;
        }
        String certInfo = newCaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String caServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return caServiceDnName;
    }

    /**
     * 接入实体证书信息插入数据库
     *
     * @param customerCertIssueApplyVO 接入实体签发实体
     * @param customerCertInfo         证书内容
     * @param sysCertType              1：接入实体证书，2：接入实体业务证书
     * @return
     */
    private Result insertCustomerCertInfo(CustomerCertIssueApplyVO customerCertIssueApplyVO,
                                          UserCertInfo customerCertInfo, int sysCertType) {
        // Stores the sign row and, if an encryption certificate is present, the encryption row,
        // both at status 0 and sharing one pairCertIndex. Common fields come from
        // handleCustomerSysCertDO. Serial, DN and dates come from the parsed certificate, and the
        // CA id and key validity from the newest CA certificate. The sign row is written first
        // because the encryption row records its serial and, on failure, deletes it by its
        // returned id.
        Result result = new Result();
        String signCert = customerCertInfo.getSignCert();

        if (StringUtils.isBlank(signCert)) {
            logger.info("CA返回的用户证书信息中，签名证书为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_INFO_IS_EMPTY);
            return result;
        }
        // 签名证书&&加密证书用 customer_sys_cert.pair_cert_index 关联

        long pairCertIndex = System.nanoTime();

        // Both rows of one call share the same System.nanoTime reading as pairCertIndex; it is a
        // clock value, not a database sequence.
        CustomerSysCertDO signCertDO = new CustomerSysCertDO();
        handleCustomerSysCertDO(pairCertIndex, customerCertIssueApplyVO, signCertDO);

        // The sign row's certType records whether a pair exists: 1 with no encryption certificate,
        // 2 with one; the encryption row itself gets 3.
        if (StringUtils.isBlank(customerCertInfo.getEncCert())) {
            // 添加加密证书判断
            signCertDO.setCertType(1);
        } else {
            signCertDO.setCertType(2);
        }

        // 获取CA的证书数据
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();

        if (newCaCertInfo == null) {
            logger.info("获取CA证书信息为空");
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        // The CA lookup comes before certificate parsing, so a missing CA certificate fails the
        // insert even when the returned certificates are valid.
        signCertDO.setCaCertId(newCaCertInfo.getId());

        X509Certificate signCertStr = CertUtils.getCertFromStr(signCert);
        if (signCertStr == null) {
            logger.info("CA返回的用户证书信息中，签名证书错误");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
            return result;
        }
        signCertDO.setCertInfo(signCert);

        // 16进制
        signCertDO.setCertSn(signCertStr.getSerialNumber().toString(16).toLowerCase());

        signCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
        Date startDate = signCertStr.getNotBefore();
        Date endDate = signCertStr.getNotAfter();

        signCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
        signCertDO.setFailureTime(new Timestamp(endDate.getTime()));
        // 证书有效天数
        int certDays = (int) (((endDate.getTime() - startDate.getTime())) / (1000 * 24 * 60 * 60));

        // certValidity counts whole days from notBefore to notAfter, truncated, so a certificate
        // valid for 365 days and 5 hours stores 365.
        signCertDO.setCertValidity(certDays);
        // encKeyValidity is measured instead from this certificate's start to the CA certificate's
        // expiry; a start 30 days before the CA expires gives 30.
        int priKeyDays = (int) (((newCaCertInfo.getFailureTime().getTime() - startDate.getTime())) / (1000 * 24 * 60 * 60));
        signCertDO.setEncKeyValidity(priKeyDays);

        signCertDO.setSysCertType(sysCertType);

        Date date = new Date();
        signCertDO.setGmtCreate(new Timestamp(date.getTime()));
        signCertDO.setGmtUpdate(new Timestamp(date.getTime()));

        // 调用中间层方法入库
        CustomerSysCertDO customerSignCertDO = customerCertDao.insertCustomerCertInfo(signCertDO);

        // 加密证书的数据
        String encCert = customerCertInfo.getEncCert();
        // The object returned by the insert supplies the sign row's serial and id used below.
        if (StringUtils.isNotBlank(encCert)) {
            CustomerSysCertDO encCertDO = new CustomerSysCertDO();
            handleCustomerSysCertDO(pairCertIndex, customerCertIssueApplyVO, encCertDO);
            encCertDO.setCertType(3);
            // 设置证书在申请中
            encCertDO.setCertStatus(0);
            // The encryption row takes its dates and validities from the sign certificate rather
            // than from its own notBefore and notAfter.
            encCertDO.setCaCertId(newCaCertInfo.getId());

            encCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
            encCertDO.setFailureTime(new Timestamp(endDate.getTime()));

            encCertDO.setCertValidity(certDays);
            encCertDO.setEncKeyValidity(priKeyDays);

            X509Certificate encCertStr = CertUtils.getCertFromStr(encCert);
            if (encCertStr == null) {
                logger.info("CA返回的用户证书信息中，加密证书错误");
                result.setError(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);
                return result;
            }

            encCertDO.setCertInfo(encCert);
            encCertDO.setGmtCreate(new Timestamp(date.getTime()));
            encCertDO.setGmtUpdate(new Timestamp(date.getTime()));
            encCertDO.setCertDn(CertUtils.getSubjectByX509Cert(encCertStr));
            // 16 进制
            encCertDO.setCertSn(encCertStr.getSerialNumber().toString(16).toLowerCase());

            // signCertSn links the encryption row to its sign row, in addition to the shared
            // pairCertIndex.
            encCertDO.setSignCertSn(customerSignCertDO.getCertSn());
            encCertDO.setSysCertType(sysCertType);
            // If the encryption row cannot be inserted, the signing row just written is deleted,
            // so no half of a pair stays in the table, and the result carries an error.
            try {
                customerCertDao.insertCustomerCertInfo(encCertDO);
            } catch (Exception e) {
                logger.info("插入接入实体证书信息异常", e);
                customerCertDao.deleteCustomerCert(customerSignCertDO.getId());
                result.setError(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);
                return result;
            }
        }


        // Success carries no info; both callers read only isSuccess and the error.
        return result;
    }

    /**
     * Copies the request fields common to both rows of a pair and sets status 0, the pending state
     * that genCertConfirm later changes to 1 for the sign serial.
     */
    private void handleCustomerSysCertDO(long pairCertIndex, CustomerCertIssueApplyVO customerCertIssueApplyVO,
                                         CustomerSysCertDO customerSysCertDO) {
        customerSysCertDO.setPairCertIndex(pairCertIndex);
        customerSysCertDO.setCertStatus(0);
        customerSysCertDO.setCustomerSysId(customerCertIssueApplyVO.getCustomerSysId());
        customerSysCertDO.setCustomerSysNumber(customerCertIssueApplyVO.getCustomerSysNumber());
        customerSysCertDO.setTempId(customerCertIssueApplyVO.getTempId());
        customerSysCertDO.setTempNo(customerCertIssueApplyVO.getTempNo());
        customerSysCertDO.setSignAlg(customerCertIssueApplyVO.getSignAlg());
        customerSysCertDO.setPrivateKeyLength(customerCertIssueApplyVO.getPrivateKeyLength());

    }

    @Override
    public Result getCustomerSysInfo(String systemNumber) {
        // Looks an entity up by system number; a missing entity is logged and returned as
        // NOT_FOUND_SYS_INFO.
        CustomerSysDO customerSys = customerDao.findBySysNum(systemNumber);

        if (null != customerSys) {
            return Result.success(customerSys);
        } else {
            logger.error("根据系统标识查询实体信息出错");
            return Result.failure(ErrorEnum.NOT_FOUND_SYS_INFO);
        }
    }

    /**
     * An entity may always act on itself. Otherwise the scope list cached for childSysNum must
     * contain parentSysNum, or PERMISSION_DENIED is returned; on success, info holds childSysNum.
     */
    @Override
    public Result permissionAuthentication(String childSysNum, String parentSysNum) {
        // 自己权限校验
        if (!parentSysNum.equals(childSysNum)) {
            // 查询父实体的子实体
            List<String> parentIds = customerSysCache.getSysScope(childSysNum);
            // 判断是否有权限
            if (!parentIds.contains(parentSysNum)) {
                // 无权限操作
                return Result.failure(ErrorEnum.PERMISSION_DENIED);
            }
        }

        return Result.success(childSysNum);
    }


    /**
     * 接入实体业务证书签发
     *
     * @param customerBusinessCertApplyVO 接入实体业务证书签发
     * @return
     */
    @Override
    public Result issCustomerBusinessCertByKeyStore(CustomerBusinessCertApplyVO customerBusinessCertApplyVO) {
        // 1.获取ra服务证书dn
        Result result = new Result();

        // Issues a business certificate for an entity. Unlike entity issuance, the key algorithm
        // and length come from the template and only a sign key pair is made here. The transaction
        // id comes from RaSdkCache, any encryption private key comes back from the CA, and the
        // chain comes from the bundle in the response. Rows are stored with sysCertType 2 before
        // the keystore is written.
        String raServiceDnName = raServer.getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        // 2. 获取ca服务器证书dn
        String caServiceDnName = caService.getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }


        int certValidity = customerBusinessCertApplyVO.getCertValidity(); // 证书签发的有效期
        String signAlg = customerBusinessCertApplyVO.getSignAlg(); // 签名算法
        String tempNo = customerBusinessCertApplyVO.getTempNo(); // 模板别名
        // An unknown template number fails before any key generation or CA call.
        CertTempDO certTempDo = certTempCache.getCertTempInfoByTempNo(tempNo);
        if (certTempDo == null) {
            return Result.failure(ErrorEnum.GET_CERT_TEMP_INFO_IS_EMPTY);
        }

        // 密钥算法
        String keyAlgName = certTempDo.getPublicKeyAlg();
        // 密钥长度
        int keyLength = certTempDo.getPrivateKeyLength();

        logger.info("密钥算法：" + keyAlgName + " 密钥长度：" + keyLength);
        String tempParas = customerBusinessCertApplyVO.getTempParas();

        String userCertDN = customerBusinessCertApplyVO.getCertDn();
        KeyPair signKeyPair;
        try {
            signKeyPair = KeyUtils.genKeyPair(keyAlgName, keyLength);
        } catch (Exception e) {
            logger.info("生成用户签名公私钥失败");
            result.setError(ErrorEnum.GEN_USER_CERT_SIGN_KEY_FAIL);
            return result;
        }
        // 生成 事务id
        String raTransId = raSdkCache.getIncCaCmpTransId();

        String systemFlag = customerBusinessCertApplyVO.getCustomerSysNumber();
        // tempParas passes the caller's template parameters through, and systemFlag, the entity
        // number, is the last argument.
        Result issueResult = certLifeCycleManager.issueBusinessCert(
                null,
                null,
                signKeyPair.getPublic().getEncoded(),
                raServiceDnName,
                caServiceDnName,
                raTransId,
                tempNo,
                tempParas,
                signAlg,
                certValidity,
                userCertDN,
                null,
                systemFlag);
        if (!issueResult.isSuccess()) {
            logger.info("签发接入实体证书失败: code:{}, desc:{}", issueResult.getErrorBean().getErrCode(),
                    issueResult.getErrorBean().getErrMsg());
            result.setErrorBean(issueResult.getErrorBean());
            return result;
        }
        // 组装签发的接入实体证书信息
        UserCertInfo sysBusinessCertInfo = (UserCertInfo) issueResult.getInfo();

        // Both returned certificates are checked before anything is stored, so a blank or
        // unparsable response writes no rows; an empty encCert means a sign-only certificate.
        String signCertStr = sysBusinessCertInfo.getSignCert();

        if (StringUtils.isBlank(signCertStr)) {
            logger.info("CA返回的用户证书信息中，签名证书为空");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_INFO_IS_EMPTY);
            return result;
        }
        X509Certificate signCertificate = CertUtils.getCertFromStr(signCertStr);
        if (signCertificate == null) {
            logger.info("CA返回的用户证书信息中，签名证书错误");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
            return result;
        }
        X509Certificate encCertificate = null;

        String encCertStr = sysBusinessCertInfo.getEncCert();
        if (StringUtils.isNotEmpty(encCertStr)) {
            encCertificate = CertUtils.getCertFromStr(encCertStr);
            if (encCertificate == null) {
                logger.info("CA返回的用户证书信息中，加密证书错误");
                result.setError(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);
                return result;
            }
        }

        // The business request is copied into an issue VO so that insertCustomerCertInfo can read
        // its same-named fields, such as entity id, number, template, algorithm and key length.
        CustomerCertIssueApplyVO customerCertIssueApplyVO = new CustomerCertIssueApplyVO();
        BeanUtils.copyProperties(customerBusinessCertApplyVO, customerCertIssueApplyVO);
        logger.info("接入实体证书开始入库：{}", sysBusinessCertInfo);
        // 接入实体证书信息存入数据库中
        Result certInsertResult = insertCustomerCertInfo(customerCertIssueApplyVO, sysBusinessCertInfo, 2);
        if (!certInsertResult.isSuccess()) {
            logger.info("将接入实体的业务证书插入数据库失败");
            result.setError(certInsertResult.getError());
            return result;
        }

        try {
            String extraCertsP7b = sysBusinessCertInfo.getExtraCertsP7b();
            // The chain comes from the P7B bundle returned with the certificate and is put in
            // order by sortCerts before it follows the leaf in each chain array.
            List<X509Certificate> trustCaCerts = Pkcs7Utils.resolveCertChain(extraCertsP7b);
            // 把证书按照一定的顺序保存
            trustCaCerts = CertUtils.sortCerts(trustCaCerts);
            int length = trustCaCerts.size();
            X509Certificate[] caCerts = new X509Certificate[length];
            trustCaCerts.toArray(caCerts);
            // 遍历打印caCert的subject 和issuer
            if (logger.isDebugEnabled()) {
                for (int i = 0; i < caCerts.length; i++) {
                    X509Certificate caCert = caCerts[i];
                    logger.debug("caCert.length {}", caCerts.length);
                    logger.debug("caCert issuer{}", CertUtils.getIssuerByX509Cert(caCert));
                    logger.debug("caCert subjcet:{}", CertUtils.getSubjectByX509Cert(caCert));
                }

            }
            X509Certificate[] signCert = new X509Certificate[caCerts.length + 1];
            X509Certificate customerSignCert = CertUtils.getCertFromStr(signCertStr);
            signCert[0] = customerSignCert;
            for (int i = 1; i < signCert.length; i++) {
                signCert[i] = caCerts[i - 1];
            }
            // 遍历打印signCert 的 subject 和issuer
            if (logger.isDebugEnabled()) {
                for (int i = 0; i < signCert.length; i++) {
                    X509Certificate x509Certificate = signCert[i];
                    logger.debug("signCert.length {}", signCert.length);
                    logger.debug("signCert issuer{}", CertUtils.getIssuerByX509Cert(x509Certificate));
                    logger.debug("signCert subjcet:{}", CertUtils.getSubjectByX509Cert(x509Certificate));
                }
            }
            PrivateKey encPriKey = null;
            X509Certificate[] encCert = null;

            // Without an encryption certificate, encCert and encPriKey are passed to the keystore
            // call as null.
            if (encCertificate != null) {
                encCert = new X509Certificate[caCerts.length + 1];
                encCert[0] = encCertificate;
                for (int i = 1; i < encCert.length; i++) {
                    encCert[i] = caCerts[i - 1];
                }
                // The CA-returned encryption private key is converted by CertApplyService using
                // the sign key pair and the template's key algorithm.
                encPriKey = certApplyService.convertToEncPriKey(signKeyPair, sysBusinessCertInfo.getEncPriKey(),
                        keyAlgName);
            }

            KeyStoreUtils.generateDoubleCertByKeyStore(true, signCert, encCert, signKeyPair.getPrivate(),
                    encPriKey, customerBusinessCertApplyVO.getCertFormat(),
                    customerSignCert.getSerialNumber().toString(16),
                    PathConstants.USER_CERT_KEYSTORE_FILE_PATH,
                    caCerts);

            // Here the entity number goes under the key customerSysNumber, not customerSystemFlag
            // as in entity issuance.
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("transId", raTransId);
            resultMap.put("customerSysNumber", customerBusinessCertApplyVO.getCustomerSysNumber());
            resultMap.put("certSn", customerSignCert.getSerialNumber().toString(16));

            result.setInfo(resultMap);
            if (null != signCert[0]) {
                result.setLogContent("，签名证书SN=" + signCert[0].getSerialNumber().toString(16).toLowerCase());
            }
        } catch (Exception e) {

            // Only e.toString() is logged, so the stack trace is not recorded.
            logger.error("生成接入实体业务证书keyStore类型证书失败{}", e.toString());
            result.setError(ErrorEnum.GEN_USER_CERT_KEY_STORE_FILE_FAIL);
            return result;
        }
        return result;
    }

    @Override
    public Result getClientUserCa(String id) {
        // Parses the id as a long, so a non-numeric id throws NumberFormatException. Each template
        // bound to the entity maps to its user CA id, type, name, algorithm and base DN; no
        // templates returns success with no info rather than an empty list.
        long customerSysId = Long.parseLong(id);
        List<CertTempDO> list = certTempDao.getCertTempByCustomerSysId(customerSysId);
        if (list == null || list.size() == 0) {
            return Result.success();
        }
        List<CustomerUserCaResp> resultList = new ArrayList<>();
        for (CertTempDO certTempDO : list) {
            CustomerUserCaResp bean = new CustomerUserCaResp();
            bean.setUserCaId(certTempDO.getCaId());
            bean.setCaType(certTempDO.getTempType());
            bean.setUserCaName(certTempDO.getUserCa());
            bean.setSignAlg(certTempDO.getSignAlg());
            bean.setSubjectDn(certTempDO.getBaseDn());
            resultList.add(bean);
        }
        return Result.success(resultList);
    }

    /**
     * Builds the view of an entity. issuableNum is set only when certCount is not null: it is the
     * cached issuable count minus the cached issued count, with an issued value of -1 taken as 0
     * and a negative difference clamped to 0, so 10 and 3 give 7, and 10 and 12 give 0. Scope
     * names are added only when isGetSysScope is true.
     */
    private CustomerSysVO convert(CustomerSysDO customerSysDO, boolean isGetSysScope) {
        CustomerSysVO sysVO = new CustomerSysVO();
        BeanUtils.copyProperties(customerSysDO, sysVO);
        Date gmtCreate = customerSysDO.getGmtCreate();
        sysVO.setId((int) customerSysDO.getId());
        sysVO.setGmtCreate(DateUtils.dateToString(gmtCreate, "yyyy-MM-dd HH:mm:ss"));
        sysVO.setMaxCertCount(customerSysDO.getCertCount());
        // 设置剩余可签发证书数量
        if (customerSysDO.getCertCount() != null) {
            // 获取已签发数量
            int sysIssuedNum = customerSysCache.getSysIssuedNum(customerSysDO.getCustomerSysNumber());
            if (sysIssuedNum == -1) {
                sysIssuedNum = 0;
            }
            // 获取可签发数量
            int canIssuedNum = customerSysCache.getSysCanIssuedCertNum(customerSysDO.getCustomerSysNumber());
            int issuableNum = canIssuedNum - sysIssuedNum;
            if (issuableNum < 0) {
                issuableNum = 0;
            }
            sysVO.setIssuableNum(issuableNum);
        }

        if (isGetSysScope) {
            List<String> sysScope = customerSysCache.getSysNameScope(customerSysDO.getCustomerSysNumber());
            sysVO.setInSysScope(sysScope);
        }
        return sysVO;
    }

}
