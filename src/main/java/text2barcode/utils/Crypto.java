/*
 * Encrypts UTF-8 text into Base64 ciphertext and decrypts it back with a symmetric cipher keyed by
 * the string in llave. The base class derives a 24-byte DESede key from the MD5 digest of that
 * string. The nested AES subclass overrides only cipher creation and uses the key string's UTF-8
 * bytes directly. Each encrypt or decrypt call builds a fresh Cipher through obtieneCipher, so an
 * instance keeps only its key string. The *Or variants log any failure and return a fallback value
 * chosen by the caller.
 */
package text2barcode.utils;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import juno.util.Base64;

public class Crypto {

    /**
     * Built with the no-arg constructor, so get and getInstance return one shared DESede-based
     * instance.
     */
    private static final Crypto INSTANCE = new Crypto();

    private static final Charset CHARSET = Charset.forName("UTF-8");

    public final String llave;

    public Crypto(String llave) {
        this.llave = llave;
    }

    public Crypto() {
        this("CHANGE_ME_KEY");
    }

    public static byte[] bytes(String text) {
        return text.getBytes(CHARSET);
    }

    public static String str(byte[] bytes) {
        return new String(bytes, CHARSET);
    }

    public Cipher obtieneCipher(boolean paraCifrar) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digestOfPassword = md.digest(bytes(llave));
        // MD5 yields 16 bytes, and copyOf pads them to the 24 bytes DESede needs, so the last
        // eight key bytes are zero.
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
        Key key = new SecretKeySpec(keyBytes, "DESede");
        // No mode or padding is named, so the provider's defaults apply. With 8-byte blocks, a
        // 5-byte input encrypts to 8 bytes, which Base64 turns into 12 characters.
        Cipher aes = Cipher.getInstance("DESede");
        if (paraCifrar) {
            aes.init(Cipher.ENCRYPT_MODE, key);
        } else {
            aes.init(Cipher.DECRYPT_MODE, key);
        }
        return aes;
    }

    public byte[] cifra(byte[] sinCifrar) throws Exception {
        Cipher aes = obtieneCipher(true);
        byte[] cifrado = aes.doFinal(sinCifrar);
        return cifrado;
    }

    public byte[] descifra(byte[] cifrado) throws Exception {
        Cipher aes = obtieneCipher(false);
        byte[] bytes = aes.doFinal(cifrado);
        return bytes;
    }

    public String cifraString(String sinCifrar) throws Exception {
        byte[] bytes = bytes(sinCifrar);
        byte[] cifrado = cifra(bytes);
        return Base64.getEncoder().encodeToString(cifrado);
    }

    /**
     * Malformed Base64, a different key or corrupted padding all end in an exception from either
     * the decode or doFinal.
     */
    public String descifraString(String cifrado) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(cifrado);
        byte[] data = descifra(bytes);
        return str(data);
    }

    public static Crypto getInstance() {
        return INSTANCE;
    }

    public static Crypto get() {
        return getInstance();
    }

    /**
     * AES (16-byte key) for the stored database settings.
     */
    public static Crypto createAES() {
        // Returns a new object on each call, unlike getInstance.
        return new AES("CHANGE_ME_KEY_16");
    }

    public String encrypt(String sinCifrar) throws Exception {
        return cifraString(sinCifrar);
    }

    public String decrypt(String cifrado) throws Exception {
        return descifraString(cifrado);
    }

    /**
     * Any exception is logged and turns into defaultVal, so a caller cannot tell a failure from a
     * result equal to the default.
     */
    public String cifraOr(String sinCifrar, String defaultVal) {
        try {
            return cifraString(sinCifrar);
        } catch (Exception e) {
            Log.e(e);
        }
        return defaultVal;
    }

    public String descifraOr(String cifrado, String defaultVal) {
        try {
            return descifraString(cifrado);
        } catch (Exception e) {
            Log.e(e);
        }
        return defaultVal;
    }

    public static class AES extends Crypto {

        public AES(String llave) {
            super(llave);
        }

        @Override
        public Cipher obtieneCipher(boolean paraCifrar) throws Exception {
            // AES accepts only 16, 24 or 32 key bytes, so any other UTF-8 length makes init throw.
            byte[] keyBytes = bytes(llave);
            Key key = new SecretKeySpec(keyBytes, "AES");
            // PKCS5 padding rounds the output up to the next multiple of 16, for example 5 bytes
            // to 16.
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            if (paraCifrar) {
                aes.init(Cipher.ENCRYPT_MODE, key);
            } else {
                aes.init(Cipher.DECRYPT_MODE, key);
            }
            return aes;
        }
    }

    /**
     * Round-trips sample text through the shared DESede instance. Because each step passes its own
     * input as the fallback, a failed step prints that input unchanged.
     */
    public static void main(String... args) throws Exception {
        String[] textos = new String[]{
                "00:00:5E:00:53:01,b,"
        };
        Crypto crypto = Crypto.getInstance();
        for (String texto : textos) {
            texto = crypto.cifraOr(texto, texto);
            System.out.println(texto);

            texto = crypto.descifraOr(texto, texto);
            System.out.println(texto);

            System.out.println("--");
        }
    }

}
