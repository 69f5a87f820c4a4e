/*
 * Contract whose single method returns the next certificate serial number.
 */
package com.ralvalor.pki.ca.core.ca.util.gm.cert;

import java.math.BigInteger;

public interface CertSNAllocator {
	
    public BigInteger incrementAndGet() throws Exception ;

}
