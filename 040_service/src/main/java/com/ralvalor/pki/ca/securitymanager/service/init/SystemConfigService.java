package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.securitymanager.service.vo.ArchiveConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CreateP10VO;
import com.ralvalor.pki.ca.securitymanager.service.vo.DirServerConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.OcspConfigVO;

import java.io.FileInputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * Setup of the services the CA works with: directory server, OCSP, archive certificate types and
 * the key management system. The key management system is set up either by a P10 request plus
 * imported sign and encryption certificates, or through saveXdjaKmConfig. chooseKmSystem selects
 * the type, and getKmSystemType reads it back.
 */
public interface SystemConfigService {

    /**
     * 获取不同算法下的基本配置
     *
     * @return
     */
    Result getBaseConfig();

    /**
     * RA 目录服务器配置
     *
     * @param dirServerConfigVO
     * @return
     */
    Result saveDirServerConfig(DirServerConfigVO dirServerConfigVO);

    /**
     * OCSP 证书服务配置
     *
     * @param ocspConfigVO
     * @return
     */
    Result saveOcspConfig(OcspConfigVO ocspConfigVO);

    /**
     * ca归档需要的证书类型
     *
     * @param archiveConfigVO
     * @return
     */
    Result saveArchiveConfig(ArchiveConfigVO archiveConfigVO);

    /**
     * ca归档查询需要的证书类型
     *
     * @return
     */
    Result getArchiveConfig();

    /**
     * 查看目录服务器配置
     *
     * @return
     */
    Result getDirServerConfig();

    /**
     * Ocsp 证书服务配置
     *
     * @return
     */

    Result getOcspConfig();

    /**
     * 获取KM的P10请求文件
     *
     * @param createP10VO
     * @return
     */
    Result genKmP10(CreateP10VO createP10VO);

    /**
     * 导入KMCA 的p7b证书
     *
     * @param signCertStream
     * @param encCertStream
     * @param kmConfigBean
     * @return
     */
    Result importKmConfig(FileInputStream signCertStream, FileInputStream encCertStream, KmConfigBean kmConfigBean);

    /**
     * Returns the key management settings. The saveXdjaKmConfig settings have their own getter,
     * getXdjaKmConfig.
     */
    Result getKmConfig();

    /**
     * Takes only a host and port, unlike testXdjaKmConfigConnection, which also needs the
     * certificate and key files.
     */
    Result testKmConfig(String host, Integer port);

    /**
     * km 是否配置
     * @return
     */
    public abstract Result testConfigKmInit();

    /**
     * km配置保存
     * @param kmType
     * @param addrIp
     * @param addrPort
     * @param pinMode
     * @param xdjaSignCert
     * @param xdjaEncCert
     * @param deviceNo
     * @param appName
     * @param keyContainerName
     * @param secretType
     * @param secretFileName
     * @return
     */
    Result saveXdjaKmConfig(Integer kmType, String addrIp, String addrPort, int pinMode, MultipartFile xdjaSignCert, MultipartFile xdjaEncCert, MultipartFile deviceNo, MultipartFile appName, MultipartFile keyContainerName, MultipartFile secretType, MultipartFile secretFileName) throws Exception;

    /**
     * 获取km配置信息
     * @return
     */
    public Result getXdjaKmConfig() throws Exception;


    /**
     * 用于选择使用的密钥管理系统
     *
     * @param kmSystemType
     * @return
     * @throws Exception
     */
    public Result chooseKmSystem(int kmSystemType) throws Exception;


    /**
     * 获取km系统类型
     * @return
     */
    public abstract Result getKmSystemType();


    /**
     * 用于km系统测试连接
     */
    public Result testXdjaKmConfigConnection(Integer kmType,String hostIp, String hostPort, int pinMode, MultipartFile signCertMultipartFile, MultipartFile encCertMultipartFile, MultipartFile deviceNoMultipartFile, MultipartFile appMultipartFile, MultipartFile keyContainerNameFile, MultipartFile secretTypeFile, MultipartFile secretFile);

}
