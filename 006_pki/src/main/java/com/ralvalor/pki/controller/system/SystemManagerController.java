/*
 * Serves the system configuration endpoints under /v1/system, each checking its required fields
 * and delegating to SystemConfigService, LicenseService or InitService. Most handlers turn any
 * exception into a SERVER_INTERNAL_EXCEPTION Result. The sub-CA setup is a two-step flow: one
 * endpoint streams a generated P10 request straight into the HTTP response as a download, and a
 * later one imports the resulting certificate chain. That import blanks the cached CA entries in
 * Cache.caInfo whenever it does not succeed.
 */
package com.ralvalor.pki.controller.system;

import com.ralvalor.pki.api.config.LicenseService;
import com.ralvalor.pki.api.config.SystemConfigService;
import com.ralvalor.pki.api.init.InitService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.config.ConfigConstant;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CaAlgInfoEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.vo.common.InitBaseConfigVo;
import com.ralvalor.pki.vo.config.CrlConfVO;
import com.ralvalor.pki.vo.init.RootCaIssueInfoVO;

import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 配置管理
 */
@RestController
@RequestMapping("/v1/system")
public class SystemManagerController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SystemConfigService systemConfigService;


    @Autowired
    private LicenseService licenseService;

    @Autowired
    private InitService initService;


    /**
     * 获取内置CA基本信息
     */
    @GetMapping("/ca/info")
    public Object getCaBaseInfo() {
        try {
            logger.info("收到获取CA基本信息请求");
            Result result = systemConfigService.getCaBaseInfos();
            logger.info("获取CA基本信息请求处理完成，[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 更新CA名称
     */
    @PutMapping("/ca/caName")
    public Object updateCaName(@RequestBody InitBaseConfigVo initBaseConfigVo) {
        try {
            // A null or empty CA name is rejected before logging or calling the service, because
            // StringUtils.isEmpty treats both cases alike.
            if (StringUtils.isEmpty(initBaseConfigVo.getCaName())) {
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            logger.info("收到更新CA名称请求,[{}]", initBaseConfigVo.getCaName());
            Result result = systemConfigService.updateCaName(initBaseConfigVo.getCaName());
            logger.info("更新CA名称请求处理完成，[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 用户CA证书签发
     */
    @PostMapping("/ca/info")
    public Object addUserCa(@RequestBody RootCaIssueInfoVO rootCaIssueInfoVO, HttpServletResponse resp) {
        try {
            logger.info("收到添加签发CA证书请求，[{}]", rootCaIssueInfoVO);
            // The DN is required, and at least one of alg or caAlg must be present. A request with
            // only caAlg passes, while one with neither is rejected with
            // MISSING_REQUIRED_PARAMETERS.
            if (StringUtils.isEmpty(rootCaIssueInfoVO.getDn()) || (null == rootCaIssueInfoVO.getAlg() && null == rootCaIssueInfoVO.getCaAlg())) {
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            // The raw HttpServletResponse is passed to the service together with the VO, and the
            // service's Result becomes the response body.
            Result result = systemConfigService.addUserCa(rootCaIssueInfoVO, resp);
            logger.info("内部CA初始化完成,[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * license更新
     */
    @PostMapping("/license")
    public Object updateLicense(@RequestParam MultipartFile licenseFile) {
        try {
            // MultipartFile.getName gives the form field name, licenseFile, not the client's file
            // name.
            logger.info("开始导入license[{}]", licenseFile.getName());

            // The whole license file is read into memory as a byte array before the service sees
            // it, and a read failure lands in the catch below.
            Result result = licenseService.systemUpdateLicense(licenseFile.getBytes());

            logger.info("License更新完成，[{}]", result);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 用户UK签发容器设置
     */
    @PutMapping("/config/chipContainer")
    public Object updateUserUkContainer(@RequestBody Map<String, String> params) {
        try {
            // A null body, or a missing or empty chipContainer key, short-circuits with
            // MISSING_REQUIRED_PARAMETERS. Other keys in the map are ignored.
            if (null == params || StringUtils.isEmpty(params.get("chipContainer"))) {
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            String chipContainer = params.get("chipContainer");
            logger.info("收到更新UK签发容器请求,[{}]", chipContainer);
            Result result = systemConfigService.updateChipContainer(chipContainer);
            logger.info("更新UK签发容器请求处理完成，[{}]", chipContainer);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * CRL发布配置
     */
    @PutMapping("/config/crl")
    public Object editCrlConf(@RequestBody CrlConfVO crlConfVO) {
        try {
            logger.info("更新CRL发布周期，[{}]", crlConfVO);
            // The CRL settings are forwarded as received, since this handler checks none of the
            // VO's fields.
            Result result = systemConfigService.editCrlConf(crlConfVO);
            logger.info("更新CRL发布周期，完成。[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 获取基本信息
     */
    @GetMapping("/base/info")
    public Object getBaseInfo() {
        try {
            logger.info("收到获取基本信息请求");
            Result result = systemConfigService.getBaseInfo();
            logger.info("更新CRL发布周期，完成。[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 获取系统设置信息
     */
    @GetMapping("/config/info")
    public Object getConfigInfo() {
        try {
            logger.info("收到获取系统设置信息请求");
            Result result = systemConfigService.getConfigInfo();
            logger.info("系统设置信息请求处理完成，[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 获取下级证书申请书P10
     */
    @RequestMapping(value = "suCa/p10", method = RequestMethod.POST)
    public Object generateSubP10(@RequestBody Map<String, Object> params, HttpServletResponse resp)
            throws Exception {
        // The body is an untyped map, so dn is used through toString while the alg key must
        // deserialize as an Integer for the cast further down.
        Object dn = params.get("dn");
        Object caAlg = params.get("alg");
        logger.debug("收到初始化子CA证书申请书生成请求,dn=[{}], caAlg=[{}]", dn, caAlg);
        // This check runs before the response is reset, so a missing field still yields an
        // ordinary Result body rather than a download.
        if (null == dn || null == caAlg) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        try {
            // reset clears any buffered output and headers. The attachment headers then make the
            // client save whatever is written to os as CertReq_ followed by a yyyyMMddHHmmss
            // timestamp and .p10.
            resp.reset();
            resp.setHeader("Content-Disposition", "attachment; filename=" + "CertReq_" + DateTimeUtil
                    .dateToStr(new Date(), "yyyyMMddHHmmss") + ".p10");
            resp.setContentType("application/octet-stream;charset=UTF-8");
            OutputStream os = resp.getOutputStream();


            // The cast throws ClassCastException when alg was sent as a string or a decimal. That
            // exception is caught below and becomes SERVER_INTERNAL_EXCEPTION.
            Result result = initService.generateSubCaP10(dn.toString(), (Integer) caAlg, os);
            return result;
        }catch (Exception e){
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }

    }

    /**
     * 下级CA证书链导入
     */
    @RequestMapping(value = "suCa/cert", method = RequestMethod.POST)
    public Object importP10(@RequestParam MultipartFile p10, HttpServletResponse resp) throws Exception {

        // Starting as a failure guarantees that the finally block sees a non-success result even
        // if importCertChain is never reached.
        Result result = Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        try {
            logger.info("开始导入下级CA证书");
            // The whole uploaded file is read into memory and handed to the service as bytes.
            result = initService.importCertChain(p10.getBytes());
            logger.info("下级CA证书导入完成，result=[{}]", result);
        } catch (Exception e) {
            e.printStackTrace();
            // The reassignment matters because finally runs after this return value is evaluated
            // and checks it, so the cache is also cleared when an exception occurs.
            result = Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
            return result;
        } finally {
            // 导入失败时清空缓存中的CA信息
            if (result.isNotSuccess()) {
                // Three cached entries are blanked: the user-system SM2 and RSA CA entries and the
                // admin-system entry keyed by ConfigConstant.innerAdminSystemAlg. As a result, a
                // failed import leaves none of them populated.
                Cache.caInfo.put(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.USER_SYSTEM, AlgTypeEnum.SM2.alg), null);
                Cache.caInfo.put(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.USER_SYSTEM, AlgTypeEnum.RSA.alg), null);
                Cache.caInfo.put(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.ADMIN_SYSTEM, ConfigConstant.innerAdminSystemAlg), null);
            }
        }
        return result;
    }
}
