/*
 * REST endpoints for RA management: paged listing by name, creating and updating RA records,
 * reading RA details and the CA base DN, granting templates to an RA, and uniqueness checks on
 * base DN, name and IP. Every handler delegates to the RA manager service and maps a
 * ServiceException to the internal server error reply. The three writing handlers share one
 * pattern: derive SUCCESS or FAIL from the Result, build an audit text from request fields, log
 * it, and store it with the AuditSignBean signature while only logging audit failures. They then
 * answer null on success or write the Result's error through the response. Read handlers differ in
 * what they return: some check isSuccess first, some return getInfo directly, and the uniqueness
 * checks return the whole Result object.
 */
package com.ralvalor.pki.ca.certmanager.web.ra;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.ra.IRAmanagerService;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAListsReqBean;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RATemplateSaveReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoSaveReq;
import com.ralvalor.pki.ca.certmanager.service.ra.bean.RAinfoUpdateReq;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description RA管理相关业务
 */
@RestController
public class RAmanagerController {

    private Logger logger= LoggerFactory.getLogger(getClass());

    @Autowired
    private IRAmanagerService raManagerService;

    @Autowired
    private AuditLogService auditLogService;


    /**
     * 分页通过(或不通过)名称获取RA列表
     */
    @RequestMapping(value = "/v1/ra/list", method = RequestMethod.GET)
    public Object getRAlistsByName(@RequestParam(value = "pageNo", required = true)Integer pageNo,
                                   @RequestParam(value = "pageSize", required = true)Integer pageSize,
                                   @RequestParam(value = "name", required = true)String name,HttpServletResponse resp){

        Result rAlists=null;
        // All three query parameters are declared required, so Spring rejects a request that lacks
        // any of them before this method runs. An empty name still arrives here and is passed on
        // as it is.
        RAListsReqBean raListsReqBean=new RAListsReqBean();
        raListsReqBean.setPageNo(pageNo);
        raListsReqBean.setPageSize(pageSize);
        raListsReqBean.setName(name);

        try {
             rAlists=raManagerService.getRAlistsByName(raListsReqBean);
        } catch (ServiceException e) {
            logger.error("查询RA列表异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // The Result's info is returned directly, without consulting isSuccess.
        return rAlists.getInfo();
    }

    /**
     * 保存RA信息
     */
    @AuditSign
    @RequestMapping(value = "/v1/ra/info", method = RequestMethod.POST)
    public Object savaRAinfoReq(@RequestBody RAinfoSaveReq raInfoReq,HttpServletRequest request,HttpServletResponse resp,AuditSignBean bean){
        Result result=null;
        try {
            // The service receives the request body unchanged, and any validation of its fields
            // happens there.
            result=raManagerService.saveRAinfo(raInfoReq);
        } catch (ServiceException e) {
            logger.error("新增RA异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuffer content=new StringBuffer();
        int execResult;
        // The same id decides both the result label inside the audit text and the status passed to
        // saveAuditLog.
        if(result.isSuccess()){
            execResult=AuditLogResultEnum.SUCCESS.id;
        }else{
            execResult=AuditLogResultEnum.FAIL.id;
        }
        // The text is built only from request fields, for example
        // "新增RA<label>,RA名称=<name>,BaseDN=<raBaseDn>", so it is complete even when the save
        // failed.
        content.append("新增RA"+AuditLogResultEnum.getValueFromId(execResult)+",RA名称=")
                .append(raInfoReq.getName()).append(",BaseDN=")
                .append(raInfoReq.getRaBaseDn());

        logger.info(content.toString());
        // An audit write that returns false or throws is only logged, and the reply below still
        // reflects the save result.
        try{
            boolean falg=auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.RA_MANAGER.type ,content.toString(),execResult,bean.getSign());
            if(!falg){
                logger.error("记录RA管理-新增RA审计日志失败");
            }
        }catch (Exception e){
            logger.error("记录RA管理-新增RA审计日志失败",e);
        }


        if(!result.isSuccess()){
            return result.getError().resp(resp);

        }

        // Returning null from a RestController method makes Spring send an empty body with the
        // default status, which is how success is signalled here.
        return null;
    }

    /**
     * 获取CA的baseDN
     */
    @RequestMapping(value = "/v1/ca/baseDn", method = RequestMethod.GET)
    public Object getCAbaseDN(HttpServletResponse resp){
        Result cAbaseDNResult=null;

        try {
            cAbaseDNResult=raManagerService.getCAbaseDN();
        } catch (ServiceException e) {
            logger.error("查询CA的BaseDn异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // A failed lookup writes the Result's own error through the response instead of returning
        // info.
        if(!cAbaseDNResult.isSuccess()){
            return cAbaseDNResult.getError().resp(resp);
        }


        return cAbaseDNResult.getInfo();
    }

    /**
     * 查询RA详细信息
     */
    @RequestMapping(value = "/v1/ra/info/{id}", method = RequestMethod.GET)
    public Object getRAinfoById(@PathVariable(value = "id")Long id,HttpServletResponse resp){
        Result result=null;

        try {
            // id comes from the URL path, so a value that cannot be converted to Long is rejected
            // by Spring before this method is called.
            result=raManagerService.getRAinfo(id);
        } catch (ServiceException e) {
            logger.error("查看RA详情异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }

        return result.getInfo();
    }

    /**
     * 更新RA
     */
    @AuditSign
    @RequestMapping(value = "/v1/ra/info", method = RequestMethod.PUT)
    public Object updateRAinfo(@RequestBody RAinfoUpdateReq rainfoUpdateReq, HttpServletResponse resp, AuditSignBean bean){
        Result result=null;

        try {
            // Unlike the save handler, this passes the update request type, whose name and
            // raBaseDn also feed the audit text below.
            result=raManagerService.updateRAinfo(rainfoUpdateReq);
        } catch (ServiceException e) {
            logger.error("更新RA异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuffer content=new StringBuffer();
        int execResult;
        if(result.isSuccess()){
            execResult=AuditLogResultEnum.SUCCESS.id;
        }else{
            execResult=AuditLogResultEnum.FAIL.id;
        }
        // Uses the same layout as the save audit text with the update label, again taking both
        // values from the request.
        content.append("更新RA"+AuditLogResultEnum.getValueFromId(execResult)+",RA名称=")
                .append(rainfoUpdateReq.getName()).append(",BaseDN=")
                .append(rainfoUpdateReq.getRaBaseDn());

        logger.info(content.toString());
        try{
            boolean falg=auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.RA_MANAGER.type ,content.toString(),execResult,bean.getSign());
            if(!falg){
                logger.error("记录RA管理-更新RA审计日志失败");
            }
        }catch (Exception e){
            logger.error("记录RA管理-更新RA审计日志失败",e);
        }


        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }

        // Success returns no body, matching the save handler.
        return null;

    }


    /**
     * 获取RA已授权的模板信息
     */
    @RequestMapping(value = "/v1/ra/template/{id}", method = RequestMethod.GET)
    public Object getRATemplateById(@PathVariable(value = "id")Long id,HttpServletResponse resp){

        Result result=null;

        try {
            // As with the list endpoint, the Result's info is returned below without an isSuccess
            // check.
            result=raManagerService.getRATemplateById(id);
        } catch (ServiceException e) {
            logger.error("查询RA授权模板信息异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        return result.getInfo();
    }


    /**
     * RA授权模板
     */
    @AuditSign
    @RequestMapping(value = "/v1/ra/template", method = RequestMethod.POST)
    public Object saveRATemplates(@RequestBody RATemplateSaveReq raTemplateSaveReq, HttpServletResponse resp, AuditSignBean bean){
        Result result=null;

        try {
            // The template grant request carries the RA id and the template ids that the audit
            // text below records.
            result=raManagerService.saveRATemplates(raTemplateSaveReq);
        } catch (ServiceException e) {
            logger.error("保存RA授权模板信息，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuffer content=new StringBuffer();
        int execResult;
        if(result.isSuccess()){
            execResult=AuditLogResultEnum.SUCCESS.id;
        }else{
            execResult=AuditLogResultEnum.FAIL.id;
        }
        // The RA id and the template ids are appended in their string form, so the audit entry
        // shows exactly what the client asked to grant.
        content.append("保存Ra授权模板信息"+AuditLogResultEnum.getValueFromId(execResult)+",raID=")
                .append(raTemplateSaveReq.getId()).append(",模板IDs=")
                .append(raTemplateSaveReq.getTemplateIds());

        logger.info(content.toString());
        try{
            boolean falg=auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.RA_MANAGER.type ,content.toString(),execResult,bean.getSign());
            if(!falg){
                logger.error("记录保存RA授权模板审计日志失败");
            }
        }catch (Exception e){
            logger.error("记录保存RA授权模板审计日志失败",e);
        }


        if(!result.isSuccess()){

            return result.getError().resp(resp);
        }

        return null;
    }

    /**
     * 重复校验
     */
    @RequestMapping(value = "/v1/ra/verifyRaBaseDn", method = RequestMethod.GET)
    public Object verifyRaBaseDn(@RequestParam(value = "raBaseDn")String raBaseDn, HttpServletResponse resp){
        Result result=null;

        try{
            // This check takes only the base DN, and success is answered with an empty body.
            result=raManagerService.verifyRaBaseDn(raBaseDn);
        }catch (ServiceException e){
            logger.error("校验raBaseDn异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }

        return null;
    }



    //唯一性校验
    @RequestMapping(value = "/v1/ra/baseDn/unique", method = RequestMethod.GET)
    public Object verifyRaBaseDn(@RequestParam(value = "baseDn")String baseDn, @RequestParam(value = "id",required = false)Integer id, HttpServletResponse resp){
        Result result=null;

        try{
            result=raManagerService.verifyRaBaseDn(baseDn,id);
        }catch (ServiceException e){
            logger.error("校验raBaseDn异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }

        // On success the whole Result object is returned rather than its info, so the client
        // receives the serialized Result.
        return result;
    }

    //唯一性校验
    @RequestMapping(value = "/v1/ra/name/unique", method = RequestMethod.GET)
    public Object verifyRaName(@RequestParam(value = "name")String name, @RequestParam(value = "id",required = false)Integer id, HttpServletResponse resp){
        Result result=null;

        try{
            // The Result is returned below whatever its success state, so a failing check is also
            // sent back in the body instead of being written through resp.
            result=raManagerService.verifyRaName(name,id);
        }catch (ServiceException e){
            logger.error("校验raName异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        return result;
    }

    //唯一性校验
    @RequestMapping(value = "/v1/ra/ip/unique", method = RequestMethod.GET)
    public Object verifyRaIp(@RequestParam(value = "ip")String ip, @RequestParam(value = "id",required = false)Integer id, HttpServletResponse resp){
        Result result=null;

        try{
            // Like the base-DN check, id is optional and passed as null when absent. A failure is
            // written through resp, and a success returns the whole Result.
            result=raManagerService.verifyRaIp(ip,id);
        }catch (ServiceException e){
            logger.error("校验raName异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }

        return result;
    }


}
