/*
 * Stand-in for the vendor's GM-TLS JSSE provider org.bouncycastle.jsse.provider.XDJAJsseProvider
 * (provider name "XDJAJSSE"; part of the vendor's own build of BouncyCastle's TLS library, not on
 * Maven Central). It serves the SSLContext protocol names the code asks for (GMSSLv1.1, its device
 * variants written into Tomcat's server.xml, TLSv1.2) and the PKIX key and trust manager factories
 * by handing on to BouncyCastle's JSSE provider (bctls 1.63). Every GMSSL name runs as TLS 1.2 with
 * ECDHE key exchange, signed with the SM2 key whose certificate allows digitalSignature (bctls'
 * key manager skips the encryption entry of a sign+enc key store); the encryption certificate takes
 * no part, and keys held in a crypto device (SdfPrivateKey) are not served. Its SSLEngines also
 * take the GM names the code enables (protocol "GMSSLv1.1", cipher suite "GMSSL_ECC_SM4_SM3") and
 * enable TLS 1.2 with ECDHE_ECDSA suites for them.
 * Two things bctls needs for SM2 certificates are supplied here through its public API:
 * - its JCA work runs on the "BC" provider, because the JDK cannot parse keys on the SM2 curve;
 * - TLS 1.2 has no code for the SM3withSM2 certificate signature, and bctls refuses a peer
 *   certificate whose signature its signature_algorithms list cannot name; for that check only,
 *   such a certificate counts as ECDSA/SHA-256. The trust manager still verifies the chain with
 *   SM3withSM2.
 * bctls' jar is signed and the JVM refuses unsigned classes beside signed ones in one package, so
 * stubs/pom.xml puts an unsigned copy of bctls into this module's jar.
 */
package org.bouncycastle.jsse.provider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCrypto;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCertificate;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCrypto;
import org.bouncycastle.tls.crypto.impl.jcajce.JcaTlsCryptoProvider;

public class XDJAJsseProvider extends Provider {

    private static final String SM3_WITH_SM2 = "1.2.156.10197.1.501";

    private static final String ECDSA_WITH_SHA256 = "1.2.840.10045.4.3.2";

    private static final String[] PROTOCOLS = {"GMSSLv1.1", "GMSSLSDFYUNHSMv1.1", "GMSSLSDFPCIEv1.1",
            "GMSSLXDJASDFYUNHSMv1.1", "GMSSLXDJASDFPCIEv1.1", "TLSv1.2"};

    /**
     * The BouncyCastle suites a GM cipher suite name stands for.
     */
    private static final String[] ECC_SM4_SM3_SUITES = {"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256"};

    private final Provider bcJsse;

    public XDJAJsseProvider() {
        super("XDJAJSSE", 1.1, "GM-TLS stand-in over BouncyCastle JSSE");
        Provider bc = Security.getProvider("BC");
        bcJsse = new BouncyCastleJsseProvider(false, new JcaTlsCryptoProvider() {
            @Override
            public TlsCrypto create(SecureRandom keyRandom, SecureRandom nonceRandom) {
                return new JcaTlsCrypto(getHelper(), keyRandom, nonceRandom) {
                    @Override
                    public TlsCertificate createCertificate(byte[] encoding) throws IOException {
                        return new JcaTlsCertificate(this, encoding) {
                            @Override
                            public String getSigAlgOID() {
                                String oid = super.getSigAlgOID();
                                return SM3_WITH_SM2.equals(oid) ? ECDSA_WITH_SHA256 : oid;
                            }
                        };
                    }
                };
            }
        }.setProvider(bc != null ? bc : new BouncyCastleProvider()));

        for (String protocol : PROTOCOLS) {
            putService(new Service(this, "SSLContext", protocol, GMSSLContextSpi.class.getName(), null, null) {
                @Override
                public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                    return new GMSSLContextSpi(SSLContext.getInstance("TLSv1.2", bcJsse));
                }
            });
        }
        handOn("KeyManagerFactory", "PKIX");
        handOn("TrustManagerFactory", "PKIX");
    }

    private void handOn(final String type, final String algorithm) {
        putService(new Service(this, type, algorithm, bcJsse.getService(type, algorithm).getClassName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                return bcJsse.getService(type, algorithm).newInstance(constructorParameter);
            }
        });
    }

    /**
     * An SSLContext of this provider: every call goes to a BouncyCastle JSSE TLS 1.2 context.
     */
    private static class GMSSLContextSpi extends SSLContextSpi {

        private final SSLContext context;

        GMSSLContextSpi(SSLContext context) {
            this.context = context;
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
            context.init(km, tm, sr);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return context.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return context.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return new GMSSLEngine(context.createSSLEngine());
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return new GMSSLEngine(context.createSSLEngine(host, port));
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return context.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return context.getClientSessionContext();
        }

        @Override
        protected SSLParameters engineGetDefaultSSLParameters() {
            return context.getDefaultSSLParameters();
        }

        @Override
        protected SSLParameters engineGetSupportedSSLParameters() {
            return context.getSupportedSSLParameters();
        }
    }

    /**
     * A BouncyCastle JSSE engine that also takes the GM protocol and cipher suite names.
     */
    private static class GMSSLEngine extends SSLEngine {

        private final SSLEngine engine;

        GMSSLEngine(SSLEngine engine) {
            super(engine.getPeerHost(), engine.getPeerPort());
            this.engine = engine;
        }

        @Override
        public void setEnabledProtocols(String[] protocols) {
            List<String> names = new ArrayList<>();
            for (String protocol : protocols) {
                String name = protocol.toUpperCase().startsWith("GMSSL") ? "TLSv1.2" : protocol;
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
            engine.setEnabledProtocols(names.toArray(new String[0]));
        }

        @Override
        public void setEnabledCipherSuites(String[] suites) {
            List<String> names = new ArrayList<>();
            for (String suite : suites) {
                names.addAll("GMSSL_ECC_SM4_SM3".equalsIgnoreCase(suite) ? Arrays.asList(ECC_SM4_SM3_SUITES)
                        : Arrays.asList(suite));
            }
            engine.setEnabledCipherSuites(names.toArray(new String[0]));
        }

        @Override
        public SSLEngineResult wrap(ByteBuffer[] srcs, int offset, int length, ByteBuffer dst) throws SSLException {
            return engine.wrap(srcs, offset, length, dst);
        }

        @Override
        public SSLEngineResult unwrap(ByteBuffer src, ByteBuffer[] dsts, int offset, int length) throws SSLException {
            return engine.unwrap(src, dsts, offset, length);
        }

        @Override
        public Runnable getDelegatedTask() {
            return engine.getDelegatedTask();
        }

        @Override
        public void closeInbound() throws SSLException {
            engine.closeInbound();
        }

        @Override
        public boolean isInboundDone() {
            return engine.isInboundDone();
        }

        @Override
        public void closeOutbound() {
            engine.closeOutbound();
        }

        @Override
        public boolean isOutboundDone() {
            return engine.isOutboundDone();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return engine.getSupportedCipherSuites();
        }

        @Override
        public String[] getEnabledCipherSuites() {
            return engine.getEnabledCipherSuites();
        }

        @Override
        public String[] getSupportedProtocols() {
            return engine.getSupportedProtocols();
        }

        @Override
        public String[] getEnabledProtocols() {
            return engine.getEnabledProtocols();
        }

        @Override
        public SSLSession getSession() {
            return engine.getSession();
        }

        @Override
        public SSLSession getHandshakeSession() {
            return engine.getHandshakeSession();
        }

        @Override
        public void beginHandshake() throws SSLException {
            engine.beginHandshake();
        }

        @Override
        public SSLEngineResult.HandshakeStatus getHandshakeStatus() {
            return engine.getHandshakeStatus();
        }

        @Override
        public void setUseClientMode(boolean mode) {
            engine.setUseClientMode(mode);
        }

        @Override
        public boolean getUseClientMode() {
            return engine.getUseClientMode();
        }

        @Override
        public void setNeedClientAuth(boolean need) {
            engine.setNeedClientAuth(need);
        }

        @Override
        public boolean getNeedClientAuth() {
            return engine.getNeedClientAuth();
        }

        @Override
        public void setWantClientAuth(boolean want) {
            engine.setWantClientAuth(want);
        }

        @Override
        public boolean getWantClientAuth() {
            return engine.getWantClientAuth();
        }

        @Override
        public void setEnableSessionCreation(boolean flag) {
            engine.setEnableSessionCreation(flag);
        }

        @Override
        public boolean getEnableSessionCreation() {
            return engine.getEnableSessionCreation();
        }

        @Override
        public SSLParameters getSSLParameters() {
            return engine.getSSLParameters();
        }

        @Override
        public void setSSLParameters(SSLParameters params) {
            engine.setSSLParameters(params);
        }
    }
}
