/*
 * Declares lookups of a certificate's details or extensions, each keyed by the string sn.
 */
package com.ralvalor.pki.ra.service.manager.cert;

import com.ralvalor.pki.ra.core.common.Result;

public interface CertService {

    Result getCertDetailInfo(String sn);

    Result getCertExtensions(String sn);

}
