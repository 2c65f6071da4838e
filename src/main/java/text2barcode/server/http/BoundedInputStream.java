package text2barcode.server.http;

import java.io.InputStream;

/**
 * Reads no more than Content-Length bytes of the request; closing it leaves the socket open.
 */
public class BoundedInputStream extends org.apache.commons.io.input.BoundedInputStream {

    @SuppressWarnings("deprecation")
    public BoundedInputStream(InputStream in, long maxLength) {
        super(in, maxLength);
        setPropagateClose(false);
    }
}
