/*
 * Derives butterfly-expanded EC key pairs and combines keys for certificate reconstruction on the
 * P-256 and SM2 curves. Both expansionFunction overloads build the same 16-byte input x from three
 * parts: a 4-byte type prefix, the domain and time counters, and four zero bytes. function then
 * turns x into a scalar s below the curve order N. It SM4-encrypts x+1, x+2 and x+3 under key n,
 * XORs each result with its input, joins the three blocks and reduces them mod N. The public
 * overload returns Q + s·G and the private overload returns (d + s) mod N, so the two stay a
 * matching pair for the same arguments.
 */
package com.ralvalor.pki.itsca.oer.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP256R1Curve;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.util.BitArray;

public class ButterFlyKeyUtils {

    private static Logger logger;

    static {
        // Adds the BouncyCastle provider only if no provider named BC is installed yet, so it is
        // never registered twice.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        logger = LoggerFactory.getLogger(ButterFlyKeyUtils.class);
    }

    /**
     * *
     * 针对ECPublicKey：
     * 令ASJ的ButterFly key重构公钥为Q,则由：
     * Q = P + U
     * U = function(expansion(D,A,i,j))*G
     * Q和U是椭圆曲线上的点，所以ASJ接收解析后的信息元素后，可以由
     * U同时从G中还原出function(expansion(D，A，i，j))
     * 根据私钥信息和function(expansion(D，A，i，j))还原出ASJ的ButterFly key重构私钥
     *
     * @param prgnk  预分配请求者公钥
     * @param domain
     * @param time
     * @param n
     * @param isEnc: true代表加密发证实体,false代表签名发证实体
     * @return
     * @throws Exception
     */
    public static ECPublicKey expansionFunction(ECPublicKey prgnk, int domain, int time, byte[] n, boolean isEnc) throws Exception {
        //1 构造扩展数据 x = csi || i || j || ‘0’* 32  ‘0’* 32 固定表示等于 0x00000000
        byte[] xFirst = fillBitByte(32, isEnc);
        // The zero tail keeps the low 32 bits of x at zero, so the later x+1, x+2 and x+3 never
        // carry into the time field.
        byte[] xEnd = fillBitByte(32, false);
        // For domain=1, time=2 and isEnc=false, x is 00000000 00000001 00000002 00000000. With
        // isEnc=true the first four bytes become FFFFFFFF.
        byte[] x = iota(xFirst, domain, time, xEnd);
        GMSSLByteArrayUtils.printHexBinary(logger, "x", x);
        //2 计算F(n,x) = s
        BigInteger N = prgnk.getParameters().getN();
        // This must yield the same s as the private-key overload for the same domain, time, n and
        // isEnc. Otherwise the expanded public and private keys no longer correspond.
        BigInteger function = function(x, n, N);

        //3. 计算突破出来的扩展公钥
        return addExpansionEcPoint(prgnk, function);

    }

    /**
     * *
     * 针对ECPrivateKey：
     * 令ASJ的ButterFly key重构公钥为Q,则由：
     * Q = P + U
     * U = function(expansion(D,A,i,j))*G
     * Q和U是椭圆曲线上的点，所以ASJ接收解析后的信息元素后，可以由
     * U同时从G中还原出function(expansion(D，A，i，j))
     * 根据私钥信息和function(expansion(D，A，i，j))还原出ASJ的ButterFly key重构私钥
     *
     * @param prgnk  预分配请求者私钥
     * @param domain
     * @param time
     * @param n
     * @param isEnc: true代表加密发证实体,false代表签名发证实体
     * @return
     * @throws Exception
     */
    public static ECPrivateKey expansionFunction(ECPrivateKey prgnk, int domain, int time, byte[] n, boolean isEnc) throws Exception {

        //1 构造扩展数据 x = csi || i || j || ‘0’* 32  ‘0’* 32 固定表示等于 0x00000000
        byte[] xFirst = fillBitByte(32, isEnc);
        byte[] xEnd = fillBitByte(32, false);
        byte[] x = iota(xFirst, domain, time, xEnd);
        //2 计算F(n,x) = s
        BigInteger N = prgnk.getParameters().getN();
        // This repeats the public overload's derivation exactly, so that d + s matches the point Q
        // + s·G.
        BigInteger function = function(x, n, N);
        //3. 使用 s 与 d 相加；
        BigInteger b = function.add(prgnk.getD()).mod(N);

        //4. 计算突破出来的扩展私钥
        ECCurve curve = prgnk.getParameters().getCurve();
        // The curve comes from the input key, so the expanded key stays on the same curve. A curve
        // other than P-256 or SM2 yields null.
        return generateECPrivateWithBigInteger(curve, b);
    }

    /**
     * *
     * 组装ECPrivate
     *
     * @param curve
     * @param b
     * @return
     * @throws Exception
     */
    public static ECPrivateKey generateECPrivateWithBigInteger(ECCurve curve, BigInteger b) throws Exception{
        // Only SecP256R1Curve and SM2P256V1Curve are recognised, each with its own converter. Any
        // other curve returns null instead of throwing, so callers must check the result.
        if (curve instanceof SecP256R1Curve) {
            return (ECPrivateKey) X509Utils.convertNISTPPrivateKey(b);
        } else if (curve instanceof SM2P256V1Curve) {
            return (ECPrivateKey) X509Utils.convertSM2PrivateKey(b);
        }
        return null;
    }

    /**
     * *
     * 新公钥 =  ButterFlyKey重构公钥 + （F(n,x)*G)
     *
     * @param prgnk
     * @param function
     * @return
     * @throws Exception
     */
    public static ECPublicKey addExpansionEcPoint(ECPublicKey prgnk, BigInteger function) throws Exception {
        ECPoint G = prgnk.getParameters().getG();
        // s is already reduced mod N by function, so it lies in [0, N).
        ECPoint Function = G.multiply(function);
        ECPoint B = addECPoint(Function, prgnk.getQ());
        ECCurve curve = prgnk.getParameters().getCurve();
        return generateECPublicWithECPoint(curve, B);
    }

    /**
     * *
     * 组装ECPublickey
     *
     * @param curve
     * @param B
     * @return
     * @throws Exception
     */
    public static ECPublicKey generateECPublicWithECPoint(ECCurve curve, ECPoint B) throws Exception{
        // getAffineXCoord needs a normalized point, and points produced by addECPoint are
        // normalized.
        if (curve instanceof SecP256R1Curve) {
            return (ECPublicKey) X509Utils.convertNISTPPublicKey(B.getAffineXCoord().toBigInteger(), B.getAffineYCoord().toBigInteger());
        } else if (curve instanceof SM2P256V1Curve) {
            return (ECPublicKey) GMSSLX509Utils.convertSM2PublicKey(B.getAffineXCoord().toBigInteger(), B.getAffineYCoord().toBigInteger());
        }
        return null;
    }

    /**
     * F = (SM4_n(x+1) ⊕ (x+1)) || (SM4_n(x+2) ⊕ (x+2)) || (SM4_n(x+3) ⊕ (x+3)) mod N
     *
     * @param x
     * @throws Exception
     */
    private static BigInteger function(byte[] x, byte[] n, BigInteger N) throws Exception {
        GMSSLByteArrayUtils.printHexBinary(logger, "x", x);
        // Each counter is added to x as a 128-bit unsigned number and re-encoded as exactly 16
        // bytes, which is one SM4 block, as NoPadding ECB requires.
        byte[] x1 = add(x, 1);
        byte[] x2 = add(x, 2);
        byte[] x3 = add(x, 3);

        // n is the SM4 key, so it must be 16 bytes. One 16-byte block in gives one 16-byte block
        // out.
        byte[] sm4X1 = sm4Encrypt(n, x1);
        byte[] sm4X2 = sm4Encrypt(n, x2);
        byte[] sm4X3 = sm4Encrypt(n, x3);

        byte[] xor1 = xor(sm4X1, x1);
        byte[] xor2 = xor(sm4X2, x2);
        byte[] xor3 = xor(sm4X3, x3);

        // Blocks are joined in the order x+1, x+2, x+3, giving 48 bytes, a 384-bit value that is
        // then reduced modulo the 256-bit order N.
        byte[] makeUp = sortAndMakeUp(xor1, xor2, xor3);

        // The reduced value has no fixed width, and fromUnsignedByteArray reads it back regardless
        // of its length.
        byte[] function = mod(makeUp, N);
        return BigIntegers.fromUnsignedByteArray(function);
    }

    /**
     * *
     * 按原顺序转为16字节后补齐拼接
     *
     * @param xor1
     * @param xor2
     * @param xor3
     * @return
     */
    private static byte[] sortAndMakeUp(byte[] xor1, byte[] xor2, byte[] xor3) {
        List<BigInteger> list = new ArrayList<BigInteger>();
        list.add(BigIntegers.fromUnsignedByteArray(xor1));
        list.add(BigIntegers.fromUnsignedByteArray(xor2));
        list.add(BigIntegers.fromUnsignedByteArray(xor3));
        // Re-encoding pins each block to 16 bytes with leading zeros, so the concatenation offsets
        // stay at 0, 16 and 32.
        byte[] x= BigIntegers.asUnsignedByteArray(16,list.get(0));
        byte[] y= BigIntegers.asUnsignedByteArray(16,list.get(1));
        byte[] z= BigIntegers.asUnsignedByteArray(16,list.get(2));

        return functionInt(x, y, z);
    }

    /**
     * *
     * 将大端的int转换为字节
     *
     * @param i
     * @return
     */
    private static byte[] uint32(int i) {
        // Uses big-endian two's complement, so 1 becomes 00 00 00 01 and -1 becomes FF FF FF FF.
        return ByteBuffer.allocate(4).putInt(i).array();
    }

    /**
     * *
     * 将字节转换成整型后取模按大端转换为字节
     *
     * @param fint
     * @param N
     * @return
     */
    public static byte[] mod(byte[] fint, BigInteger N) {
        BigInteger f = BigIntegers.fromUnsignedByteArray(fint);
       // The output length follows the value, with leading zero bytes dropped.
       return BigIntegers.asUnsignedByteArray(f.mod(N));
    }

    /**
     * *
     * 两个ECPoint相加
     *
     * @param P
     * @param F
     * @return
     */
    public static ECPoint addECPoint(ECPoint P, ECPoint F) {
        // getDetachedPoint normalizes the sum to affine coordinates, which
        // generateECPublicWithECPoint reads through getAffineXCoord.
        return P.add(F).getDetachedPoint();
    }

    private static byte[] xor(byte[] a, byte[] b) {
        BigInteger aInt = BigIntegers.fromUnsignedByteArray(a);
        BigInteger bInt = BigIntegers.fromUnsignedByteArray(b);
        BigInteger xor = aInt.xor(bInt);
        // Left-pads the result to 16 bytes, since leading zero bytes would otherwise shorten it.
        return BigIntegers.asUnsignedByteArray(16,xor);
    }

    private static byte[] sm4Encrypt(byte[] k, byte[] data) throws Exception {
        // Encrypts the given block as-is, so the data length must be a multiple of 16 bytes.
        return GMSSLBCCipherUtils.symmetricECBEncrypt("SM4/ECB/NoPadding", k, data);
    }

    private static byte[] add(byte[] x, int i) {
        BigInteger result = BigIntegers.fromUnsignedByteArray(x).add(BigInteger.valueOf(i));
        // This throws if the sum needs more than 16 bytes. That cannot happen with x from the
        // expansion overloads, because its last four bytes are zero and at most 3 is added.
        return  BigIntegers.asUnsignedByteArray(16,result);
    }

    private static byte[] functionInt(byte[] first, byte[] second, byte[] third) {
        // Joins the three blocks in argument order, with no length checks.
        byte[] result = new byte[first.length + second.length + third.length];

        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        System.arraycopy(third, 0, result, first.length + second.length, third.length);

        return result;
    }

    private static byte[] iota(byte[] first, int i, int j, byte[] end) {
        byte[] formatI = getI(i);
        byte[] formatJ = getJ(j);

        // For the expansion input the total is 4 + 4 + 4 + 4 = 16 bytes.
        byte[] result = new byte[first.length + formatI.length + formatJ.length + end.length];

        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(formatI, 0, result, first.length, formatI.length);
        System.arraycopy(formatJ, 0, result, first.length + formatI.length, formatJ.length);
        System.arraycopy(end, 0, result, first.length + formatI.length + formatJ.length, end.length);

        return result;
    }

    private static byte[] fillBitByte(int count, boolean value) {
        boolean[] booleans = new boolean[count];
        for (int i = 0; i < booleans.length; i++) {
            booleans[i] = value;
        }
        // 32 equal bits pack into 4 bytes: all true gives FF FF FF FF and all false gives 00 00 00
        // 00.
        BitArray bitArray = new BitArray(booleans);
        return bitArray.toByteArray();
    }

    /**
     * *
     * 将int的i转成4字节大端表示
     *
     * @param i
     * @return
     */
    private static byte[] getI(int i) {
        byte[] printHexBinary = uint32(i);
        GMSSLByteArrayUtils.printHexBinary(logger, "i", printHexBinary);
        return printHexBinary;
    }

    /**
     * *
     * 将int的j转成4字节大端表示
     *
     * @param j
     * @return
     */
    private static byte[] getJ(int j) {
        byte[] printHexBinary = uint32(j);
        GMSSLByteArrayUtils.printHexBinary(logger, "j", printHexBinary);
        return printHexBinary;
    }


    public static ECPublicKey addECPublic(ECPublicKey A, ECPublicKey B) throws Exception {
        // The result's curve is taken from A, so A and B must lie on the same curve. The sum is
        // normalized before conversion.
        ECPoint detachedPoint = A.getQ().add(B.getQ()).getDetachedPoint();
        return generateECPublicWithECPoint(A.getParameters().getCurve(), detachedPoint);
    }

    /**
     * *
     * 对两个私钥值求和后模n
     * (A + B的私钥值) mod n
     * @param A
     * @param B
     * @return
     * @throws Exception
     */
    public static  ECPrivateKey addPrivateKey(BigInteger A, ECPrivateKey B) throws Exception {
        // A is a raw scalar, and the order and curve come from B. Reducing mod n keeps the new
        // private value within [0, n).
        BigInteger mod = A.add(B.getD()).mod(B.getParameters().getN());
        return generateECPrivateWithBigInteger(B.getParameters().getCurve(),mod);
    }

    public static  ECPrivateKey addPrivateKey(ECPrivateKey A, ECPrivateKey B) throws Exception {
        // The order and curve come from B, so both keys must share a curve for the sum to be
        // meaningful.
        BigInteger mod = A.getD().add(B.getD()).mod(B.getParameters().getN());
        return generateECPrivateWithBigInteger(B.getParameters().getCurve(),mod);
    }

}
