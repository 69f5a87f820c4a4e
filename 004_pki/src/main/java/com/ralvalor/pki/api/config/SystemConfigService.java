/*
 * Contract for system configuration. It covers reading basic options, editing CRL, report-CRL,
 * container and run-log settings, uploading and downloading configuration files, and managing CA
 * names, user CAs and chip containers.
 */
package com.ralvalor.pki.api.config;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.config.CrlConfVO;
import com.ralvalor.pki.vo.config.DownloadRunLogReqVO;
import com.ralvalor.pki.vo.config.EditContainerConfVO;
import com.ralvalor.pki.vo.config.EditLogLevelConf;
import com.ralvalor.pki.vo.config.ReportCrlItemVo;
import com.ralvalor.pki.vo.init.RootCaIssueInfoVO;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface SystemConfigService {

    /**
     * 获取基础配置项以及取值范围
     */
    Result getBasicConf();

    /**
     *CRL
     */
    Result editCrlConf(CrlConfVO crlConfVO);

    /**
     * CRL上传配置设置
     * @param reportCrlItems
     * @return
     */
    Result editReportCrlConf(List<ReportCrlItemVo> reportCrlItems);

    /**
     * Counterpart of getContainerConf, which takes no arguments.
     */
    Result editContainerConf(EditContainerConfVO editContainerConfVO);

    Result getContainerConf();

    Result editRunLogConf(EditLogLevelConf editLogLevelConf);

    Result downloadRunLog(DownloadRunLogReqVO reqVO);

    Result getServerCertInfo();

    /**
     * Takes a Spring MultipartFile, so the upload arrives as a multipart request part.
     */
    Result uploadConfigFile(MultipartFile multipartFile);

    /**
     * Receives the servlet response directly so the file content can be written to it, with
     * fileType choosing which file.
     */
    Result downConfigFile(String fileType, HttpServletResponse response);

    Result getCaBaseInfos();

    Result updateCaName(String caNickName);

    /**
     * 新增用户CA
     *
     * @param issueInfoVO
     */
    Result addUserCa(RootCaIssueInfoVO issueInfoVO, HttpServletResponse response);

    Result updateChipContainer(String containerName);

    Result getBaseInfo();

    Result getConfigInfo();
}
