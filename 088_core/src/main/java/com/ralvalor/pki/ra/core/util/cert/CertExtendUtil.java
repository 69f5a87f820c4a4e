/*
 * Checks a single GeneralName against a NameConstraints extension using BouncyCastle's
 * PKIXNameConstraintValidator, throwing PKIXNameConstraintValidatorException on a violation and
 * returning normally otherwise.
 */
package com.ralvalor.pki.ra.core.util.cert;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.jce.provider.PKIXNameConstraintValidator;
import org.bouncycastle.jce.provider.PKIXNameConstraintValidatorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书扩展项操作类
 */
public class CertExtendUtil {

    private static Logger logger = LoggerFactory.getLogger(CertExtendUtil.class);

    /**
     * 校验名称是否满足名称限制
     *
     * @param nameConstraints
     * @param generalName
     * @throws PKIXNameConstraintValidatorException
     */
    public static void checkNameConstraints(NameConstraints nameConstraints, GeneralName generalName) throws PKIXNameConstraintValidatorException {
        // Logs before the null check, so generalName must be non-null even when there are no
        // constraints.
        logger.debug("待检测名称类型：{}，待检测名字：{}", generalName.getTagNo(), generalName.getName().toString());
        //倘若名称限制为空，则放过
        if(nameConstraints == null){
            return;
        }
        // A new validator per call keeps no state between names. Permitted subtrees are
        // intersected in, excluded ones added one by one; a null array means no constraint of that
        // kind.
        PKIXNameConstraintValidator validator = new PKIXNameConstraintValidator();
        GeneralSubtree[] permitted = nameConstraints.getPermittedSubtrees();
        GeneralSubtree[] excluded = nameConstraints.getExcludedSubtrees();
        if (permitted != null) {
            validator.intersectPermittedSubtree(permitted);
        }
        if (excluded != null) {
            for (GeneralSubtree gs : excluded) {
                validator.addExcludedSubtree(gs);
            }
        }
        logger.debug(">>>>>>>>checkNameConstraints当前名称限制定义：{}", validator.toString());
        try {
            // Permitted is checked first, so a name that is both outside the permitted set and
            // excluded reports the permitted failure. The rethrow keeps only the message.
            validator.checkPermitted(generalName);
            validator.checkExcluded(generalName);
        } catch (PKIXNameConstraintValidatorException e) {
            throw new PKIXNameConstraintValidatorException(e.getMessage());
        }
    }
}
