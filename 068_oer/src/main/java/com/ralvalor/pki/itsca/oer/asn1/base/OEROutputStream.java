package com.ralvalor.pki.itsca.oer.asn1.base;

/**
 * OERObject输出流
 */
public class OEROutputStream {

}
