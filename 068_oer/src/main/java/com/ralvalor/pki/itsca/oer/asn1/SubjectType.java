/*
 * Maps a certificate's one-byte subject type code to one of ten named Enumerated values and
 * reports the bytes after it as goal. getInstance switches on the code to build a SubjectType
 * around the matching constant. The constructor then registers values with the Enumerated base
 * through addValueToList. Codes 8 and 9 go beyond the list in the ASN.1 comment, which stops at 7.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 证书主体类型.
 *
 * <pre>
 * SubjectType ::= ENUMERATED{
 * 		enrollmentCredential(0),
 * 		authorizationTicket(1),
 * 		authorizationAuthority(2),
 * 		enrollmentAuthority(3),
 * 		rootCa(4),
 * 		crlSigner(5),
 * 		pseudonymCert(6),
 * 		pseudonymAuthority(7)
 *
 * }
 * </pre>
 */
public class SubjectType extends Enumerated {

    /**
     * Used only to record an unknown code before getInstance throws.
     */
    private static Logger logger = LoggerFactory.getLogger(SubjectType.class);

    // 入网证书
    public static final Value ENROLLMENT_CREDENTIAL = new Value(0, "ENROLLMENT_CREDENTIAL");
    // 授权票据
    public static final Value AUTHORIZATION_TICKET = new Value(1, "AUTHORIZATION_TICKET");
    // 授权机构
    public static final Value AUTHORIZATION_AUTHORITY = new Value(2, "AUTHORIZATION_AUTHORITY");
    // 注册机构
    public static final Value ENROLLMENT_AUTHORITY = new Value(3, "ENROLLMENT_AUTHORITY");
    // 根CA
    public static final Value ROOT_CA = new Value(4, "ROOT_CA");
    //CRL签名
    public static final Value CRL_SIGNER= new Value(5, "CRL_SIGNER");
    // 假名证书
    public static final Value PSEUDONYM_CERTIFICATE = new Value(6, "PSEUDONYM_CERTIFICATE");
    // 假名机构
    public static final Value PSEUDONYM_AUTHORITY = new Value(7, "PSEUDONYM_AUTHORITY");
    // 中间机构
    public static final Value INTERMEDIATE_AUTHORITY = new Value(8, "INTERMEDIATE_AUTHORITY");
    // 公安证书类型
    public static final Value POLICE_GENERATOR_AUTHORITY = new Value(9, "POLICE_GENERATOR_AUTHORITY");

    /**
     * 根据byte返回证书主体类型
     * @param bt byte类型数据
     * @return SubjectType证书主体类型
     */
    public static SubjectType getInstance(byte[] bt) throws Exception {

        // Every case assigns this, and the default throws, so it is always set when the goal step
        // runs.
        SubjectType subjectType;
        // Only the first byte is read, unsigned (0-255). For example, 0x04 gives ROOT_CA. Any
        // value above 9 throws.
        BigInteger intB = BigIntegers.fromUnsignedByteArray(bt, 0, 1);
        // A single unsigned byte always fits in an int, so intValue loses nothing here.
        switch (intB.intValue()){
            case 0:
                // Each case builds a new SubjectType rather than sharing one, so setting goal on
                // the result cannot affect another parse.
                subjectType = new SubjectType(ENROLLMENT_CREDENTIAL);
                break;
            case 1:
                subjectType = new SubjectType(AUTHORIZATION_TICKET);
                break;
            case 2:
                subjectType = new SubjectType(AUTHORIZATION_AUTHORITY);
                break;
            case 3:
                subjectType = new SubjectType(ENROLLMENT_AUTHORITY);
                break;
            case 4:
                subjectType = new SubjectType(ROOT_CA);
                break;
            case 5:
                subjectType = new SubjectType(CRL_SIGNER);
                break;
            case 6:
                subjectType = new SubjectType(PSEUDONYM_CERTIFICATE);
                break;
            case 7:
                subjectType = new SubjectType(PSEUDONYM_AUTHORITY);
                break;
            case 8:
                subjectType = new SubjectType(INTERMEDIATE_AUTHORITY);
                break;
            case 9:
                subjectType = new SubjectType(POLICE_GENERATOR_AUTHORITY);
                break;
            default:
                // The code is logged before the throw, so a rejected byte such as 0x0A appears
                // both in the log and in the exception message.
                logger.error("SubjectType choice is error " +intB.intValue());
                throw new Exception("unsupported SubjectType type "+ intB.intValue());
        }

        // bt must not be empty. The bytes after the one-byte value become goal for the next field.
        byte[] goal = new byte[bt.length - 1];
        System.arraycopy(bt, 1, goal, 0, goal.length);
        // With input 04 AA BB, the type is ROOT_CA and goal is AA BB, ready for SubjectInfo to
        // read the name from.
        subjectType.setGoal(goal);

        return subjectType;
    }

    /**
     * getInstance accepts 0 to 9, while the value list built here registers 0 to 7.
     */
    public SubjectType(Value defaultV) {
        // defaultV goes to the Enumerated base first; the registrations below always run in the
        // same order, 0 to 7, whatever value was passed.
        super(defaultV);
        addValueToList(ENROLLMENT_CREDENTIAL);
        addValueToList(AUTHORIZATION_TICKET);
        addValueToList(AUTHORIZATION_AUTHORITY);
        addValueToList(ENROLLMENT_AUTHORITY);
        addValueToList(ROOT_CA);
        addValueToList(CRL_SIGNER);
        addValueToList(PSEUDONYM_CERTIFICATE);
        addValueToList(PSEUDONYM_AUTHORITY);
    }

}
