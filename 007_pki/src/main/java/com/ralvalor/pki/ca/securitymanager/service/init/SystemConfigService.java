/*
 * Declares read and write operations for the CA's system settings: base configuration, directory
 * server, OCSP and archive, with connection tests for the directory server and OCSP.
 * Key-management (KM) setup is offered in two forms. One generates a P10 and imports certificate
 * streams with a KmConfigBean. The other takes a key index, a private-key password, a host, a port
 * and seven uploaded certificate files. An int KM system type is chosen and read back separately.
 */
package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.securitymanager.service.vo.ArchiveConfigVO;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.securitymanager.service.vo.DirServerConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.OcspConfigVO;

import java.io.FileInputStream;

import org.springframework.web.multipart.MultipartFile;

public interface SystemConfigService {

	Result getBaseConfig();

	Result saveDirServerConfig(DirServerConfigVO dirServerConfigVO);

	Result saveOcspConfig(OcspConfigVO ocspConfigVO);

	Result saveArchiveConfig(ArchiveConfigVO archiveConfigVO);

	Result getArchiveConfig();

	Result getDirServerConfig();

	Result getOcspConfig();

	Result genKmP10(P10VO createP10VO);

	/**
	 * The two certificates arrive as FileInputStream rather than MultipartFile, and this signature
	 * does not fix who closes them.
	 */
	Result importKmConfig(FileInputStream kmCaCert, FileInputStream kmCommCert, KmConfigBean tmpKmConfigBean);

	Result getKmConfig();

	Result testKmConfig(String kmIp, Integer kmPort);

	Result testConfigKmInit();

	/**
	 * This method, getXdjaKmConfig and chooseKmSystem are the only three that declare throws
	 * Exception, so callers must handle checked failures from them.
	 */
	Result saveXdjaKmConfig(Integer keyIndex, String priKeyPwd, String kmIp, int kmPort,
							MultipartFile localSignCert, MultipartFile localEncCert,
							MultipartFile kmServerSignCert, MultipartFile kmServerEncCert,
							MultipartFile kmTrustCert, MultipartFile sslSignCert, MultipartFile sslEncCert)
			throws Exception;

	Result getXdjaKmConfig() throws Exception;

	Result chooseKmSystem(int kmSystemType) throws Exception;

	Result getKmSystemType();

    /**
     * Takes the same eleven arguments as the save method above but declares no checked exception.
     */
    Result testXdjaKmConfigConnection(Integer keyIndex, String priKeyPwd, String kmIp, int kmPort,
									  MultipartFile localSignCert, MultipartFile localEncCert,
									  MultipartFile kmServerSignCert, MultipartFile kmServerEncCert,
									  MultipartFile kmTrustCert, MultipartFile sslSignCert, MultipartFile sslEncCert);
    Result testDirServerConfig(DirServerConfigVO dirServerConfigVO);
	Result testOcspConfig(OcspConfigVO ocspConfigVO);
}
