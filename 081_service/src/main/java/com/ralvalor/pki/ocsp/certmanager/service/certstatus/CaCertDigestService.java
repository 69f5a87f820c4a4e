/*
 * Interface with three operations on CA certificate digests, two returning lists of strings.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import java.util.List;

public interface CaCertDigestService{

    public void computeCaCertDigest(List<String> caCertList) ;

    public List<String> updateCaCertDigest(String certBase64Str);

    public List<String> addOrUpdateCaCertDigest();
}
