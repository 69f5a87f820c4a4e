/*
 * Maps system configuration requests under /v1/system onto SystemConfigService. Most handlers pass
 * their bound argument straight through and return the service's result as the response body. The
 * run-log download first fills in a default date window and the request's context path. The config
 * file endpoints hand over the uploaded multipart file, or the requested path and the servlet
 * response.
 */
package com.ralvalor.pki.controller.config;

import com.ralvalor.pki.api.config.SystemConfigService;
import com.ralvalor.pki.vo.config.CrlConfVO;
import com.ralvalor.pki.vo.config.DownloadRunLogReqVO;
import com.ralvalor.pki.vo.config.EditContainerConfVO;
import com.ralvalor.pki.vo.config.EditLogLevelConf;
import com.ralvalor.pki.vo.config.ReportCrlItemVo;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/v1/system")
public class SystemConfigController {

    @Autowired
    private SystemConfigService systemConfigService;

    @GetMapping("/serverCert")
    public Object getServerCertMsg() {
        return systemConfigService.getServerCertInfo();
    }

    @GetMapping("/basicConf")
    public Object getBasicConf() {
        return systemConfigService.getBasicConf();
    }

    @PutMapping("/crlConf")
    public Object editCrlConf(@RequestBody CrlConfVO crlConfVO){
        return systemConfigService.editCrlConf(crlConfVO);
    }

    @PutMapping("/containerConf")
    public Object editContainerConf(@RequestBody EditContainerConfVO containerConfVO){
        return systemConfigService.editContainerConf(containerConfVO);
    }

    @GetMapping("/containerConf")
    public Object getContainerConf(){
        return systemConfigService.getContainerConf();
    }

    @PutMapping("/reportCrlConf")
    public Object editReportCrlConf(@RequestBody List<ReportCrlItemVo> reportCrlItemVoList) {
        return systemConfigService.editReportCrlConf(reportCrlItemVoList);
    }

    @PutMapping("/logLevelConf")
    public Object editRunLogLevelConf(@RequestBody EditLogLevelConf logLevelConf) {
        return systemConfigService.editRunLogConf(logLevelConf);
    }

    @GetMapping("/runLog")
    public Object downLoadRunLog(DownloadRunLogReqVO downloadRunLogReq, HttpServletRequest request) {
        String contextPath = request.getContextPath();

        //若时间为空则默认下载当前时间近十五天内的日志
        if (downloadRunLogReq.getStartDate() == null || downloadRunLogReq.getEndDate() == null) {
            //毫秒数位86400000
            downloadRunLogReq.setStartDate(System.currentTimeMillis()  - 86400000 * 15);
            // This is a second currentTimeMillis call, so the end can be a few milliseconds later
            // than the instant the start was computed from.
            downloadRunLogReq.setEndDate(System.currentTimeMillis());
        }
        // The context path of the incoming request travels to the service together with the dates.
        downloadRunLogReq.setContextPath(contextPath);
        return systemConfigService.downloadRunLog(downloadRunLogReq);
    }


    @PostMapping("/config/upload")
    public Object uploadConfigFile(@RequestParam("file") MultipartFile file){
        return systemConfigService.uploadConfigFile(file);
    }

    @GetMapping("/config/download")
    public Object downloadConfigFile(@RequestParam String path, HttpServletResponse response){
        // The raw path string and the servlet response are passed on unchanged, and the service
        // decides what is written and returned.
        return systemConfigService.downConfigFile(path,response);
    }
}
