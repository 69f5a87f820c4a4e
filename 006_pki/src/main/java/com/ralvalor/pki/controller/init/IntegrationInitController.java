/*
 * Serves the first-run setup of the combined edition: a fixed built-in admin login, creation of
 * the real admin, and recording of setup progress. The steps share state through the init step
 * that ConfigJson reads and writes. saveAdmin runs only while that step is DB_SET_STEP, and moves
 * it to ISSUE_SUPER_ADMIN_STEP once the admin is created. saveInitProcess then writes any step the
 * client sends, or marks the setup as ended and complete.
 */
package com.ralvalor.pki.controller.init;

import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.api.init.InitService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.InitStepEnum;
import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.vo.admin.AdminEditVO;
import com.ralvalor.pki.vo.init.InitProcessVO;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 描述：[融合版初始化接口]
 * <p>
 */
@RestController
@RequestMapping(value = "/v1/init/integration")
public class IntegrationInitController {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final String INIT_ADMIN_NAME = "admin";
    /**
     * Hashed once, when the class loads, with Shiro's DefaultPasswordService. login compares each
     * submitted password against this stored hash through commonService rather than against plain
     * text.
     */
    private static final String INIT_ADMIN_PASSWORD = new DefaultPasswordService().encryptPassword("<INIT_ADMIN_PASSWORD>");

    @Autowired
    private InitService initService;

    @Autowired
    private CommonService commonService;

    @PostMapping("login")
    public Object login(@RequestBody AdminEditVO adminEditVO) {
        logger.debug("初始化登录");
        // StringUtils.isEmpty treats null and "" alike, so a missing field is reported as a bad
        // parameter before any password check runs.
        if (StringUtils.isEmpty(adminEditVO.getName()) || StringUtils.isEmpty(adminEditVO.getPassword())) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        // The name must match "admin" exactly, case included. A wrong name and a wrong password
        // both return PASSWORD_IS_ERROR.
        if (INIT_ADMIN_NAME.equals(adminEditVO.getName())
                && commonService.checkPassword("admin", adminEditVO.getPassword(), INIT_ADMIN_PASSWORD)) {
            return Result.success("融合版初始化登录成功");
        } else {
            logger.debug("初始化登录错误");
            return Result.failure(ErrorEnum.PASSWORD_IS_ERROR);
        }
    }

    @PostMapping("saveAdmin")
    public Object saveSuperAdmin(@Valid @RequestBody AdminEditVO adminEditVO, BindingResult bindingResult) throws
            Exception {
        logger.debug("融合版初始化-保存管理员");
        if (bindingResult.hasErrors()) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        // This guard keeps the admin from being created before the database step or created a
        // second time after the step has moved on.
        if (ConfigJson.readInitStep() != InitStepEnum.DB_SET_STEP.type) {
            logger.debug("融合版初始化-保存管理员-初始化进度不符,为:{}", ConfigJson.readInitStep());
            return Result.failure(ErrorEnum.INIT_STEP_IS_ERROR);
        }
        Result result = initService.doIntegrationInit(adminEditVO);
        // On failure the step is left at DB_SET_STEP, so the same request can be sent again.
        if (result.isNotSuccess()) {
            return result;
        }
        //进度写入配置文件
        ConfigJson.writeInitStep(InitStepEnum.ISSUE_SUPER_ADMIN_STEP.type);
        logger.debug("融合版初始化-保存管理员-初始化管理员成功");
        return Result.success("初始化管理员成功");
    }

    /**
     * 保存初始化进度
     */
    @PostMapping("saveInitProcess")
    public Object saveInitProcess(@Valid @RequestBody InitProcessVO initProcessVO, BindingResult bindingResult) throws
            Exception {
        if (bindingResult.hasErrors()) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        // When initComplete equals IS, the client's initStep is ignored and END_STEP is written
        // along with the complete flag. Otherwise the step the client sends is written as it
        // stands.
        if (initProcessVO.getInitComplete().equals(IsOrNotEnum.IS.value)) {
            ConfigJson.writeInitStep(InitStepEnum.END_STEP.type);
            ConfigJson.writeInitComplete(IsOrNotEnum.IS.value);
        } else {
            //进度写入配置文件
            ConfigJson.writeInitStep(initProcessVO.getInitStep());
        }
        return Result.success("融合版初始化成功");
    }
}
