/*
 * Drives the one-time system initialization wizard under /v1/init/: database test and
 * configuration, basic CA settings, root CA issuance, sub-CA request generation and
 * certificate-chain import, administrator issuance and restart. The wizard's position is a single
 * step value read and written through ConfigJson. Gated endpoints compare that value with their
 * own expected step and return INIT_STEP_IS_ERROR on a mismatch. On success they advance it
 * through next for the InitStepEnum chain or nextStep for the CamsInitStepEnum chain, so calls
 * must follow the order those enums define. The GET systemInfo, the card-write acknowledgement and
 * reInit are not gated.
 */
package com.ralvalor.pki.controller.init;

import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.api.init.InitService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.config.ConfigConstant;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.config.DbConfigInfoConstant;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CaAlgInfoEnum;
import com.ralvalor.pki.common.enums.CamsInitStepEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.InitStepEnum;
import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.SystemTypeEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.common.util.SystemTypeUtil;
import com.ralvalor.pki.vo.common.InitBaseConfigVo;
import com.ralvalor.pki.vo.init.DataBaseInfoVO;
import com.ralvalor.pki.vo.init.RootCaIssueInfoVO;
import com.ralvalor.pki.vo.init.SystemAdminVO;

import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/v1/init/")
public class InitSystemController {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Compared case-insensitively with SystemTypeEnum.STANDALONE.type in setDataBase, and checked
     * through SystemTypeUtil elsewhere, to choose between the two step chains.
     */
    @Value("${system.type}")
    private String systemType;

    @Autowired
    private InitService initService;

    @Autowired
    private CommonService commonService;


    @RequestMapping(value = "systemInfo", method = RequestMethod.GET)
    public Object getInitInfo() {
        logger.info("开始获取系统初始化信息");
        return initService.getSystemInfo();
    }

    @RequestMapping(value = "testConnection", method = RequestMethod.POST)
    public Object testConnection(@RequestBody @Valid DataBaseInfoVO dataBaseInfoVO, BindingResult bindingResult)
            throws Exception {
        // The step is checked before validation errors, so a wrong step is reported even for a
        // malformed body.
        if (ConfigJson.readInitStep() != CamsInitStepEnum.DB_SETUP.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        logger.info("开始测试连通性，[{}]", dataBaseInfoVO);
        if (bindingResult.hasErrors()) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        return initService.testConnection(dataBaseInfoVO);
    }

    @RequestMapping(value = "db/info", method = RequestMethod.GET)
    public Object getDbInfo() throws Exception {
        Result result;
        if (ConfigJson.readInitStep() != CamsInitStepEnum.DB_SETUP.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        logger.info("收到获取数据库信息请求");
        // Returns the database configuration held by DbConfigInfoConstant rather than calling the
        // service, and does so only while the wizard is at the database step.
        result = Result.success(DbConfigInfoConstant.getDbConfigInfo());
        logger.info("处理获取数据库信息请求结束，[{}]", result);
        return result;
    }


    @RequestMapping(value = "dbConfig", method = RequestMethod.POST)
    public Object setDataBase(@RequestBody @Valid DataBaseInfoVO dataBaseInfoVO, BindingResult bindingResult)
            throws Exception {

        // Standalone systems expect the CamsInitStepEnum database step and other systems the
        // InitStepEnum one; both are compared against the same stored value.
        if (systemType.equalsIgnoreCase(SystemTypeEnum.STANDALONE.type)) {
            if (ConfigJson.readInitStep() != CamsInitStepEnum.DB_SETUP.step) {
                return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
            }
        } else {
            if (ConfigJson.readInitStep() != InitStepEnum.DB_SET_STEP.type) {
                return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
            }
        }

        logger.info("开始进行数据库配置，[{}]", dataBaseInfoVO);
        if (bindingResult.hasErrors()) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        try {
            // The stored step is advanced only when the service reports success; a failure or
            // exception leaves it at the database step, so the request can be retried.
            Result result = initService.setDataBase(dataBaseInfoVO);
            if (result.isSuccess()) {
                // Standalone systems write the step linked from DB_SETUP directly, while other
                // systems go through next, which falls back to END_STEP when no next step is
                // defined.
                if (SystemTypeUtil.isStandaloneSystem(systemType)) {
                    ConfigJson.writeInitStep(CamsInitStepEnum.DB_SETUP.camsInitStepEnum.step);
                } else {
                    next(InitStepEnum.DB_SET_STEP);
                }

            }
            return result;
        } catch (Exception e) {
            // Any exception is printed and reported as a generic internal error instead of
            // propagating, and the step is not advanced.
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    @RequestMapping(value = "systemInfo/{caType}", method = RequestMethod.POST)
    public Object baseInfoSet(@PathVariable Integer caType) {
        // Gated on the InitStepEnum basic step whatever the system type, although the advance
        // below still branches on standalone.
        if (ConfigJson.readInitStep() != InitStepEnum.BASIC_SET_STEP.type) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        logger.info("开始进行基本配置，配置CA类型[{}]", caType);
        Result result = initService.setBasicConfig(caType);
        if (result.isSuccess()) {
            if (SystemTypeUtil.isStandaloneSystem(systemType)) {
                ConfigJson.writeInitStep(CamsInitStepEnum.DB_SETUP.camsInitStepEnum.step);
            } else {
                next(InitStepEnum.BASIC_SET_STEP);
            }
        }
        return result;
    }

    @RequestMapping(value = "systemInfo", method = RequestMethod.POST)
    public Object baseInfoConfig(@RequestBody InitBaseConfigVo initBaseConfigVo) {
        // A missing CA type or an empty CA name is rejected before the step is checked, so such
        // requests fail with a missing-parameter error even outside the base-config step.
        if (null == initBaseConfigVo.getCaType() || null == initBaseConfigVo.getCaType() || StringUtils.isEmpty(initBaseConfigVo.getCaName())) {
            logger.error("保存系统基本配置参数有误，[{}]", initBaseConfigVo.toString());
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        if (ConfigJson.readInitStep() != CamsInitStepEnum.BASE_CONFIG.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        try {
            // This endpoint does not advance the stored step itself.
            return initService.saveBasicConfig(initBaseConfigVo);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    @RequestMapping(value = "rootCA/{dn}/{validity}", method = RequestMethod.POST)
    public Object issueRootCA(@PathVariable String dn, @PathVariable Integer validity) throws Exception {
        if (ConfigJson.readInitStep() != InitStepEnum.ROOT_CERT_ISSUE_STEP.type) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }

        logger.info("开始签发根证书，dn[{}],validity[{}]", dn, validity);
        // dn and validity come straight from the URL path and are passed unchanged to the service.
        Result result = initService.issueRootCert(dn, validity);
        if (result.isSuccess()) {
            next(InitStepEnum.ROOT_CERT_ISSUE_STEP);
        }
        return result;
    }

    @RequestMapping(value = "/rootCA", method = RequestMethod.POST)
    public Object issueInitRootCa(@RequestBody RootCaIssueInfoVO rootCaIssueInfoVO) {
        if (ConfigJson.readInitStep() != CamsInitStepEnum.ROOT_CA_CERT_ISSUE.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        logger.debug("初始化开始签发根证书:[{}]", rootCaIssueInfoVO);
        try {
            Result result = initService.issueInitRootCert(rootCaIssueInfoVO);
            if (result.isSuccess()) {
                // Advances the Cams chain; if ROOT_CA_CERT_ISSUE has no linked step, nextStep
                // writes END_STEP.
                nextStep(CamsInitStepEnum.ROOT_CA_CERT_ISSUE);
            }
            logger.debug("根证书签发完成：[{}]", result);
            return result;
        } catch (Exception e) {
            logger.error("签发CA证书异常", e);
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }

    }


    @RequestMapping(value = "subCA/p10/{dn}", method = RequestMethod.POST)
    public Object generateP10(@PathVariable String dn) throws Exception {
        if (ConfigJson.readInitStep() != InitStepEnum.SUB_CA_CERT_REQ_STEP.type) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }

        logger.info("开始生成子CA证书申请书");
        Result result = initService.generateSubCaP10(dn);
        if (result.isSuccess()) {
            next(InitStepEnum.SUB_CA_CERT_REQ_STEP);
        }
        return result;
    }

    @RequestMapping(value = "subCA/p10", method = RequestMethod.POST)
    public Object generateSubP10(@RequestBody Map<String, Object> params, HttpServletResponse resp) throws Exception {
        if (ConfigJson.readInitStep() != CamsInitStepEnum.SUB_CA_CERT_ISSUE.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        Object dn = params.get("dn");
        Object caAlg = params.get("caAlg");
        logger.debug("收到初始化子CA证书申请书生成请求,dn=[{}], caAlg=[{}]", dn, caAlg);
        if (null == dn || null == caAlg) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        try {
            // reset clears any buffered content and headers, so the response carries only the
            // attachment headers set next and whatever the service writes to os.
            resp.reset();
            // The filename is CertReq_ followed by a 14-digit timestamp in yyyyMMddHHmmss form and
            // the .p10 extension.
            resp.setHeader("Content-Disposition", "attachment; filename=CertReq_"
                    + DateTimeUtil.dateToStr(new Date(), "yyyyMMddHHmmss") + ".p10");
            resp.setContentType("application/octet-stream;charset=UTF-8");
            OutputStream os = resp.getOutputStream();
            // caAlg is cast to Integer, so a non-integer JSON value raises ClassCastException,
            // which the catch turns into an internal error. The step is not advanced here, so
            // SUB_CA_CERT_ISSUE stays current until importP10 succeeds.
            Result result = initService.generateSubCaP10(dn.toString(), (Integer) caAlg, os);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    @RequestMapping(value = "subCA/certChain", method = RequestMethod.POST)
    public Object importP10(@RequestParam MultipartFile certChain, HttpServletResponse resp) throws Exception {
        if (ConfigJson.readInitStep() != CamsInitStepEnum.SUB_CA_CERT_ISSUE.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        // Starts as a failure, so the finally block treats any path that never assigns a result as
        // failed.
        Result result = Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        try {
            logger.info("开始导入下级CA证书");
            //导入证书
            result = initService.importCertChain(certChain.getBytes());

            if (result.isSuccess()) {
                nextStep(CamsInitStepEnum.SUB_CA_CERT_ISSUE);
            }
            logger.info("下级CA证书导入完成，result=[{}]", result);
        } catch (Exception e) {
            e.printStackTrace();

            result = Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        } finally {
            // Runs after success, failure or exception alike. On any non-success it sets three
            // Cache.caInfo entries to null: user system SM2, user system RSA, and admin system
            // with the configured inner algorithm, so no partial import stays cached.
            if (result.isNotSuccess()) {
                //导入失败则清空缓存中证书
                Cache.caInfo.put(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.USER_SYSTEM, AlgTypeEnum.SM2.alg), null);
                Cache.caInfo.put(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.USER_SYSTEM, AlgTypeEnum.RSA.alg), null);
                Cache.caInfo.put(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.ADMIN_SYSTEM, ConfigConstant.innerAdminSystemAlg), null);
            }
        }
        return result;
    }

    @RequestMapping(value = "systemAdmin/{name}", method = RequestMethod.POST)
    public Object issueSuperAdmin(@PathVariable String name) throws Exception {
        if (ConfigJson.readInitStep() != InitStepEnum.ISSUE_SUPER_ADMIN_STEP.type) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }

        logger.info("开始签发超级管理员");

        // The stored step is not advanced here; issueSuperAdminComplete does the advance and marks
        // initialization complete.
        return initService.issueSuperAdmin(name);
    }

    @RequestMapping(value = "systemAdmin/cert", method = RequestMethod.POST)
    public Object issueSystemAdmin(@RequestBody SystemAdminVO systemAdminVO, HttpServletResponse resp) throws Exception {
        logger.debug("开始签发系统管理员证书: [{}]", systemAdminVO);
        if (ConfigJson.readInitStep() != CamsInitStepEnum.SYSTEM_ADMIN_CERT_ISSUE.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        // Card number, name and P10 must be non-empty and validity non-null; these are checked
        // only after the step check passes.
        if (StringUtils.isEmpty(systemAdminVO.getCardNo()) ||
                StringUtils.isEmpty(systemAdminVO.getName()) ||
                StringUtils.isEmpty(systemAdminVO.getP10()) || null == systemAdminVO.getValidity()) {
            logger.error("签发系统管理员证书缺失参数：[{}]", systemAdminVO);
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // The role id is fixed to 1 for every administrator issued through this endpoint,
        // overriding any value sent in the body.
        systemAdminVO.setRoleId(1L);
        Result result = initService.issueCardSuperAdmin(systemAdminVO);
        if (result.isSuccess()) {
            nextStep(CamsInitStepEnum.SYSTEM_ADMIN_CERT_ISSUE);
        }
        logger.debug("系统管理员签发结束：[{}]", result);
        return result;
    }

    @RequestMapping(value = "systemAdmin/cert/ack", method = RequestMethod.POST)
    public Object issueSystemAdminAck(@RequestBody Map<String, Object> params) throws Exception {
        logger.debug("收到写卡确认");
        // Acknowledges the card write without checking the step or reading params.
        return Result.success();
    }

    @RequestMapping(value = "systemAdmin", method = RequestMethod.GET)
    public Object issueSuperAdminComplete(HttpServletResponse resp) throws Exception {
        if (ConfigJson.readInitStep() != InitStepEnum.ISSUE_SUPER_ADMIN_STEP.type) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }

        logger.info("开始签发超级管理员");
        // Advances the step before setting the completion flag; if next finds no further step,
        // END_STEP is stored.
        next(InitStepEnum.ISSUE_SUPER_ADMIN_STEP);
        //初始化完成
        ConfigJson.writeInitComplete(IsOrNotEnum.IS.value);
        return Result.success();
    }

    @RequestMapping(value = "restart", method = RequestMethod.GET)
    public Object restart(HttpServletResponse resp) throws Exception {
        if (ConfigJson.readInitStep() != CamsInitStepEnum.SYSTEM_REBOOT.step) {
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        try {
            logger.info("开始重启系统");
            Result result = commonService.restartSystem();
            if (result.isSuccess()) {
                // The step is advanced and initialization marked complete only if restartSystem
                // reports success; the log line below is written either way.
                nextStep(CamsInitStepEnum.SYSTEM_REBOOT);//重启完成
                //初始化完成
                ConfigJson.writeInitComplete(IsOrNotEnum.IS.value);
            }
            logger.info("系统初始化完成，如果系统实际未重启，请手工重启tomcat");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    @RequestMapping(value = "reInit", method = RequestMethod.GET)
    public Object reInit(HttpServletResponse resp) throws Exception {
        try {
            logger.info("开始重新初始化");
            // Not gated on any step, so re-initialization can be requested at any point in the
            // wizard.
            Result result = initService.doReInit();
            logger.info("重新初始化完成,result=[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * Advances along the InitStepEnum chain by writing the type of the given step's nextStep, or
     * END_STEP.type when the chain ends there.
     */
    private void next(InitStepEnum initStepEnum) {
        ConfigJson.writeInitStep(null == initStepEnum.nextStep ? InitStepEnum.END_STEP.type :
                initStepEnum.nextStep.type);
    }

    /**
     * Does the same as next for the CamsInitStepEnum chain, writing the linked step's value; its
     * end-of-chain fallback is InitStepEnum.END_STEP.type, so both chains share that final value.
     */
    private void nextStep(CamsInitStepEnum initStepEnum) {
        ConfigJson.writeInitStep(null == initStepEnum.camsInitStepEnum ? InitStepEnum.END_STEP.type :
                initStepEnum.camsInitStepEnum.step);
    }
}
