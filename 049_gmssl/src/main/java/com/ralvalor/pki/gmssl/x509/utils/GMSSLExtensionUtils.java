/*
 * Builds BouncyCastle X.509 Extension objects for certificates and CRLs, and reads some of them
 * back. Each gen method turns simple inputs into the matching ASN.1 structure, DER-encodes it, and
 * wraps it with its extension OID and a criticality flag fixed by that method. The inputs are URL
 * strings, maps from GeneralName tags to values, or numeric strings. The URL-based builders use
 * genDistributionPointName or the same URI GeneralName pattern. makeAttribute and parseAttribute
 * form a write/read pair over subject directory attributes, and
 * parseSubjectDirectoryAttributesExtensions uses parseAttribute to render a bracketed text
 * summary.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static helpers; no instance is needed, and the provider is registered once
 * when the class loads.
 */
public class GMSSLExtensionUtils {
    private static Logger logger = LoggerFactory.getLogger(GMSSLExtensionUtils.class.getName());

    static {
        // Adds the BouncyCastle provider only when no provider named "BC" is registered, so code
        // that has already registered it does not get a second copy.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static Extension genAuthorityInfoAccessExtension(String ldapUrl) throws IOException {
        // The URL becomes bytes in the platform default charset and is carried as an octet string
        // inside a URI GeneralName.
        ASN1OctetString ldapInstance = new DEROctetString(ldapUrl.getBytes());

        // A single caIssuers access description points to where the issuer's certificate can be
        // fetched; the extension is non-critical.
        AuthorityInformationAccess issueInfo = new AuthorityInformationAccess(new AccessDescription(
                AccessDescription.id_ad_caIssuers,
                new GeneralName(
                        GeneralName.uniformResourceIdentifier,
                        ldapInstance)
        ));
        return new Extension(Extension.authorityInfoAccess, false, issueInfo.getEncoded());
    }

    public static Extension genAuthorityInfoAccessExtension(String ldapUrl, String ocspUrl) throws IOException {
        ASN1OctetString ldapInstance = new DEROctetString(ldapUrl.getBytes());
        ASN1OctetString ocspInstance = new DEROctetString(ocspUrl.getBytes());

        // Two access descriptions in order: caIssuers with the first URL, then OCSP with the
        // second; a null URL makes getBytes throw a NullPointerException.
        AuthorityInformationAccess issueInfo = new AuthorityInformationAccess(new AccessDescription[]{
                new AccessDescription(
                        AccessDescription.id_ad_caIssuers,
                        new GeneralName(
                                GeneralName.uniformResourceIdentifier,
                                ldapInstance)
                ),
                new AccessDescription(
                        AccessDescription.id_ad_ocsp,
                        new GeneralName(
                                GeneralName.uniformResourceIdentifier,
                                ocspInstance)
                )
        });

        return new Extension(Extension.authorityInfoAccess, false, issueInfo.getEncoded());
    }

    public static Extension genSubjectInfoAccessExtension(String ldapUrl, String ocspUrl) throws IOException {
        ASN1OctetString ldapInstance = new DEROctetString(ldapUrl.getBytes());
        ASN1OctetString ocspInstance = new DEROctetString(ocspUrl.getBytes());

        // Same shape as the two-URL authority variant, but the first entry uses the caRepository
        // method and the result goes under the subject information access OID.
        SubjectInformationAccess subjectInfo = new SubjectInformationAccess(new AccessDescription[]{
                new AccessDescription(
                        SubjectInformationAccess.id_ad_caRepository,
                        new GeneralName(
                                GeneralName.uniformResourceIdentifier,
                                ldapInstance)
                ),
                new AccessDescription(
                        AccessDescription.id_ad_ocsp,
                        new GeneralName(
                                GeneralName.uniformResourceIdentifier,
                                ocspInstance)
                )
        });

        return new Extension(Extension.subjectInfoAccess, false, subjectInfo.getEncoded());
    }

    public static Extension genRootCertKeyUsageExtension() throws IOException {
        // Bits for signing certificates and CRLs, as a CA certificate needs; critical, so a
        // verifier that cannot process it must reject the certificate.
        KeyUsage keyUsage = new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign);
        return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
    }

    public static Extension genSignatureCertKeyUsageExtension() throws IOException {
        // digitalSignature plus nonRepudiation, for a key that signs but is not given any
        // encryption usage.
        KeyUsage keyUsage = new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
        return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
    }

    public static Extension genOCSPCertExtendedKeyUsageExtension() throws IOException {
        // Restricts the key to OCSP response signing, marked critical.
        return new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning).getEncoded());
    }

    public static Extension genEncryptCertKeyUsageExtension() throws IOException {
        // Encryption-side usages; used with the signature variant, it lets signing and encryption
        // keys sit in separate certificates.
        KeyUsage keyUsage = new KeyUsage(KeyUsage.keyAgreement | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment);
        return new Extension(Extension.keyUsage, true, keyUsage.getEncoded());
    }

    public static Extension genAuthorityKeyIdentifierExtension(X509Certificate rootCert) throws NoSuchAlgorithmException,
            CertificateEncodingException, IOException {
        // The identifier is taken from the given issuing certificate, so it matches that
        // certificate's key.
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        AuthorityKeyIdentifier authorityKeyIdentifier = extUtils.createAuthorityKeyIdentifier(rootCert);
        return new Extension(Extension.authorityKeyIdentifier, false, authorityKeyIdentifier.getEncoded());
    }

    public static Extension genSubjectKeyIdentifierExtension(PublicKey publicKey) throws IOException, NoSuchAlgorithmException {
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        // Computed as a digest of the public key, so the same key always yields the same
        // identifier.
        SubjectKeyIdentifier subjectKeyIdentifier = extUtils.createSubjectKeyIdentifier(publicKey);
        return new Extension(Extension.subjectKeyIdentifier, false, subjectKeyIdentifier.getEncoded());
    }

    /**
     * 生成基本约束项
     * @param pathLenConstraint 证书链路长度
     */
    public static Extension genBasicConstraintsExtension(Integer pathLenConstraint) throws IOException {
        // null means a CA with no path length limit; otherwise the Integer is unboxed and
        // BasicConstraints(int) also marks the subject as a CA, e.g. 0 lets it issue only
        // end-entity certificates.
        if (pathLenConstraint == null) {
            return new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded());
        }
        return new Extension(Extension.basicConstraints, true, new BasicConstraints(pathLenConstraint).getEncoded());
    }

    public static Extension genCRLDistributionPointsExtension(String crlLdapUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(crlLdapUrl);
        ReasonFlags reasonFlags = null;
        // With no reasons and no CRL issuer, the point covers all revocation reasons and the CRL
        // is issued by the certificate issuer.
        DistributionPoint distributionPoint = new DistributionPoint(dpn, reasonFlags, null);
        DistributionPoint[] distributionPoints =new DistributionPoint[]{distributionPoint};
        CRLDistPoint crlDistPoint = new CRLDistPoint(distributionPoints);
        return new Extension(Extension.cRLDistributionPoints, false, crlDistPoint.getEncoded());
    }

    public static Extension genFreshestCRL(String drlLdapUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(drlLdapUrl);
        // Same single-point structure as the CRL distribution points, stored under the freshest
        // CRL OID, which locates delta CRLs.
        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[] {new DistributionPoint(dpn, null, null)});
        return new Extension(Extension.freshestCRL, false, crlDistPoint.getEncoded());
    }

    public static List<Extension> getCertificateExtensions(X509Certificate cert) throws CertificateEncodingException, IOException {
        List<Extension> extensions = new ArrayList<>();

        // Re-parses the certificate's DER encoding with BouncyCastle so each extension comes back
        // as an Extension object with its criticality and value.
        X509CertificateHolder holder = new X509CertificateHolder(cert.getEncoded());
        List list = holder.getExtensionOIDs();

        // Extensions are added in the order the holder lists their OIDs.
        for (Object e : list) {
            extensions.add(holder.getExtension((ASN1ObjectIdentifier) e));
        }

        return extensions;
    }

    public static Extension genSubjectDirectoryAttributesExtension(String title, boolean critical) throws IOException {
        Vector<Attribute> attributes = new Vector<>();
        // Title is optional; a null title is simply left out.
        if (title != null) {
            attributes.add(makeAttribute(BCStyle.T, title));
        }
        // Country of citizenship is always added with the fixed value "CN", so the attribute list
        // is never empty.
        attributes.add(makeAttribute(BCStyle.COUNTRY_OF_CITIZENSHIP, "CN"));
        SubjectDirectoryAttributes subjectDirectoryAttributes = new SubjectDirectoryAttributes(attributes);
        return new Extension(Extension.subjectDirectoryAttributes, critical, subjectDirectoryAttributes.getEncoded());
    }

    //创建属性
    public static Attribute makeAttribute(ASN1ObjectIdentifier oid,String value){
        // Stores the value as default-charset bytes in a one-element set; parseAttribute reads it
        // back through the same octet-string form.
        DERSet valueSet = new DERSet(new DEROctetString(value.getBytes()));
        return new Attribute(oid,valueSet);
    }

    public static void parseAttribute(Attribute attribute, ASN1ObjectIdentifier oid, String valueName, StringBuilder sb) {
        // An attribute of another type leaves sb untouched, so callers can test several OIDs
        // against one attribute.
        if (oid.equals(attribute.getAttrType())) {
            ASN1Set set = attribute.getAttrValues();
            // Only the first value in the set is read and any others are ignored; a value that is
            // not an octet string makes getInstance throw.
            ASN1OctetString valueInstance = DEROctetString.getInstance(set.getObjectAt(0));
            String value = new String(valueInstance.getOctets());
            // Each match ends with a comma, which the caller strips after the last entry.
            sb.append(valueName).append("=").append(value).append(",");
        }
    }

    public static String parseSubjectDirectoryAttributesExtensions(byte[] octets) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // octets must be the DER encoding of the SubjectDirectoryAttributes sequence itself, that
        // is, the extension's inner value rather than the whole extension.
        SubjectDirectoryAttributes subjectDirectoryAttributes = SubjectDirectoryAttributes.getInstance(octets);
        Vector attributes = subjectDirectoryAttributes.getAttributes();
        for (Object attr : attributes) {
            Attribute attribute = (Attribute) attr;

            // Each attribute is checked against both known types; an attribute of any other type
            // produces no output.
            parseAttribute(attribute, BCStyle.T, "Title", sb);
            parseAttribute(attribute, BCStyle.COUNTRY_OF_CITIZENSHIP, "CountryOfCitizenship", sb);

        }
        // Drops the trailing comma. For a title "Eng" the result is
        // "[Title=Eng,CountryOfCitizenship=CN]". If no attribute matched, nothing is removed
        // and the result is "[]".
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    public static Extension genSubjectAlternativeName(boolean isCritical, Map<Integer, String> values) throws IOException{
        List<GeneralName> list = new ArrayList<>();

        // Each key is a GeneralName tag and its value is the name text, e.g. key
        // GeneralName.dNSName with "example.com" gives one DNS entry; the map allows one name per
        // tag, in the map's iteration order.
        for (Integer type : values.keySet()) {
            String value = values.get(type);
            GeneralName generalName = new GeneralName(type, value);
            list.add(generalName);
        }
        // An empty map gives an empty GeneralNames sequence.
        GeneralName[] generalNamesArray = list.toArray(new GeneralName[values.size()]);
        GeneralNames generalNames = new GeneralNames(generalNamesArray);
        return new Extension(Extension.subjectAlternativeName, isCritical, generalNames.getEncoded());
    }


    public static Extension genNameConstraints(boolean isCritical, Map<Integer, String> permittedValues, Map<Integer, String> excludedValues) throws IOException{
        List<GeneralSubtree> permitted = new ArrayList<>();
        List<GeneralSubtree> excluded = new ArrayList<>();

        // Each subtree gets minimum 0 and no maximum; keys are GeneralName tags as in
        // genSubjectAlternativeName, and both maps must be non-null.
        for (Integer type : permittedValues.keySet()) {
            String value = permittedValues.get(type);
            GeneralName generalName = new GeneralName(type, value);
            GeneralSubtree generalSubtree = new GeneralSubtree(generalName, new BigInteger(String.valueOf(0)), null);
            permitted.add(generalSubtree);
        }

        for (Integer type : excludedValues.keySet()) {
            String value = excludedValues.get(type);
            GeneralName generalName = new GeneralName(type, value);
            excluded.add(new GeneralSubtree(generalName, new BigInteger(String.valueOf(0)), null));
        }

        // An empty list becomes null, so NameConstraints omits that field instead of writing an
        // empty sequence.
        GeneralSubtree[] permittedSubtrees = permitted.isEmpty() ? null : permitted.toArray(new GeneralSubtree[permitted.size()]);
        GeneralSubtree[] excludedSubtrees = excluded.isEmpty() ? null : excluded.toArray(new GeneralSubtree[excluded.size()]);

        NameConstraints nameConstraints = new NameConstraints(permittedSubtrees, excludedSubtrees);
        return new Extension(Extension.nameConstraints, isCritical, nameConstraints.getEncoded());
    }

    public static Extension genPolicyConstraints(boolean isCritical, String requireExplicitPolicy, String inhibitPolicyMapping) throws IOException{
        // Both strings are parsed as decimal integers, so a null or non-numeric string throws;
        // e.g. "0" requires an explicit policy at once, and "1" allows policy mapping in one more
        // certificate.
        PolicyConstraints policyConstraints = new PolicyConstraints(new BigInteger(requireExplicitPolicy), new BigInteger(inhibitPolicyMapping));
        return new Extension(Extension.policyConstraints, isCritical, policyConstraints.getEncoded());
    }

    public static Extension genARLExtension(String arlLdapUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(arlLdapUrl);
        // Scopes the CRL to CA certificates revoked for CA compromise: not user certificates, only
        // CA certificates, reason cACompromise only, not indirect, no attribute certificates.
        ReasonFlags reasonFlags = new ReasonFlags(ReasonFlags.cACompromise);
        IssuingDistributionPoint point = new IssuingDistributionPoint(dpn, false, true, reasonFlags, false, false);
        return new Extension(Extension.issuingDistributionPoint, true, point.getEncoded());
    }

    public static Extension genDRLExtension(int baseNumber) throws IOException {
        // Marks the CRL as a delta CRL whose base is the CRL with this number; the int is widened
        // to BigInteger, and the extension is critical.
        CRLNumber basecrlnum = new CRLNumber(BigInteger.valueOf(baseNumber));
        return new Extension(Extension.deltaCRLIndicator, true, basecrlnum.getEncoded());
    }


    public static DistributionPointName genDistributionPointName(String ldapUrl) {
        // Builds a full-name distribution point holding one URI GeneralName, used by the CRL,
        // freshest CRL and ARL builders.
        DEROctetString instance = new DEROctetString(ldapUrl.getBytes());
        GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, instance);
        GeneralNames gns = new GeneralNames(gn);
        return new DistributionPointName(DistributionPointName.FULL_NAME, gns);
    }

}
