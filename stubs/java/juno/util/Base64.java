/*
 * Replacement of the juno library's Base64, written for this project: hands on to java.util.Base64.
 */
package juno.util;

public final class Base64 {

    private Base64() {
    }

    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }

    public static java.util.Base64.Decoder getDecoder() {
        return java.util.Base64.getDecoder();
    }
}
