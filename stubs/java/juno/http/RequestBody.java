/*
 * Replacement of the juno library's RequestBody, written for this project from its callers.
 */
package juno.http;

import java.nio.charset.StandardCharsets;

public class RequestBody {

    public final String contentType;
    protected byte[] content;

    protected RequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(String contentType, String content) {
        return new RequestBody(contentType, content.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getBytes() {
        return content;
    }
}
