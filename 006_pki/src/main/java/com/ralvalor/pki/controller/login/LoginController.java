/*
 * Handles login and logout over two schemes. The first is a challenge and signature pair: a random
 * value from /v1/login/challenge, then a "sign" field posted to /v1/login. The second is a
 * username login at /v1/login/in. For that one, the system.type setting decides whether the
 * client's TLS certificate serial is required or the certificate check is skipped. All session
 * work is delegated to LoginService.
 */
package com.ralvalor.pki.controller.login;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.api.login.LoginService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemTypeEnum;
import com.ralvalor.pki.vo.login.UserVO;

import java.security.cert.X509Certificate;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LoginController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Compared with SystemTypeEnum.B_D_COMBINE.type to choose between certificate and
     * no-certificate login; a null value would throw at that comparison.
     */
    @Value("${system.type}")
    private String systemType;

    @Autowired
    private LoginService loginService;

    /**
     * 提供随机数
     */
    @GetMapping(value = "/v1/login/challenge")
    public Object getChallenge() {
        // Any exception is printed to stderr and turned into a generic SERVER_INTERNAL_EXCEPTION
        // result.
        try {
            Result result = loginService.generateRandom();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
    }

    /**
     * 登录
     */
    @PostMapping(value = "/v1/login")
    public Object login(@RequestBody Map<String, String> params) {
        try {
            // Only the "sign" entry of the JSON body is used, and its absence is reported before
            // the service is called.
            Object signObj = params.get("sign");
            if (null == signObj) {
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            logger.debug("收到登录请求，sign=[{}]", signObj.toString());
            Result result = loginService.login(signObj.toString());
            logger.debug("登录成功，result=[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when login throws; a failed login that does not throw returns the service's
        // own result.
        return Result.failure(ErrorEnum.LOGIN_FAILED);
    }

    /**
     * 退出
     */
    @DeleteMapping(value = "/v1/logout")
    public Object logout2() {
        try {
            logger.info("系统退出,退出");
            Result result = loginService.logout();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
    }

    /**
     * 登录
     */
    @RequestMapping(value = "/v1/login/in", method = RequestMethod.POST)
    public Object login(@RequestBody @Valid UserVO userVO, BindingResult bindingResult,
            HttpServletRequest request) throws Exception{
        logger.info("开始登录[{}]", JSON.toJSONString(userVO));
        if (bindingResult.hasErrors()) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        Result result;
        // Prints the configured system type to standard output on every login.
        System.out.println(systemType);
        //非融合版需校验客户端证书，融合版不校验证书
        if(!systemType.equals(SystemTypeEnum.B_D_COMBINE.type)) {
            // The servlet container sets this attribute for TLS client-certificate connections,
            // and element 0 is the client's own certificate.
            X509Certificate[] certificates = (X509Certificate[]) request.getAttribute("javax.servlet.request.X509Certificate");
            if (certificates == null || certificates.length == 0) {
                logger.error("未找到用户证书");
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            // BigInteger.toString(16) gives lowercase hex without leading zeros; for example,
            // serial 255 becomes "ff". This is stored on userVO for the service to match.
            String sn = certificates[0].getSerialNumber().toString(16);
            userVO.setSignSn(sn);
            logger.info("登录用户证书sn[{}]", sn);
            result = loginService.login(userVO, request);
        }else{
            result = loginService.loginWithNoCert(userVO, request);
        }
        return result;
    }

    /**
     * 退出登录
     */
    @RequestMapping(value = "/v1/login/out", method = RequestMethod.DELETE)
    public Object logout() {
        logger.info("系统退出,退出");
        Result result = loginService.logout();
        return result;
    }

    /**
     * Returns whatever loginService.test produces, with no parameters or checks here.
     */
    @RequestMapping(value = "/v1/login/test", method = RequestMethod.GET)
    public Object test() {
        return loginService.test();
    }

}
