/*
 * Manages registration-authority (RA) records and their bindings to user certificate templates, on
 * top of the RA DAO and the shared CA info cache. Save and update each validate a comma-separated
 * IPv4 list and the RA base DN (parse, length, symbols, attribute order, then uniqueness) before
 * normalizing the DN and writing. Reads copy DAO entities into response beans. Template binding
 * replaces all of an RA's bindings, but only after every sent id is checked and every stopped
 * template already bound is still present. Failures are returned as Result values, while DAO
 * errors are rethrown as ServiceException.
 */
package com.ralvalor.pki.ca.certmanager.service.ra;

import com.ralvalor.pki.ca.certmanager.dao.models.TemplateDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRA;
import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRATemplate;
import com.ralvalor.pki.ca.certmanager.dao.ra.RAlistQueryResult;
import com.ralvalor.pki.ca.certmanager.dao.ra.RAmanagerDao;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAListsReqBean;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RATemplateRep;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RATemplateSaveReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoListsRep;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoSaveReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoShowRep;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoUpdateReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.UniqueReq;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.verify.ParmsCommonVerifyUtil;
import com.ralvalor.pki.ca.core.util.verify.VerifyCertDnUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.bouncycastle.asn1.x500.X500Name;
import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class RAmanagerServiceImpl implements IRAmanagerService{
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private RAmanagerDao raManagerDao;
    @Autowired
    private CaDao caDao;
    /**
     * Kept as a string and parsed with Integer.parseInt on every base DN check, so a non-numeric
     * property value fails there rather than at startup.
     */
    @Value("${dn.length}")
    private String DNLength;
    /**
     * Only this formatter's pattern is read; getRAinfo builds a fresh formatter from it on each
     * call, so this shared instance is never used to format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Returns a PageInfo whose page number, size and record count come from the pager returned by
     * the DAO, not from the request, so the DAO's view of the page wins.
     */
    @Override
    public Result getRAlistsByName(RAListsReqBean reqBean) {
        // 分页
        Pager pager = new Pager(reqBean.getPageNo(),reqBean.getPageSize());
        RAlistQueryResult ralistQueryResult = null;
        try {
            ralistQueryResult = raManagerDao.getRAlistsByName(reqBean.getName(),pager);
        } catch (DAOException e) {
            logger.error("查询RA列表异常，");
            throw new ServiceException("查询RA列表服务费异常,",e);
        }
        // 组装为分页记录
        List<TRA> rAlists = ralistQueryResult.getRAlists();
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNo(ralistQueryResult.getPager().getPageNumber());
        pageInfo.setPageSize(ralistQueryResult.getPager().getPageSize());
        pageInfo.setRecordCount(ralistQueryResult.getPager().getRecordCount());
        Collection<Object> datalist = new ArrayList<>();
        // Each entity is copied by matching property names into a list bean, so only fields
        // present on RAinfoListsRep reach the client.
        for(TRA rainfo:rAlists){
            RAinfoListsRep rainfoRep = new RAinfoListsRep();
            BeanUtils.copyProperties(rainfo,rainfoRep);
            datalist.add(rainfoRep);
        }
        pageInfo.setDatas(datalist);
        return Result.success(pageInfo);
    }

    /**
     * Looks up the admin CA in the in-memory CA_INFO map; a missing entry and a null or empty base
     * DN both yield BASEDN_NOT_EXIST, and success wraps the DN in a map under the key "baseDn".
     */
    @Override
    public Result getCAbaseDN() {
        // 根据业务CA编号查询CA信息
        CaInfoVO caInfo = null;
        try {
            caInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        } catch (Exception e) {
            throw new ServiceException("查询CA的BaseDn异常,",e);
        }
        String baseDnStr = null;
        if (caInfo != null){
            baseDnStr = caInfo.getBaseDn();
        }
        Map<String,String> baseDnMap = new HashMap<>();
        if (!StringUtils.isEmpty(baseDnStr)) {
            baseDnMap.put("baseDn",baseDnStr);
            return Result.success(baseDnMap);
        }
        return Result.failure(ErrorEnum.BASEDN_NOT_EXIST);
    }

    /**
     * Validates in a fixed order (IP string, DN format, DN uniqueness) and returns at the first
     * failure, so nothing is written unless all pass.
     */
    @Override
    public Result saveRAinfo(RAinfoSaveReq raInfo) {
        String multiIpString = raInfo.getIp();
        // The whole comma-separated string must be non-empty and at most 79 characters before any
        // single address is checked.
        if(null == multiIpString || "".equals(multiIpString) || multiIpString.length()>79){
            logger.error("IP地址异常！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        // Each comma-separated piece must pass the IPv4 check; one bad piece rejects the whole
        // request.
        String[] ipArray = multiIpString.split(",");
        for(int i=0;i<ipArray.length;i++){
            boolean isIpv4 = ParmsCommonVerifyUtil.isIpv4(ipArray[i]);
            if (!isIpv4) {
                logger.error("IP地址格式错误！");
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }
        //校验ra基DN
        String raBaseDn = raInfo.getRaBaseDn();
        // A null id means no existing record is excluded from the uniqueness query, which is what
        // a new RA needs.
        Result result = verifyRaBaseDn(raBaseDn, null);
        if(! result.isSuccess()){
            logger.error("BaseDn格式错误！");
            // 直接返回
            return result;
        }
        // A format-valid DN always comes back as success carrying a UniqueReq, so uniqueness has
        // to be read from that bean here.
        UniqueReq uniqueReq = (UniqueReq)result.getInfo();
        if(!uniqueReq.isUnique()){
            logger.error("BaseDn唯一性错误！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        try {
            // 存库前转换为规则字符串
            raInfo.setRaBaseDn(DnUtil.getRFC4519X500Name(raBaseDn).toString());
            TRA ra = new TRA();
            // The creation time is set before copying request properties onto the entity.
            ra.setGmt_create(new Date(System.currentTimeMillis()));
            BeanUtils.copyProperties(raInfo,ra);
            raManagerDao.saveRA(ra);
        }catch (Exception e) {
            logger.error("保存RA实体信息失败,");
            throw new ServiceException("保存RA实体信息服务失败,", e);
        }
        return Result.success();
    }

    /**
     * Rebuilds the RA's own DN by cutting the admin CA base DN and one separator off the end of
     * the stored base DN; a missing record gives RA_INFO_NOT_EXIST.
     */
    @Override
    public Result getRAinfo(long id) {
        // 查询RA信息
        TRA ra = null;
        try {
            ra = raManagerDao.getRA(id);
        } catch (DAOException e) {
            logger.error("查询RA详情失败");
            throw new ServiceException("查询RA详情服务失败,",e);
        }
        RAinfoShowRep rainfoShowRep = null;
        if (ra != null) {
            rainfoShowRep = new RAinfoShowRep();
            BeanUtils.copyProperties(ra, rainfoShowRep);
            CaInfoVO caInfo = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            // 根据RA基DN和CA的基DN,截取RA实体DN
            String raDn = ra.getRaBaseDn().substring(0,ra.getRaBaseDn().length()-caInfo.getBaseDn().length()-1);
            rainfoShowRep.setRaDn(raDn);
            // A new formatter per call from the field's pattern, since SimpleDateFormat instances
            // are not thread-safe and this singleton's field would otherwise be shared across
            // requests.
            rainfoShowRep.setCreateTime(new SimpleDateFormat(sdf.toPattern()).format(ra.getGmt_create()));
            return Result.success(rainfoShowRep);
        }
        return Result.failure(ErrorEnum.RA_INFO_NOT_EXIST);
    }

    /**
     * Same validation chain as saveRAinfo, except the uniqueness query is given this RA's id, then
     * the normalized DN and modified time are written.
     */
    @Override
    public Result updateRAinfo(RAinfoUpdateReq rainfoUpdateReq) {
        String multiIpString = rainfoUpdateReq.getIp();
        if(null == multiIpString || "".equals(multiIpString) || multiIpString.length()>79){
            logger.error("IP地址异常！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        String[] ipArray = multiIpString.split(",");
        for(int i=0;i<ipArray.length;i++){
            boolean isIpv4 = ParmsCommonVerifyUtil.isIpv4(ipArray[i]);
            if (!isIpv4) {
                logger.error("IP地址格式错误！");
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
        }
        //校验ra基DN
        String raBaseDn = rainfoUpdateReq.getRaBaseDn();
        // The long id is narrowed to int to match the verifier's Integer parameter.
        Result result = verifyRaBaseDn(raBaseDn, (int) rainfoUpdateReq.getId());
        if(! result.isSuccess()){
            logger.error("BaseDn格式错误！");
            // 直接返回
            return result;
        }
        UniqueReq uniqueReq = (UniqueReq)result.getInfo();
        if(!uniqueReq.isUnique()){
            logger.error("BaseDn唯一性错误！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        try {
            TRA ra = new TRA();
            // 存库前转换为规则字符串
            rainfoUpdateReq.setRaBaseDn(DnUtil.getRFC4519X500Name(raBaseDn).toString());
            // Only the modified time is set here; the creation time is left to whatever the DAO
            // update keeps.
            ra.setGmt_modified(new Date(System.currentTimeMillis()));
            BeanUtils.copyProperties(rainfoUpdateReq,ra);
            raManagerDao.updateRA(ra);
        }catch (Exception e) {
            logger.error("更新RA实体信息服务失败");
            throw new ServiceException("更新RA实体信息服务失败,", e);
        }
        return Result.success();
    }

    /**
     * Lists every user template for the RA screen, marking those bound to this RA; templates with
     * status 3 are left out unless this RA is bound to them.
     */
    @Override
    public Result getRATemplateById(long id) {
        // 用于返回列表
        List<RATemplateRep> RATemplateRepList = new ArrayList<>();

        List<TemplateDO> templates = null;
        List<TRATemplate> raTemplates = null;
        try {
            // 查询所有用户模板,用于封装返回列表
            templates = raManagerDao.getUserTemplates(TemplateTypeEnum.USER.getValue());
            // 查询指定RA的所有模板,用于判断RA是否标绑定某个模板
            raTemplates = raManagerDao.getRATemplateById(id);
        } catch (DAOException e) {
            logger.error("查询模板信息异常");
            throw new ServiceException("查询模板信息异常,",e);
        }
        // With no user templates, an empty list is returned as success rather than a failure.
        if(templates == null || templates.isEmpty()){
            return Result.success(RATemplateRepList);
        }

        for(TemplateDO template: templates){
            RATemplateRep templateRep = new RATemplateRep();
            // 将模板信息封装进去
            BeanUtils.copyProperties(template, templateRep);
            int status = template.getStatus();
            // 模板状态不为删除时，默认为可读写，所有此字段默认为true
            boolean isNotCancel = true;
            if( status == 3){
                // 是否删除，true为未删除，false为删除
                isNotCancel = false;
            }
            // With no bindings for this RA, only templates not in status 3 are listed, none marked
            // bound.
            if(raTemplates == null || raTemplates.isEmpty()){
                if( isNotCancel ){
                    RATemplateRepList.add(templateRep);
                }
                continue;
            }
            // 判断RA所绑定的模板
            for(TRATemplate raTemplate: raTemplates){
                // 如果列表的templateId和当前模板id相等
                if(raTemplate.getTemplateId() == template.getId()){
                    // 用于列表标识此RA绑定此模板
                    templateRep.setBound(true);
                    // 已绑定的模板即使STATUS=3也返回
                    isNotCancel = true;
                }
            }
            // STATUS不为3或已绑定时，加入列表
            if( isNotCancel ){
                RATemplateRepList.add(templateRep);
            }
        }
        return Result.success(RATemplateRepList);
    }

    /**
     * Template ids arrive as one "#"-separated string. Order matters: validate each sent id, check
     * that stopped bound templates are kept, then clear all bindings and insert the sent ones. A
     * rejected request therefore leaves existing bindings untouched.
     */
    @Override
    public Result saveRATemplates(RATemplateSaveReq raTemplateSaveReq) {
        long raId = raTemplateSaveReq.getId();
        String templateIds = raTemplateSaveReq.getTemplateIds();
        String[] raTemplateIds = null;
        // 传入模板id的字符串形式,用于判断停用模板是否仍在传入列表中
        String raTemplateStr = "";
        try {
            // 此分支为不为空，解封装参数
            if(!StringUtils.isEmpty(templateIds)){
                raTemplateIds = templateIds.split("#");
                // A string made only of "#" separators splits to a zero-length array, which skips
                // validation but is not null.
                if(raTemplateIds.length > 0 ){
                    raTemplateStr = Arrays.toString(raTemplateIds);
                    List<TemplateDO> templates = raManagerDao.getUserTemplates(TemplateTypeEnum.USER.getValue());
                    for(String raTemplateId: raTemplateIds ){
                        boolean isRaTemplateExist = false;
                        // A non-numeric id throws NumberFormatException, which the DAOException
                        // handler below does not catch.
                        long templateId = Long.parseLong(raTemplateId);
                        for(TemplateDO template: templates){
                            if(templateId == template.getId()){
                                isRaTemplateExist = true;
                                break;
                            }
                        }
                        // Every sent id must match a current user template by id, otherwise the
                        // whole request fails with TEMPLATEID_NOT_EXIST.
                        if(!isRaTemplateExist){
                            return Result.failure(ErrorEnum.TEMPLATEID_NOT_EXIST);
                        }
                    }
                }
            }
            // 该RA已绑定的停用模板必须仍在传入列表中，停用模板不能被取消
            List<Long> raTemplateStopIds = raManagerDao.getRATemplateByStatus(raId,3);
            for(Long raTemplateStopId: raTemplateStopIds ){
                // Each sent id is compared numerically with the stopped template id. When no
                // template ids were sent, any stopped template already bound to this RA makes the
                // request fail.
                boolean ishasTemplateStop = false;
                if (raTemplateIds != null) {
                    for (String sentId : raTemplateIds) {
                        if (Long.parseLong(sentId) == raTemplateStopId) {
                            ishasTemplateStop = true;
                            break;
                        }
                    }
                }
                if(!ishasTemplateStop){
                    // Example: RA bound to stopped template 7 and the request sends "3#5" gives
                    // TEMPLATE_STOPED_CANNOT_CANCEL; sending "3#5#7" passes.
                    return Result.failure(ErrorEnum.TEMPLATE_STOPED_CANNOT_CANCEL);
                }
            }
            // 重置该ra的所有模板绑定记录
            raManagerDao.resetRATemplate(raId);

            if(null != raTemplateIds && raTemplateIds.length > 0 ){
                // One entity is reused for all inserts, with its template id, status 1 and
                // creation time overwritten before each save.
                TRATemplate raTemplate = new TRATemplate();
                raTemplate.setRaId(raId);
                // 将传入的templateId存入数据库
                Arrays.asList(raTemplateIds).forEach(tempId->{
                    raTemplate.setTemplateId(Long.parseLong(tempId));
                    raTemplate.setStatus(1);
                    raTemplate.setGmt_create(new Date(System.currentTimeMillis()));
                    raManagerDao.saveRATemplate(raTemplate);
                });
            }
        } catch (DAOException e) {
            logger.error("保存RA授权模板服务失败，");

            throw new ServiceException("保存RA授权模板服务失败，",e);
        }
        return Result.success();
    }


    /**
     * 校验ra基DN格式是否正确
     */
    @Override
    public Result verifyRaBaseDn(String raBaseDn) {
        X500Name x500Name = null;
        Result checkResult = null;
        try {
            // The parsed name is kept because the order check needs it; a parse failure returns
            // DN_FORMAT_FAIL without running the other checks.
            x500Name = DnUtil.getRFC4519X500Name(raBaseDn);
        } catch (Exception e) {
            logger.error("raBaseDn格式不正确", e);
            // 格式不正确直接退出
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }
        //校验证书RA的基DN长度
        try{
            // A NamingException from the length check is mapped to DN_FORMAT_FAIL as well.
            checkResult = VerifyCertDnUtil.checkDn(raBaseDn, Integer.parseInt(DNLength));
        }catch(NamingException e){
            logger.error(e.getMessage(), e);
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }
        if(!checkResult.isSuccess()){
            return checkResult;
        }

        //校验证书RA的基DN中是否含有特殊字符，
        checkResult = VerifyCertDnUtil.checkCertDnSymbol(raBaseDn);
        if(!checkResult.isSuccess()){
            logger.error("证书的DN的特殊符号校验有误【{}】",raBaseDn);
            return checkResult;
        }

        //校验证书RA的DN的先后顺序
        checkResult = VerifyCertDnUtil.checkCertDnSort(x500Name);
        if(!checkResult.isSuccess()){
            logger.error("证书的DN的类型先后顺序有误【{}】",raBaseDn);
            // 类型先后错误
            return checkResult;
        }
        return Result.success();
    }

    /**
     * 校验ra基DN格式和唯一性
     */
    @Override
    public Result verifyRaBaseDn(String raBaseDn, Integer id) {
        Result result = verifyRaBaseDn(raBaseDn);
        if(!result.isSuccess()){
            return result;
        }
        try {
            // 校验唯一性，size为0时无重复
            int size = raManagerDao.getRaBaseDnUnique(raBaseDn, id);
            UniqueReq uniqueReq = new UniqueReq();
            if (size == 0 ){
                uniqueReq.setUnique(true);
            }
            return Result.success(uniqueReq);
        } catch (DAOException e) {
            logger.error("校验raBaseDn格式和唯一性失败",e);
            throw new ServiceException("校验raBaseDn格式和唯一性失败,",e);
        }
    }

    /**
     * 校验RA实体名称
     * @param raName:RA实体名称
     * @param id:id为RA编号,当为新增接口时,id为null
     */
    @Override
    public Result verifyRaName(String raName , Integer id) {
        try {
            int size = raManagerDao.getRaNameUnique(raName, id);
            UniqueReq uniqueReq = new UniqueReq();
            if (size == 0 ){
                uniqueReq.setUnique(true);
            }
            return Result.success(uniqueReq);
        } catch (DAOException e) {
            logger.error("校验raName唯一性失败");
            throw new ServiceException("校验raName唯一性失败,", e);
        }
    }

    /**
     * 校验RA关联的IP地址
     * @param raIp:待校验的IP地址
     * @param id:id为RA编号,当为新增接口时,id为null
     */
    @Override
    public Result verifyRaIp(String raIp,Integer id) {
        boolean isIpv4 = ParmsCommonVerifyUtil.isIpv4(raIp);
        if (!isIpv4) {
            logger.error("IP地址格式错误！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        try {
            // Flattens every RA's stored IP string into single addresses, so a match inside a
            // comma-separated value counts as taken.
            List<String> ipSingleList = converMultiIpToSingleIpList(raManagerDao.getAllRaIp());
            // 如果是新增,校验时即校验:是否与其他已存在IP重复
            if (id == null) {
                UniqueReq uniqueReq = new UniqueReq();
                    if (!ipSingleList.contains(raIp)) {
                        uniqueReq.setUnique(true);
                    }
                return Result.success(uniqueReq);
            }
            // 如果是修改,校验时即校验:是否与其他实体IP重复，是否与自身相同
            UniqueReq uniqueReq = new UniqueReq();
            // 从表中查询关联IP
            TRA tra = raManagerDao.getRA(id);
            String ipStr = tra.getIp();
            List<String> ipDbList = Arrays.asList(ipStr.split(","));
            // 如果IP与自身关联的IP相同
            if (ipStr.equals(raIp)){
                uniqueReq.setUnique(true);
                // 如果列表中有自身关联的IP
            }else if (ipDbList.contains(raIp)){
                uniqueReq.setUnique(true);
                // 否则查看是否与已存在IP重复
            }else if (!ipSingleList.contains(raIp)){
                uniqueReq.setUnique(true);
            }
            return Result.success(uniqueReq);
        }catch (DAOException e) {
            logger.error("校验raIp唯一性失败");
            throw new ServiceException("校验raIp唯一性失败,", e);
        }
    }

    /**
     * 将多个IP组成的IP字符串,转换为单个IP
     * @param ipMultiList:由多个IP组成的IP字符串列表
     */
    private List<String> converMultiIpToSingleIpList(List<String> ipMultiList){
        List<String> ipSingleList = new ArrayList<>();
        for (String ipStr: ipMultiList) {
            int length = ipStr.length();
            // 如果长度在0与15之间,则只关联一个IP
            if(length <= 0 || length > 15 || ipStr.contains(",")){
                String[] ipAddr = ipStr.split(",");
                ipSingleList.addAll(Arrays.asList(ipAddr));
            }else{
                ipSingleList.add(ipStr);
            }
        }
        return ipSingleList;
    }


}
