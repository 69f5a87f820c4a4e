/*
 * Generates a new key pair that matches the admin CA's key algorithm, read from the shared
 * Constants CA map. The configured crypto device type selects one of two sets of generator calls.
 * Within each set, the algorithm selects SM2, RSA or a P-256 EC pair.
 */
package com.ralvalor.pki.ca.hsm.manager;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;

import java.security.KeyPair;

import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SoftAlgManagerImpl implements SoftAlgManager{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public KeyPair generateKeyPair(Integer length){
        try{
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            KeyPair keyPair = null;
            // Comparing intValue() compares the two Integers by number. The BC type uses the
            // BC-specific generators; any other type uses the alternatives.
            if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
                if(caInfoVO.getKeyAlg() == AlgTypeEnum.SM2.getValue()){
                    keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
                }else if(caInfoVO.getKeyAlg() == AlgTypeEnum.RSA.getValue()){
                    // A null length defaults to 2048 bits. Length applies only to RSA.
                    Integer algLength = null == length?2048:length;
                    keyPair = GMSSLRSAKeyUtils.generateKeyPairByBC(algLength);
                }else{
                    // Any algorithm other than SM2 or RSA falls through to an EC pair on
                    // secp256r1.
                    keyPair = GMSSLECUtils.generateKeyPair(NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
                }
            }else{
                if(caInfoVO.getKeyAlg() == AlgTypeEnum.SM2.getValue()){
                    keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECUtils.SM2p256);
                }else if(caInfoVO.getKeyAlg() == AlgTypeEnum.RSA.getValue()){
                    Integer algLength = null == length?2048:length;
                    keyPair = GMSSLRSAKeyUtils.generateRSAKeyPair(algLength);
                }else{
                    keyPair = GMSSLECKeyUtils.generateECKeyPair(GMSSLECKeyUtils.NISTp256);
                }
            }
            return keyPair;
        }catch (Exception e){
            // Any failure, including one from the configuration lookups, is rethrown as
            // ServiceException with its cause kept.
            throw new ServiceException("生成公私钥对异常", e);
        }
    }

}
