/*
 * Builds a TLS server socket factory from a PKCS#12 keystore. The static fromP12 methods get the
 * keystore bytes from a byte array, stream, file or HTTP GET, reject null or empty data, and wrap
 * the bytes in an in-memory stream. newSSLSocketFactory then loads that stream into a KeyStore and
 * derives key managers with the same passphrase. It hands both to the two-argument overload, which
 * also uses the keystore as its trust store. loadKeyStore reads the p12 stream to its end.
 */
package text2barcode.network;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.io.IOUtils;

/**
 * Represents a PKCS#12 keystore identity for SSL
 * and can create an SSLServerSocketFactory from it
 */
public class CertificateIdentity {
    public final InputStream p12;
    public final char[] passphrase;

    public CertificateIdentity(InputStream p12, char[] passphrase) {
        this.p12 = p12;
        this.passphrase = passphrase;
    }

    
     /**
      * Load failures are rethrown with messages naming the likely cause, and the original
      * exception is kept as the cause.
      */
     public KeyStore loadKeyStore() throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try {
            store.load(p12, passphrase);
            return store;
        } catch (IOException e) {
            throw new IOException("Failed to load PKCS12 keystore — wrong passphrase or corrupted .p12 file. " + e.getMessage(), e);
        } catch (CertificateException e) {
            throw new CertificateException("Certificate in .p12 file could not be loaded: " + e.getMessage(), e);
        }
    }

    
    /**
     * The keystore passed in also serves as the trust store, so only certificates it holds are
     * trusted for peers that present one. The null random source lets SSLContext use its default,
     * and any failure becomes an IOException.
     */
    public SSLServerSocketFactory newSSLSocketFactory(KeyStore loadedKeyStore, KeyManager[] keyManagers) throws IOException {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(loadedKeyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getServerSocketFactory();
        } catch (Exception e) {
            throw new IOException("Failed to create SSL server socket factory: " + e.getMessage(), e);
        }
    }

    
    /**
     * Key entries must use the same passphrase as the store, because it is reused for
     * KeyManagerFactory.init. IOExceptions pass through unchanged so loadKeyStore's messages reach
     * the caller.
     */
    public SSLServerSocketFactory newSSLSocketFactory() throws IOException {
        try {
            KeyStore keystore = loadKeyStore();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keystore, passphrase);
            return newSSLSocketFactory(keystore, keyManagerFactory.getKeyManagers());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Catches: NoSuchAlgorithmException, CertificateException, KeyStoreException,
            // UnrecoverableKeyException (wrong passphrase), and any other unexpected error.
            throw new IOException("Failed to initialize SSL context from certificate: " + e.getMessage(), e);
        }
    }

    /**
     * Sends a GET and reads the whole body; try-with-resources closes the response even when
     * reading fails.
     */
    public static byte[] readBytesFromURL(URL url) throws Exception {
        HttpRequest request = new HttpRequest("GET", url.toString());
        try (HttpResponse responseBody = request.send()) {
            return responseBody.readBytes();
        }
    }

    
    /**
     * passphrase must be non-null, because toCharArray is called on it.
     */
    public static CertificateIdentity fromP12Data(byte[] p12Data, String passphrase) throws Exception {
        if (p12Data == null) {
            throw new IllegalArgumentException("HTTPS certificate data is null — the .p12 file was not found or could not be read");
        }
        if (p12Data.length == 0) {
            throw new IllegalArgumentException("HTTPS certificate data is empty — the .p12 file exists but has no content");
        }
        ByteArrayInputStream p12 = new ByteArrayInputStream(p12Data);
        return new CertificateIdentity(p12, passphrase.toCharArray());
    }

    
    public static CertificateIdentity fromP12InputStream(InputStream p12Stream, String passphrase) throws Exception {
        if (p12Stream == null) {
            throw new IllegalArgumentException("HTTPS certificate stream is null — was not found in the classpath. " +
                    "Verify the resource is included in the application JAR");
        }
        // The caller's stream is closed here after it has been read in full.
        try (InputStream in = p12Stream) {
            return fromP12Data(IOUtils.readByteArray(in), passphrase);
        }
    }

    
    public static CertificateIdentity fromP12File(File p12File, String passphrase) throws Exception {
        if (p12File == null) {
            throw new IllegalArgumentException("HTTPS certificate file reference is null");
        }
        // Existence and readability are checked before opening, so the error names the exact
        // problem.
        if (!p12File.exists()) {
            throw new IllegalArgumentException("HTTPS certificate file not found: " + p12File.getAbsolutePath());
        }
        if (!p12File.canRead()) {
            throw new IllegalArgumentException("HTTPS certificate file exists but cannot be read (check permissions): " + p12File.getAbsolutePath());
        }
        try (FileInputStream in = new FileInputStream(p12File)) {
            return fromP12Data(IOUtils.readByteArray(in), passphrase);
        }
    }

    
    public static CertificateIdentity fromP12URL(URL p12URL, String passphrase) throws Exception {
        if (p12URL == null) {
            throw new IllegalArgumentException("HTTPS certificate URL is null");
        }
        byte[] p12Data;
        try {
            p12Data = readBytesFromURL(p12URL);
        } catch (Exception e) {
            // Wrapping with a clear message so the caller doesn't receive a generic connection error
            throw new IOException("Failed to download HTTPS certificate from " + p12URL + ": " + e.getMessage(), e);
        }
        // Only download errors are wrapped; the null and empty checks in fromP12Data still surface
        // as IllegalArgumentException.
        return fromP12Data(p12Data, passphrase);
    }
}
