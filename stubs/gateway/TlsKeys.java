// Stand-in for the calling cloud's TLS setup (not the real cloud): a fresh self-signed key made
// with the JDK's keytool at every start, and a trust store holding its certificate for the client.
package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Makes the server key and the client's trust store in one folder. The trust store is
 * dir/truststore.p12 with the password TRUST_PASSWORD; the key store's password is random and
 * stays in this process.
 */
final class TlsKeys {
    static final String TRUST_PASSWORD = "changeit";
    static final String ALIAS = "gateway";

    final SSLContext sslContext;
    final Path trustStore;
    /** The certificate's SHA-256 fingerprint as SDP writes it ("AB:CD:..."). */
    final String fingerprint;

    private TlsKeys(SSLContext sslContext, Path trustStore, String fingerprint) {
        this.sslContext = sslContext;
        this.trustStore = trustStore;
        this.fingerprint = fingerprint;
    }

    /**
     * Replaces any earlier files in dir with a new key pair valid for localhost, 127.0.0.1 and ::1.
     */
    static TlsKeys create(Path dir) throws Exception {
        Files.createDirectories(dir);
        Path keyStore = dir.resolve("gateway-key.p12");
        Path cert = dir.resolve("gateway.crt");
        Path trustStore = dir.resolve("truststore.p12");
        for (Path p : List.of(keyStore, cert, trustStore)) {
            Files.deleteIfExists(p);
        }
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String storePass = HexFormat.of().formatHex(random);

        keytool(storePass, "-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-groupname", "secp256r1",
                "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:::1",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass:env", "GW_STOREPASS");
        keytool(storePass, "-exportcert", "-alias", ALIAS, "-rfc", "-file", cert.toString(),
                "-keystore", keyStore.toString(), "-storepass:env", "GW_STOREPASS");
        keytool(TRUST_PASSWORD, "-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", trustStore.toString(), "-storepass:env", "GW_STOREPASS");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, storePass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storePass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        Certificate certificate = ks.getCertificate(ALIAS);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
        String hex = HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest);
        return new TlsKeys(context, trustStore, hex);
    }

    /** Runs the JDK's keytool with the store password passed in the environment. */
    private static void keytool(String storePass, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        pb.environment().put("GW_STOREPASS", storePass);
        Process process = pb.start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }
}
