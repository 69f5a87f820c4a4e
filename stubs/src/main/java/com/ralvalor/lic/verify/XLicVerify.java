/*
 * Stand-in for the outside licence verifier library (com.ralvalor.lic.verify): a verified licence.
 * The stand-in XlicLoad refuses every licence, so no instance of this type is ever handed out.
 */
package com.ralvalor.lic.verify;

public interface XLicVerify {

    long getValidStart();

    long getValidEnd();

    XLicPair<Integer, byte[]> getAnchorDevSn();

    XLicPair<Integer, Long> getElu32(String key);

    void xlicFree();
}
