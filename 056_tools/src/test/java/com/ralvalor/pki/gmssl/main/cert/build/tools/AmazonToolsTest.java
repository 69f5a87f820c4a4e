/*
 * Sets up one P-256 key pair on the HSM through its JCE provider, then runs two command-line tools
 * against it. The @BeforeAll step logs in, builds public and private attribute maps that differ
 * only in label and curve, and generates the pair, which stays on the HSM under those labels. The
 * first test checks that the PKCS#10 request tool writes a non-empty file for the key labelled
 * "52". The second captures stdout to check that the HSM init check prints exactly two "true"
 * lines.
 */
package com.ralvalor.pki.gmssl.main.cert.build.tools;

import com.amazonaws.cloudhsm.jce.provider.CloudHsmProvider;
import com.amazonaws.cloudhsm.jce.provider.attributes.EcParams;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMapBuilder;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AmazonToolsTest {

    /** The HSM holds a P-256 key pair at index 52 (private label "52", public label "51"), as its key tools leave it. */
    @BeforeAll
    static void provisionKey() throws Exception {
        // Runs first so that the provider lookup below finds a registered provider, since
        // Security.getProvider returns null for a name that is not registered.
        GMSSLPkiCryptoInit.getAmazonHsmInstance("hsm_operator", "hsm-test-password");
        KeyAttributesMap publicAttributes = new KeyAttributesMap();
        publicAttributes.put(KeyAttribute.LABEL, "51");
        // Only the public template carries the curve, so the generator takes the key size from the
        // public attributes and gives the private half just its label.
        publicAttributes.put(KeyAttribute.EC_PARAMS, EcParams.EC_CURVE_PRIME256);
        KeyAttributesMap privateAttributes = new KeyAttributesMap();
        privateAttributes.put(KeyAttribute.LABEL, "52");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", Security.getProvider(CloudHsmProvider.PROVIDER_NAME));
        generator.initialize(new KeyPairAttributesMapBuilder().withPublic(publicAttributes).withPrivate(privateAttributes).build());
        // The returned pair is dropped: the tests find the key on the HSM by its labels, not
        // through this object.
        generator.generateKeyPair();
    }

    @Test
    void p10IsWrittenForTheHsmKey(@TempDir Path dir) throws Exception {
        // The arguments are the private key label, subject DN, signature algorithm, HSM
        // credentials and output directory, so the expected file name is built from the DN and the
        // label.
        AmazonP10CertGenerate.main(new String[]{"52", "CN=p10,O=example,C=cn", "SHA256withECDSA", "hsm_operator",
                "hsm-test-password", dir.toString()});

        // The name is DN + "_" + label + ".p10". File.length() returns 0 for a missing file, so
        // this one check fails both when the file is absent and when it is empty.
        assertTrue(new File(dir.toFile(), "CN=p10,O=example,C=cn_52.p10").length() > 0);
    }

    @Test
    void initTestSignatureVerifiesOnHsmAndBc() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush sends every println into the buffer at once, so nothing is lost when
        // System.out is restored.
        System.setOut(new PrintStream(out, true));
        try {
            AmazonHsmInitTest.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }

        // The whole output must match, so any extra line the tool prints, or a missing line
        // separator, fails the test.
        assertEquals("true" + System.lineSeparator() + "true" + System.lineSeparator(), out.toString());
    }
}
