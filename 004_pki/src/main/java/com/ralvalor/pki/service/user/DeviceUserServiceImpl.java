/*
 * Manages device user records through DeviceUserDao and issues device certificates, writing them
 * into a zip on the caller's stream. Create and modify check device-number uniqueness before
 * writing. Issuance takes its public key either from an uploaded PKCS#10 request or from a key
 * pair generated here. Whether a key pair exists decides two things: the pattern handed to
 * UserCertIssuer (DOUBLE or SINGLE) and which zip entries follow sign.cer and ca.p7b. writeP12 and
 * zipEntry are static helpers that the issuing path calls while the zip is open.
 */
package com.ralvalor.pki.service.user;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.user.DeviceUserService;
import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.UserTypeEnum;
import com.ralvalor.pki.dao.user.DeviceUserDao;
import com.ralvalor.pki.models.DeviceUserDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.user.DeviceUserIssueCertVO;
import com.ralvalor.pki.vo.user.DeviceUserVO;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 设备用户：设备信息维护、权限及证书签发（证书文件打包为zip）
 */
@Service
public class DeviceUserServiceImpl implements DeviceUserService {

    /** 设备证书默认有效期（年） */
    private static final int DEFAULT_VALIDITY = 1;

    @Autowired
    private DeviceUserDao deviceUserDao;

    /**
     * Issues and persists the certificates, and returns a map whose keys are the Constants.PARAM_*
     * names and SIGN_SN.
     */
    @Autowired
    private UserCertIssuer userCertIssuer;

    /**
     * Supplies the CA certificate chain that matches the issued key's algorithm, for ca.p7b and
     * for the PKCS#12 chain.
     */
    @Autowired
    private CaManager caManager;

    /**
     * @param power 设备唯一标识
     */
    @Override
    public Result pageList(String deviceName, String power, int pageNum, int pageSize) {
        // The DAO applies both filters and the paging; each entity on the page is then mapped to a
        // VO, and PageUtil.toMap pairs the paging data with the mapped list.
        PageInfo<DeviceUserDO> pageInfo = deviceUserDao.pageInfo(deviceName, power, pageNum, pageSize);
        List<DeviceUserVO> list = new ArrayList<>();
        for (DeviceUserDO deviceUserDO : pageInfo.getList()) {
            list.add(toVO(deviceUserDO));
        }
        return Result.success(PageUtil.toMap(pageInfo, list));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.DEVICE_USER, desc = "新增设备用户")
    public Result create(DeviceUserVO deviceUserVO) {
        // Only null is rejected here; an empty device number or name passes on to the uniqueness
        // check.
        if (null == deviceUserVO.getDeviceNo() || null == deviceUserVO.getDeviceName()) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // Device numbers must be unique, so a second create with the same number fails before
        // anything is written.
        if (deviceUserDao.deviceExits(deviceUserVO.getDeviceNo())) {
            return Result.failure(ErrorEnum.USER_IS_EXIST);
        }
        DeviceUserDO deviceUserDO = new DeviceUserDO();
        // Copies every same-named property, so any field the VO and the DO share comes from the
        // request.
        BeanUtils.copyProperties(deviceUserVO, deviceUserDO);
        // Set after the copy, so the server time wins over any copied creation time.
        deviceUserDO.setGmtCreate(new Date());
        // The DAO returns the saved entity, and its generated id is the success payload.
        deviceUserDO = deviceUserDao.createDeviceUserInfo(deviceUserDO);
        return new ResultWithLogContent(Result.success(deviceUserDO.getId()),
                LogContentBuilder.buildAddDeviceLog(deviceUserVO.getDeviceNo()));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.DEVICE_USER, desc = "修改设备用户")
    public Result modify(DeviceUserVO deviceUserVO) {
        if (null == deviceUserDao.getById(deviceUserVO.getId())) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        // The current record is excluded, so saving a device under its own unchanged number is not
        // a conflict.
        if (deviceUserDao.deviceExitsNotSelf(deviceUserVO.getDeviceNo(), deviceUserVO.getId())) {
            return Result.failure(ErrorEnum.USER_IS_EXIST);
        }
        DeviceUserDO deviceUserDO = new DeviceUserDO();
        // Builds a fresh DO from the request alone; the stored creation time is not read, so the
        // DO carries only what the VO supplies.
        BeanUtils.copyProperties(deviceUserVO, deviceUserDO);
        deviceUserDao.modifyDeviceUser(deviceUserDO);
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildEditDeviceLog(deviceUserVO.getDeviceNo()));
    }

    @Override
    public Result getById(Long id) {
        DeviceUserDO deviceUserDO = deviceUserDao.getById(id);
        return null == deviceUserDO ? Result.failure(ErrorEnum.USER_NOT_EXIST) : Result.success(toVO(deviceUserDO));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.DEVICE_USER, desc = "修改设备权限")
    public Result updateDeviceUserPower(Long deviceUserId, String power) {
        DeviceUserDO deviceUserDO = deviceUserDao.getById(deviceUserId);
        if (null == deviceUserDO) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        // Integer.parseInt throws NumberFormatException for a null or non-numeric power, and
        // nothing here catches it; the log records the raw string.
        deviceUserDao.deviceUserPower(deviceUserId, Integer.parseInt(power));
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildDevicePowerChangeLog(deviceUserDO.getDeviceNo(), power));
    }

    /**
     * 签发设备证书，zip写入输出流：有申请书时为签名证书、加密证书及加密私钥信封，
     * 无申请书时系统产生密钥，为签名证书及其PKCS#12文件和口令；另含CA证书链
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "签发设备证书")
    public Result issueDeviceUserCert(Long userId, MultipartFile p10, DeviceUserIssueCertVO deviceUserIssueCertVO,
                                      OutputStream ots) {
        // A null id skips the DAO call and is reported as a missing user.
        DeviceUserDO deviceUserDO = null == userId ? null : deviceUserDao.getById(userId);
        if (null == deviceUserDO) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        // A null validity becomes DEFAULT_VALIDITY; any other value goes to the issuer unchanged.
        int validity = null == deviceUserIssueCertVO.getValidity() ? DEFAULT_VALIDITY
                : deviceUserIssueCertVO.getValidity();
        try {
            PublicKey publicKey;
            KeyPair keyPair = null;
            // A null or empty upload means the system generates the key instead.
            if (null != p10 && !p10.isEmpty()) {
                try {
                    // The upload's bytes are read as US-ASCII text before parsing; any failure in
                    // parsing or key extraction maps to P10_IS_ERROR.
                    publicKey = CertUtil.getPublicKey(CertUtil.parseP10(new String(p10.getBytes(),
                            StandardCharsets.US_ASCII)).getSubjectPublicKeyInfo());
                } catch (Exception e) {
                    return Result.failure(ErrorEnum.P10_IS_ERROR);
                }
            } else {
                // SM2 is the algorithm when the request names none.
                keyPair = CertUtil.generateKeyPair(null == deviceUserIssueCertVO.getAlg() ? AlgTypeEnum.SM2.alg
                        : deviceUserIssueCertVO.getAlg(), null);
                publicKey = keyPair.getPublic();
            }
            // A request-supplied key gets the DOUBLE pattern (signing plus encryption
            // certificate); a generated key gets SINGLE. Devices pass no card type.
            Result result = userCertIssuer.issue(UserTypeEnum.DEVICE_USER.type, deviceUserDO.getId(), publicKey,
                    deviceUserDO.getDeviceName(), deviceUserDO.getDeviceNo(), null, validity,
                    null == keyPair ? CertPatternTemplageEnum.DOUBLE : CertPatternTemplageEnum.SINGLE);
            // An issuer failure returns before anything has been written to the output stream.
            if (result.isNotSuccess()) {
                return result;
            }
            Map<?, ?> info = (Map<?, ?>) result.getInfo();
            // The CA is chosen from the user system by the public key's algorithm, so the bundled
            // chain matches the issued certificate.
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, CertUtil.getAlg(publicKey));
            // Wraps the caller's stream, which is finished but never closed here, so the caller
            // keeps ownership of it.
            ZipOutputStream zip = new ZipOutputStream(ots);
            // The issuer returns the certificate as a Base64 string; it is parsed back so
            // getEncoded yields the DER bytes for sign.cer.
            X509Certificate signCert = CertUtil.readCert((String) info.get(Constants.PARAM_SIGN_CERT));
            zipEntry(zip, "sign.cer", signCert.getEncoded());
            zipEntry(zip, "ca.p7b", CertUtil.toP7b(ca.getCertChain()));
            if (null == keyPair) {
                // Request path: the encryption certificate is Base64-decoded to DER, and the
                // encrypted private-key envelope is stored as ASCII text exactly as the issuer
                // returned it.
                zipEntry(zip, "enc.cer", Base64.decode((String) info.get(Constants.PARAM_ENC_CERT)));
                zipEntry(zip, "enc_private.env", ((String) info.get(Constants.PARAM_ENC_PRIVATE))
                        .getBytes(StandardCharsets.US_ASCII));
            } else {
                // Generated path: the private key leaves the server only inside the
                // password-protected PKCS#12.
                writeP12(zip, "sign.p12", keyPair.getPrivate(), signCert, ca);
            }
            // finish writes the zip central directory without closing the underlying stream;
            // without it the archive cannot be read. flush then pushes the buffered bytes to the
            // caller's stream.
            zip.finish();
            zip.flush();
            return new ResultWithLogContent(Result.success(), LogContentBuilder.buildIssueUserCertLog("设备用户",
                    (String) info.get(UserCertIssuer.SIGN_SN), deviceUserDO.getDeviceNo()));
        } catch (Exception e) {
            // Any checked failure after validation, including one partway through the zip, becomes
            // an IllegalStateException; bytes already written to the stream stay there.
            throw new IllegalStateException("签发设备证书失败", e);
        }
    }

    /**
     * 私钥及证书链写为PKCS#12，口令为随机值并写入 password.txt
     */
    static void writeP12(ZipOutputStream zip, String name, PrivateKey privateKey, X509Certificate cert, CaInfo ca)
            throws Exception {
        // 16 random bytes become a 32-character hex password.
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String password = Hex.toHexString(random);
        // Leaf certificate first, then the CA chain in the order getCertChain returns it.
        List<X509Certificate> chain = new ArrayList<>();
        chain.add(cert);
        chain.addAll(ca.getCertChain());
        zipEntry(zip, name, CertUtil.toP12(privateKey, chain.toArray(new X509Certificate[0]),
                password.toCharArray()));
        // The password is written as its own entry in the same archive.
        zipEntry(zip, "password.txt", password.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Each call writes one complete entry; closeEntry must run before the next putNextEntry.
     */
    static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Copies same-named properties only.
     */
    private DeviceUserVO toVO(DeviceUserDO deviceUserDO) {
        DeviceUserVO deviceUserVO = new DeviceUserVO();
        BeanUtils.copyProperties(deviceUserDO, deviceUserVO);
        return deviceUserVO;
    }
}
