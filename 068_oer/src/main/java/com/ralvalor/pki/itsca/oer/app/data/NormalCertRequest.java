/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ralvalor.pki.itsca.oer.app.data;

public class NormalCertRequest {
}
