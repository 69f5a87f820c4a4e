/*
 * Contract for borrowing an HSM connection and handing it back.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm;

public interface HsmConnectionProvider {

    HsmConnection getConnection();

    void releaseConnection(HsmConnection hsmConnection);

}
