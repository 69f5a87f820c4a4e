/*
 * Wraps encoded data into a signed SecuredMessage. Two overloads produce a self-signed message
 * with a Null signer and a digest-based signature. The third delegates to SecuredMessageBuilder to
 * sign with a certificate. Every input object is encoded first, so the signed bytes are whatever
 * its getEncode returns.
 */
package com.ralvalor.pki.itsca.oer.app;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.itsca.oer.asn1.CertRequest;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.HeaderInfo;
import com.ralvalor.pki.itsca.oer.asn1.ItsAidInt;
import com.ralvalor.pki.itsca.oer.asn1.Payload;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;
import com.ralvalor.pki.itsca.oer.asn1.SignedData;
import com.ralvalor.pki.itsca.oer.asn1.SignerInfo;
import com.ralvalor.pki.itsca.oer.asn1.TBSData;
import com.ralvalor.pki.itsca.oer.asn1.base.Null;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将请求、响应数据封装为签名的 SecuredMessage
 */
public class SecuredMessageBuild {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 申请者自签名：签名者为 self，签名数据为 certRequest 的编码
     */
    protected SecuredMessage build(PrivateKey privateKey, CertRequest certRequest, int itsAid) throws Exception {
        return buildSelfSigned(privateKey, certRequest.getEncode(), itsAid);
    }

    /**
     * 申请者自签名：签名者为 self，签名数据为 securedMessage 的编码
     */
    protected SecuredMessage build(PrivateKey privateKey, SecuredMessage securedMessage, int itsAid) throws Exception {
        return buildSelfSigned(privateKey, securedMessage.getEncode(), itsAid);
    }

    /**
     * 由证书持有者签名：签名者为证书
     */
    protected SecuredMessage build(PrivateKey privateKey, SecuredMessage respData, int itsAid, Certificate certificate) throws Exception {
        // itsAid is wrapped as ItsAidInt, and the certificate fills the signer role in place of
        // self.
        return SecuredMessageBuilder.buildSignedDataSecuredMessage(new ItsAidInt(itsAid), privateKey, certificate, respData.getEncode());
    }

    /**
     * 待签数据为 SM3(tbs) || SM3("")，与 OERUtils.verifySecuredMessageSignatureBySelf 对应
     */
    private SecuredMessage buildSelfSigned(PrivateKey privateKey, byte[] data, int itsAid) throws Exception {
        SignedData signedData = new SignedData();
        // A Null signer takes the place of a certificate, marking the message as self-signed.
        signedData.setSignerInfo(new SignerInfo(new Null()));

        TBSData tbsData = new TBSData();
        HeaderInfo headerInfo = new HeaderInfo();
        headerInfo.setItsAid(new ItsAidInt(itsAid));
        tbsData.setHeaderInfo(headerInfo);
        tbsData.setData(data);
        signedData.setTbs(tbsData);

        // The hash covers the encoded TBSData after both header and data are set, so changing
        // either after this line would leave a signature over stale content.
        byte[] tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(tbsData.getEncode());
        byte[] nullHash = GMSSLSM3DigestUtils.digestByYunhsm("".getBytes());
        // The two 32-byte SM3 digests are joined into 64 bytes, and those 64 bytes are what gets
        // signed.
        signedData.setSign(SignatureBuild.build(privateKey, ByteArrayUtils.buildUpByte(tbsHash, nullHash)));

        SecuredMessage securedMessage = new SecuredMessage();
        securedMessage.setPayload(new Payload(signedData));
        return securedMessage;
    }
}
