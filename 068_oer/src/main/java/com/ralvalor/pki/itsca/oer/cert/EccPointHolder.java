/*
 * Reads an encoded EccPoint back into an OEREccPoint bean holding the point type, a PublicKey and
 * a hex string. The first byte of the buffer is the CHOICE tag, and subtracting 128 gives the
 * option index. Indexes 2 and 3 rebuild the key from x through X509Utils.decodePoint, with a flag
 * telling whether y is odd. Index 4 rebuilds an SM2 key from x and y. Indexes 0 and 1 are only
 * logged and yield null, and any other index throws.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.asn1.EccPoint;
import com.ralvalor.pki.itsca.oer.asn1.Uncompressed;
import com.ralvalor.pki.itsca.oer.cert.bean.EccPointType;
import com.ralvalor.pki.itsca.oer.cert.bean.OEREccPoint;
import com.ralvalor.pki.itsca.oer.utils.X509Utils;

import java.math.BigInteger;
import java.security.PublicKey;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EccPointHolder {

    private static Logger logger = LoggerFactory.getLogger(EccPointHolder.class);



    /**
     * buf must hold at least one byte, because the tag is read from buf[0] after the full parse by
     * EccPoint.getInstance.
     */
    public static OEREccPoint build(byte[] buf) throws Exception {
        EccPoint eccPoint = EccPoint.getInstance(buf);
        // 首字节为 EccPoint 的 CHOICE 标签，减去 128 得到选项序号
        BigInteger choice = BigIntegers.fromUnsignedByteArray(buf,0,1);
        OEREccPoint oerEccPoint = new OEREccPoint();
        // For example, a first byte of 0x82 (130) gives 130 - 128 = 2, which selects compressedY0.
        // A first byte of 0x84 gives 4, which selects Uncompressed.
        if (choice.intValue() - 128 ==0) {
            logger.debug("EccPoint choice xOnly");
        } else if (choice.intValue() -128 ==1) {
            logger.debug("EccPoint choice fill");
        } else if (choice.intValue() -128 ==2) {
            logger.debug("EccPoint choice compressedY0");
            oerEccPoint.setEccPointType(EccPointType.COMPRESSED_Y0);
            // false marks an even y, matching compressedY0. The compressedY1 branch passes true.
            oerEccPoint.setPublicKey(X509Utils.decodePoint(false,eccPoint.getCompressedY0().getString()));
            oerEccPoint.setPublicKeyStr(Hex.toHexString(eccPoint.getCompressedY0().getString()));
            return oerEccPoint;
        } else if (choice.intValue() -128 ==3) {
            logger.debug("EccPoint choice compressedY1");
            oerEccPoint.setEccPointType(EccPointType.COMPRESSED_Y1);
            oerEccPoint.setPublicKey(X509Utils.decodePoint(true,eccPoint.getCompressedY1().getString()));
            oerEccPoint.setPublicKeyStr(Hex.toHexString(eccPoint.getCompressedY1().getString()));
            return oerEccPoint;
        } else if (choice.intValue() -128 ==4) {
            logger.debug("EccPoint choice Uncompressed");
            oerEccPoint.setEccPointType(EccPointType.UNCOMPRESSED);
            oerEccPoint.setPublicKey(getUncompressed(eccPoint.getUncompressed()));
            // Here the hex string covers the whole Uncompressed encoding. The compressed branches
            // hex only the x octets.
            oerEccPoint.setPublicKeyStr(Hex.toHexString(eccPoint.getUncompressed().getEncode()));
            return oerEccPoint;
        } else {
            logger.error("EccPoint choice is error " + choice.intValue() );
            throw new Exception("不支持的类型");
        }
        // Only the xOnly and fill branches reach this line, so those two choices return null.
        return null;
    }


    /**
     * Takes the raw x and y octets and hands them to X509Utils to form an SM2 public key.
     */
    private static PublicKey getUncompressed(Uncompressed uncompressed) throws Exception {
        byte[] x = uncompressed.getX().getString();
        byte[] y= uncompressed.getY().getString();
        return X509Utils.convertSM2PublicKey(x,y);
    }


}
