/*
 * Decryption parameters supplying a private key and the matching encryption certificate.
 */
package com.ralvalor.datamigration.fileapi.param;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface IParamSpecDecryptByBC extends IParamDecryptByBC {

    PrivateKey privateKey() ;

    X509Certificate encryptCertificate();
}
