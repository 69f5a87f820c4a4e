/*
 * Issues a user certificate from a validated JSON body, optionally with a certificate request file
 * uploaded alongside it. Validation errors are checked first. When the issue type is the P10
 * variant, the uploaded file becomes mandatory and its text is copied into the VO. The VO is then
 * passed to UserService.issueUserCert, whose Result is returned.
 */
package com.ralvalor.pki.controller.user;

import com.ralvalor.pki.api.user.UserService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.CertIssueTypeEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.user.IssueCertVO;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/v1/user/")
public class UserCertController {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private UserService userService;

    @RequestMapping(value = "cert",method = RequestMethod.POST)
    public Object IssueUserCert(@Valid @RequestBody IssueCertVO issueCertVO, BindingResult bindingResult, @RequestParam(required = false) MultipartFile p10) throws Exception{
        logger.debug("开始签发用户证书，[{}],[{}]",issueCertVO,p10);
         // Any bean-validation failure on IssueCertVO stops the request with
         // ILLEGAL_REQUEST_PARAMETER before the issue type is read.
         if(bindingResult.hasErrors()){
             return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
         }
         // Only the P10 issue type needs the upload; for other types a p10 part, if sent, is
         // ignored.
         if ( issueCertVO.getIssueType().intValue() == CertIssueTypeEnum.ISSUE_WITH_P10.type ) {
            if ( null == p10 ) {
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
             // The bytes are decoded with the platform default charset.
             issueCertVO.setP10(new String(p10.getBytes()));
        }
        return userService.issueUserCert(issueCertVO);
    }
}
