/*
 * Runs second at startup (Order 2) and first creates the shared CRL scheduling pool in
 * CrlConstants. Only when system initialization is complete does it load every CRL template with
 * relation status and publish a CRL, then a DRL, for each one. Failures are only logged, so
 * application startup goes on.
 */
package com.ralvalor.pki.ca.task;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateListVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateQueryVO;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.CrlTemplateStatusEnum;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.util.CollectionUtils;

@Configuration
@Order(value=2)
public class CrlTask implements CommandLineRunner{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    CrlTemplateService crlTemplateService;

    @Value("${crl.thread.corePoolSize}")
    private String corePoolSize;

    //系统初始化服务
    @Autowired
    private ConfigFileService configFileService;

    @Override
    public void run(String... strings) throws Exception {
        // 创建一个定时器
        CrlConstants.CRL_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(Integer.parseInt(corePoolSize));
        try {
            //判断系统是否初始化完成
            if(!configFileService.verifySystemInitIsOK()) {
                logger.debug("系统未初始化完成，暂不开启crl发布!");
                return;
            }
            // 查询数据库已经建立关联的crl模版
            CrlTemplateQueryVO query = new CrlTemplateQueryVO();
            query.setCrlStatus(CrlTemplateStatusEnum.RELATION.getValue());

            query.setPageNo(1);
            // Page 1 with size Integer.MAX_VALUE returns all matching templates in a single page.
            query.setPageSize(Integer.MAX_VALUE);
            //分页查询
            PageInfo pageInfo = crlTemplateService.queryCrlTemplates(query);
            List<CrlTemplateListVO> list = (List<CrlTemplateListVO>) pageInfo.getDatas();

            // An empty or null list publishes nothing.
            if(!CollectionUtils.isEmpty(list)){
                // CRL publishing runs before DRL publishing for each template. An exception on one
                // item is logged and the remaining items are still published.
                list.forEach(item -> {
                    try {
                        // crl发布
                        crlTemplateService.doCrlPublish(item.getId());

                        // drl发布
                        crlTemplateService.doDrlPublish(item.getId());
                    } catch (Exception ex) {
                        logger.error("crl task发布失败, 模版id：{}", item.getId(), ex);
                    }
                });
            }

        }catch (Exception e){
            // Only the message is logged, without the stack trace, and the exception is not
            // rethrown.
            logger.error("crl task启动失败：{}",e.getMessage());
        }
    }
}
