// Stand-in for the Sansec KMC client's ASN.1 integer type (com.quatetix.asn1.ASN1Integer): the task
// number CA2KMC sends with each request.
package com.quatetix.asn1;

import java.math.BigInteger;

public class ASN1Integer {

    private final BigInteger value;

    public ASN1Integer(long value) {
        this.value = BigInteger.valueOf(value);
    }

    public BigInteger getValue() {
        return value;
    }
}
