/*
 * Normalises distinguished-name strings for parsing into X500Name. encodeDn splits a DN at each
 * comma and keeps a comma as a separator only before a segment that starts with a DefaultLookUp
 * key; other segments are joined to the previous value with an escaped comma. getRFC4519X500Name
 * parses that result with RFC4519StyleUpperCase, and deCodeDn removes the escapes again. Both
 * lookup tables are filled once in static initializers and shared by all callers.
 */
package com.ralvalor.pki.ca.core.util;

import com.ralvalor.pki.ca.core.RFC4519StyleUpperCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

public class DnUtil {
    public static Map<String, String> DN = new HashMap<>();
    public static final String DN_E = "E=";
    public static final String DN_EMAILADDRESS = "emailAddress=";
    static{
        DN.put("2.5.4.6", "C");
        DN.put("2.5.4.3", "CN");
        DN.put("2.5.4.7", "L");
        DN.put("2.5.4.10", "O");
        DN.put("2.5.4.11", "OU");
        DN.put("2.5.4.8", "ST");
        DN.put("0.9.2342.19200300.100.1.25", "DC");
        DN.put("2.5.4.46", "dnQualifier");
        DN.put("2.5.4.42", "givenName");
        DN.put("2.5.4.43", "initials");
        DN.put("2.5.4.4", "SN");
        DN.put("2.5.4.9", "street");
        DN.put("2.5.4.12", "title");
        DN.put("2.5.4.20", "telephoneNumber");
        DN.put("0.9.2342.19200300.100.1.1", "UID");
        DN.put(PKCSObjectIdentifiers.pkcs_9_at_emailAddress.getId(), "E");

    }

    /**
     * Lower-case key prefixes, each ending in "=", that encodeDn accepts as the start of a new
     * attribute; the first entry is the emailAddress OID in dotted form.
     */
    private static final List<String> DefaultLookUp = new ArrayList<>();

    static {
        DefaultLookUp.add(PKCSObjectIdentifiers.pkcs_9_at_emailAddress.getId()+"=");
        DefaultLookUp.add("businesscategory=");
        DefaultLookUp.add("c=");
        DefaultLookUp.add("cn=");
        DefaultLookUp.add("dc=");
        DefaultLookUp.add("description=");
        DefaultLookUp.add("destinationindicator=");
        DefaultLookUp.add("distinguishedname=");
        DefaultLookUp.add("dnqualifier=");
        DefaultLookUp.add("enhancedsearchguide=");
        DefaultLookUp.add("facsimiletelephonenumber=");
        DefaultLookUp.add("generationqualifier=");
        DefaultLookUp.add("givenname=");
        DefaultLookUp.add("houseidentifier=");
        DefaultLookUp.add("initials=");
        DefaultLookUp.add("internationalisdnnumber=");
        DefaultLookUp.add("l=");
        DefaultLookUp.add("member=");
        DefaultLookUp.add("name=");
        DefaultLookUp.add("o=");
        DefaultLookUp.add("ou=");
        DefaultLookUp.add("owner=");
        DefaultLookUp.add("physicaldeliveryofficename=");
        DefaultLookUp.add("postaladdress=");
        DefaultLookUp.add("postalcode=");
        DefaultLookUp.add("postofficebox=");
        DefaultLookUp.add("preferreddeliverymethod=");
        DefaultLookUp.add("registeredaddress=");
        DefaultLookUp.add("roleoccupant=");
        DefaultLookUp.add("searchguide=");
        DefaultLookUp.add("seealso=");
        DefaultLookUp.add("serialnumber=");
        DefaultLookUp.add("sn=");
        DefaultLookUp.add("st=");
        DefaultLookUp.add("street=");
        DefaultLookUp.add("telephonenumber=");
        DefaultLookUp.add("teletexterminalidentifier=");
        DefaultLookUp.add("telexnumber=");
        DefaultLookUp.add("title=");
        DefaultLookUp.add("uid=");
        DefaultLookUp.add("uniquemember=");
        DefaultLookUp.add("userpassword=");
        DefaultLookUp.add("x121address=");
        DefaultLookUp.add("x500uniqueidentifier=");

        // Aliases accepted in addition to the standard names above.
        DefaultLookUp.add("emailaddress=");
        DefaultLookUp.add("e=");
        
        DefaultLookUp.add("surname=");

    }

    /**
     * 将dn转换为RFC4519风格大写的X500Name
     *
     * @param dn dn
     * @return 4519风格的X500Name
     * @throws NamingException
     */
    public static X500Name getRFC4519X500Name(String dn) throws NamingException {
        // Escaping first keeps commas inside values: "CN=a, b,O=x" is parsed as two RDNs, with CN
        // value "a, b".
        dn = encodeDn(dn);
        return new X500Name(RFC4519StyleUpperCase.INSTANCE, dn);
    }

    /**
     * 将dn转换为RFC4519风格大写的X500Name
     *
     * @param name dn
     * @return 4519风格的X500Name
     */
    public static X500Name getRFC4519X500Name(ASN1Encodable name) {
        return X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, name);
    }

    /**
     * 如果DN是CN,B,A，那么做下替换
     *
     * @param x500Name dn
     * @return 正确的dn
     */
    public static String reverseDnSeq(X500Name x500Name) {
        RDN[] rdns = x500Name.getRDNs();
        // A DN with no RDNs yields the empty string.
        if (0 == rdns.length) {
            return "";
        }
        // Only the first attribute of each end RDN is checked. Example: "CN=a,O=b,C=x" starts with
        // CN, so it is rebuilt as C, O, CN, while "C=x,O=b,CN=a" is left as is.
        if (rdns[0].getFirst().getType().equals(RFC4519StyleUpperCase.cn) || rdns[rdns.length - 1].getFirst().getType().equals(RFC4519StyleUpperCase.c)) {
            // 交换顺序
            x500Name = new X500Name(RFC4519StyleUpperCase.INSTANCE, reverseRdns(rdns));
        }
        // An unreversed name prints in its own style; a reversed one prints with
        // RFC4519StyleUpperCase.
        return x500Name.toString();
    }

    /**
     * 翻转RDN[]的序列
     *
     * @param array
     * @return
     */
    public static RDN[] reverseRdns(RDN[] array) {
        RDN[] newArray = new RDN[array.length];
        for (int i = 0; i < newArray.length; i++) {
            // Position i takes element length-1-i, so [A,B,C] becomes [C,B,A]; the input array is
            // not modified.
            newArray[i] = array[(array.length - i) - 1];
        }
        return newArray;
    }

    public static String deCodeDn(String dn){
        // The regex matches a backslash followed by a comma, so "a\, b" becomes "a, b", undoing
        // the escape encodeDn adds.
        return dn.replaceAll("\\\\,",",");
    }

    //dn中包含两种不同的e表示的时候，统一表示为emailAddress
    public static String convertEToEmailAddress(String dn){
        // Rewrites every "E=" attribute key, case-sensitively, so both e-mail spellings end up as
        // emailAddress.
        return dn.replaceAll("(^|[,+])(\\s*)" + DN_E, "$1$2" + DN_EMAILADDRESS);
    }

    public static String encodeDn(String dnName) throws NamingException {
        String[] strs = dnName.split(",");
        StringBuffer dnBuffer = new StringBuffer();
        boolean flag = true;
        for(int i=0; i<strs.length; i++){
            boolean valueFlag = true;
            String dnSelf = strs[i];
            for(int n=0; n<DefaultLookUp.size(); n++) {
                String dnKey = DefaultLookUp.get(n);
                // Matching ignores case and all whitespace, so " C N = x" matches "cn=", but the
                // segment is appended in its original spelling.
                String convertDn = dnSelf.toLowerCase().trim().replaceAll("\\s+", "");
                if (convertDn.startsWith(dnKey.toLowerCase())) {
                    String[] convertDns = convertDn.split("=");
                    // split drops trailing empty strings, so "cn=" gives one part while "cn=a=b"
                    // gives three and is rejected.
                    if (convertDns.length >= 3) {
                        throw new NamingException("DN中同一个关键字中含有多个等号:" + dnSelf);
                    }
                    // flag stays true until the first recognised segment, so no leading comma is
                    // written.
                    if (flag) {
                        flag = false;
                    } else {
                        dnBuffer.append(",");
                    }
                    dnBuffer.append(dnSelf);
                    valueFlag = false;
                    break;
                }
            }
            if(valueFlag) {
                // An unrecognised segment may not contain "=", so "foo=bar" is rejected instead of
                // merged.
                if (dnSelf.contains("=")) {
                    throw new NamingException("DN中关键字对应的值中不能含有等号:" + dnSelf);
                }
                // If the very first segment has no known key, the result starts with "\,".
                // A comma already escaped in the input keeps its existing backslash.
                int bs = 0;
                // Counts trailing backslashes in the buffer; an odd count means the input comma
                // was already escaped. Example: "O=a\,b" splits into "O=a\" and "b", bs is 1, and
                // a plain comma restores "O=a\,b"; for "CN=a, b" bs is 0 and the result is "CN=a\,
                // b".
                while (bs < dnBuffer.length() && dnBuffer.charAt(dnBuffer.length() - 1 - bs) == '\\') {
                    bs++;
                }
                dnBuffer.append(bs % 2 == 1 ? "," : "\\,").append(dnSelf);
            }
        }
        return dnBuffer.toString();
    }
}
