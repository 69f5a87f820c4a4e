/*
 * Requests and revokes SM2 encryption key pairs from a key-management device through the KmfApi
 * SDK, for a certificate identified by its encryption serial number. Each of the two working calls
 * opens its own device session from the fixed config file and builds an SDK request object plus a
 * response object shaped in advance. It then calls the SDK with the session's first handle and
 * closes the session in a finally block. On a successful apply, the returned public point is
 * turned back into a Java PublicKey and the enveloped private key is Base64-encoded into a
 * ResponseBean. Failures in either call, including a non-zero SDK return code, reach the caller as
 * a ServiceException.
 */
package com.ralvalor.pki.ca.certmanager.service.kms;

import com.ralvalor.km.api.KmfApi;
import com.ralvalor.km.api.bean.AlgId;
import com.ralvalor.km.api.bean.EccPublicKey;
import com.ralvalor.km.api.bean.EnvelopedKeyBlob;
import com.ralvalor.km.api.bean.KmPublicKey;
import com.ralvalor.km.api.request.AppUserInfo;
import com.ralvalor.km.api.request.AsymKeyApplyNode;
import com.ralvalor.km.api.request.AsymKeyApplyReq;
import com.ralvalor.km.api.request.AsymKeyRevokeNode;
import com.ralvalor.km.api.request.AsymKeyRevokeReq;
import com.ralvalor.km.api.respond.AsymKeyResp;
import com.ralvalor.km.api.respond.AsymKeyRespNode;
import com.ralvalor.km.api.respond.AsymKeyRevokeResp;
import com.ralvalor.km.api.respond.AsymKeyRevokeRespNode;
import com.ralvalor.pki.ca.certmanager.service.kms.bean.ResponseBean;
import com.ralvalor.pki.ca.certmanager.service.util.TaskNoUtil;
import com.ralvalor.pki.ca.certmanager.service.util.XdjaKmDeviceUtil;
import com.ralvalor.pki.ca.core.ca.util.gm.Sm2AlgUtil;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 密钥管理系统（SDK方式直接调用）业务层实现
 */
public class XdjaKmsSDKServiceImpl implements KmsService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Fixed path of the SDK configuration, read by openDeviceSession on every apply and revoke
     * call.
     */
    private final static String configPath="/usr/local/kmsdk/conf/kmsdk.conf";
    /**
     * One static SDK object is shared by all instances and all calls; only the sessions opened on
     * it belong to a single call.
     */
    private static KmfApi kmf = new KmfApi();

    @Override
    public ResponseBean applyEncKey(CaInfoVO caInfoVO, BigInteger encSn, PublicKey signPublicKey, Date notBefore, Date notAfter, String userName, String dsCode, String extendInfo, int keyLen, String sretSymAlg, String sretHashAlg, int keyAlg) {
        long[] session=null;
        try {

            // session[0] is the handle passed to the SDK below; once the session is open, the
            // finally block closes it whatever happens afterwards.
            session = XdjaKmDeviceUtil.openDeviceSession(kmf, configPath);
            //1.创建申请非对称密钥请求
            AsymKeyApplyReq asymKeyApplyReq = new AsymKeyApplyReq();
            AppUserInfo appUserInfo = new AppUserInfo();
            KmPublicKey kmPublicKey = new KmPublicKey();
            // Throws ClassCastException if signPublicKey is not an EC key; the catch below turns
            // that into a ServiceException.
            EccPublicKey eccPublicKey = transPublicFormat(signPublicKey);

            //格式化日期
            String NotBefore = DateTimeUtil.dateToZipStr(notBefore);
            String NotAfter = DateTimeUtil.dateToZipStr(notAfter);
            //生成任务号
            int tastNo = TaskNoUtil.getTaskNo(encSn);
            asymKeyApplyReq.setTaskNo(tastNo);
            asymKeyApplyReq.setNodeArrayCnt(1);
            // The constant 2 is compared with AlgTypeEnum.SM2's value; if they differ, the node
            // comes back with no key type, length or return algorithms set.
            AsymKeyApplyNode asymKeyApplyNode = getAsymKeyApplyNode(2);
            // The certificate number is the serial in lowercase hex without leading zeros, e.g.
            // serial 4096 gives "1000"; revokeEncKey builds the same string, so both calls name
            // the same key.
            appUserInfo.setUserCertNo(encSn.toString(16));
            kmPublicKey.setType(AlgId.SGD_SM2);
            kmPublicKey.setEccPublicKey(eccPublicKey);
            appUserInfo.setKmPublicKey(kmPublicKey);
            appUserInfo.setNotBefore(NotBefore);
            appUserInfo.setNotAfter(NotAfter);
            appUserInfo.setDsCode(dsCode);
            appUserInfo.setUserName(userName);
            appUserInfo.setExtendInfo(extendInfo);
            asymKeyApplyNode.setAppUserInfo(appUserInfo);
            asymKeyApplyReq.setAsymKeyApplyNodes(asymKeyApplyNode);

            //2.创建申请非对称密钥返回对象
            AsymKeyResp asymKeyResp = new AsymKeyResp();
            EccPublicKey eccPublicKey1 = new EccPublicKey();
            AsymKeyRespNode asymKeyRespNode = new AsymKeyRespNode();
            KmPublicKey kmPublicKey1 = new KmPublicKey();
            EnvelopedKeyBlob envelopedKeyBlob = new EnvelopedKeyBlob();
            kmPublicKey1.setEccPublicKey(eccPublicKey1);
            asymKeyRespNode.setKmPublicKey(kmPublicKey1);
            asymKeyRespNode.setEnvelopedKeyBlob(envelopedKeyBlob);
            asymKeyResp.setAsymKeyRespNode(asymKeyRespNode);

            logger.info("开始申请非对称密钥");
            logger.debug("调用KM>>>taskNo=" + asymKeyApplyReq.getTaskNo() + ",CertSn=" + asymKeyApplyReq.getAsymKeyApplyNodes().getAppUserInfo().getUserCertNo());
            logger.debug("调用KM>>公钥信息=" + asymKeyApplyReq.getAsymKeyApplyNodes().getAppUserInfo().getKmPublicKey().getEccPublicKey());
            // 3.调用km系统接口
            int ret = kmf.kmfasymkeyapply(session[0], asymKeyApplyReq, asymKeyResp);
            logger.info("申请非对称密钥结束,ret="+ret);
            // Only a return code of 0 is treated as success.
            if(0==ret){
                //调用成功，封装返回结果
                byte[] privateKeyStr =asymKeyResp.getAsymKeyRespNode().getEnvelopedKeyBlob().getPrivateKeyAsn1();
                logger.debug("密管系统已返回私钥");
                logger.debug("密管系统返回公钥："+ asymKeyResp.getAsymKeyRespNode().getKmPublicKey().getEccPublicKey());
                // Each returned coordinate passes through Sm2AlgUtil.convert64To32PointFormat
                // before GMSSLX509Utils builds the SM2 PublicKey from X and Y.
                PublicKey encPublicKey = GMSSLX509Utils.convertSM2PublicKey(Sm2AlgUtil.convert64To32PointFormat(asymKeyResp.getAsymKeyRespNode().getKmPublicKey().getEccPublicKey().getX()), Sm2AlgUtil.convert64To32PointFormat(asymKeyResp.getAsymKeyRespNode().getKmPublicKey().getEccPublicKey().getY()));
                // The private key's ASN.1 bytes are returned Base64-encoded, not as a key object.
                ResponseBean responseBean = new ResponseBean(encPublicKey, Base64.toBase64String(privateKeyStr));
                return responseBean;
            }else {
                logger.error("调用密管系统申请非对称密钥失败");
                throw new ServiceException("向示例科技密管系统申请密钥失败");
            }
        }catch (Exception e){
            // This also catches the ServiceException thrown for a non-zero code, so callers get
            // the same message with that exception attached as the cause.
            throw new ServiceException("向示例科技密管系统申请密钥失败",e);
        }finally {
            //4.关闭会话
            XdjaKmDeviceUtil.closeSession(kmf, session);
            logger.debug("KM会话关闭成功");
        }

    }

    @Override
    public void revokeEncKey(CaInfoVO caInfoVO, BigInteger encSn, int keyAlg) {
        long[] session=null;
        try{
            session = XdjaKmDeviceUtil.openDeviceSession(kmf, configPath);
            //1.创建撤销非对称密钥请求
            AsymKeyRevokeReq asymKeyRevokeReq = new AsymKeyRevokeReq();
            int tastNo = TaskNoUtil.getTaskNo(encSn);
            asymKeyRevokeReq.setTaskNo(tastNo);
            asymKeyRevokeReq.setNodeArrayCnt(1);
            AsymKeyRevokeNode asymKeyRevokeNode =new AsymKeyRevokeNode();
            // Same hex form as in applyEncKey, so the revoke names the key stored under that
            // certificate number.
            asymKeyRevokeNode.setUserCertNo(encSn.toString(16));
            asymKeyRevokeReq.setAsymKeyRevokeNode(asymKeyRevokeNode);

            //2.创建撤销非对称密钥返回对象
            AsymKeyRevokeResp asymKeyRevokeResp = new AsymKeyRevokeResp();
            AsymKeyRevokeRespNode asymKeyRevokeRespNode=new AsymKeyRevokeRespNode();
            asymKeyRevokeResp.setAsymKeyRevokeRespNode(asymKeyRevokeRespNode);

            logger.debug("调用Km撤销密钥信息>>>certSn="+asymKeyRevokeNode.getUserCertNo()+"，taskNo="+tastNo);
            //3.调用km系统接口
            int ret = kmf.kmfasymkeyrevoke(session[0], asymKeyRevokeReq, asymKeyRevokeResp);
            logger.debug("调用KM撤销密钥结束,返回ret="+ret);
            XdjaKmDeviceUtil.closeSession(kmf,session);
            logger.debug("KM会话关闭成功");
            if (0!=ret){
                logger.error("调用km撤销密钥失败");
                throw new ServiceException("调用km撤销密钥失败");
            }
            logger.info("调用KM撤销密钥成功，encCertSn="+encSn.toString(16));
        }catch (Exception e){
            // Wraps everything, including the ServiceException for a non-zero code, so callers
            // always see this message with the original as the cause.
            throw new ServiceException("调用KM撤销密钥异常",e);
        }finally {
            //4.关闭会话
            XdjaKmDeviceUtil.closeSession(kmf, session);
            logger.debug("KM会话关闭成功");
        }

    }

    @Override
    public ResponseBean restoreEncKey(CaInfoVO caInfoVO, BigInteger encSn, PublicKey signPublicKey, int keyAlg) {
        return null;
    }

    @Override
    public ResponseBean testApplyEncKey(Map<String, Object> tempMap, BigInteger signSn, PublicKey signPublicKey, Date notBefore, Date notAfter, String dn, Object o, Object o1, int keyLen, String sretSymAlg, String sretHashAlg) {
        return null;
    }

    /**
     * For the SM2 value, asks for a 256-bit SM2 key pair whose private key is returned wrapped
     * using SM2, SM4 in ECB mode and SM3; any other value yields a node with none of these set.
     */
    public AsymKeyApplyNode getAsymKeyApplyNode(Integer caAlg){

        AsymKeyApplyNode asymKeyApplyNode = new AsymKeyApplyNode();
        if (AlgTypeEnum.SM2.getValue()==caAlg){
            asymKeyApplyNode.setAppkeytype(AlgId.SGD_SM2);
            asymKeyApplyNode.setAppkeylen(256);
            asymKeyApplyNode.setRetAsymalg(AlgId.SGD_SM2);
            asymKeyApplyNode.setRetSymalg(AlgId.SGD_SM4_ECB);
            asymKeyApplyNode.setRetHashalg(AlgId.SGD_SM3);
        }
        return asymKeyApplyNode;
    }

    /**
     * Copies the affine X and Y of an EC key into the SDK's EccPublicKey with bit length 256.
     * BigInteger.toByteArray gives signed big-endian bytes, so a coordinate with its top bit set
     * arrives as 33 bytes with a leading zero, and a small one as fewer than 32. Those raw arrays
     * are what Sm2AlgUtil.convert32To64PointFormat receives.
     */
    public EccPublicKey transPublicFormat(PublicKey publicKey){
        ECPublicKey ecPublicKey= (ECPublicKey)publicKey;
        byte[] x =Sm2AlgUtil.convert32To64PointFormat(ecPublicKey.getW().getAffineX().toByteArray());
        byte[] y =Sm2AlgUtil.convert32To64PointFormat(ecPublicKey.getW().getAffineY().toByteArray());
        EccPublicKey eccPublicKey = new EccPublicKey(256,x,y);
        return eccPublicKey;
    }
}
