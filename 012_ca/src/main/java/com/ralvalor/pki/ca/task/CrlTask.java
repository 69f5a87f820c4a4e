/*
 * At application startup, creates the shared scheduled pool used for CRL work, then publishes CRL
 * and DRL once for each CRL template in the related status. The pool is assigned before the
 * initialization check, so it exists even when publishing is skipped because the system is not yet
 * set up.
 */
package com.ralvalor.pki.ca.task;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateListVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateQueryVO;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.CrlTemplateStatusEnum;
import com.ralvalor.pki.ca.securitymanager.service.configfile.ConfigFileService;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class CrlTask  implements CommandLineRunner {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    CrlTemplateService crlTemplateService;

    @Value("${crl.thread.corePoolSize}")
    private String corePoolSize;

    @Autowired
    private ConfigFileService configFileService;

    @Override
    public void run(String... strings) throws Exception {
        // This sits outside the try block. If crl.thread.corePoolSize is not an integer, the
        // NumberFormatException escapes run, and a failing CommandLineRunner stops Spring Boot
        // startup. A negative size fails in the same way with IllegalArgumentException.
        CrlConstants.CRL_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(Integer.parseInt(corePoolSize));
        try {
            // Returning here leaves the executor in place but publishes nothing. A
            // CommandLineRunner runs once at startup, so this class does not try again later.
            if(!configFileService.verifySystemInitIsOK()){
                logger.debug("系统未初始化完成，暂不开启crl发布!");
                return ;
            }
            // 关联 的列表
            CrlTemplateQueryVO crlTemplateQueryVO = new CrlTemplateQueryVO();
            crlTemplateQueryVO.setCrlStatus(CrlTemplateStatusEnum.RELATION.value);
            crlTemplateQueryVO.setPageNo(1);
            // Page 1 with a size of Integer.MAX_VALUE fetches every matching template in one page,
            // so no paging loop is needed.
            crlTemplateQueryVO.setPageSize(Integer.MAX_VALUE);

            PageInfo pageInfo = crlTemplateService.queryCrlTemplates(crlTemplateQueryVO);
            List<CrlTemplateListVO> crlTemplateVOList = (List) pageInfo.getDatas();
            // 序列化执行定时发布
            if (!CollectionUtils.isEmpty(crlTemplateVOList)) {
                // Each template publishes CRL, then DRL, in turn on this thread. An exception
                // is logged and the remaining templates are still published.
                crlTemplateVOList.forEach(crlTemplateVO -> {
                    try {
                        crlTemplateService.doCrlPublish(crlTemplateVO.getId());
                        crlTemplateService.doDrlPublish(crlTemplateVO.getId());
                    } catch (Exception ex) {
                        logger.error("crl task发布失败, 模版id：{}", crlTemplateVO.getId(), ex);
                    }
                });
            }

        }catch (Exception e){
            // Catches failures from the initialization check or the template query. Only the
            // message goes to the logger, and the stack trace is printed to standard error.
            logger.error("crl task启动失败：{}",e.getMessage());
            e.printStackTrace();
        }

    }


}
