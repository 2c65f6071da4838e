/*
 * Represents one part of a multipart/form-data body as its header lines and raw content bytes.
 * parseParts drives commons-fileupload's MultipartStream over the whole body. It skips the
 * preamble, then for each part reads the header block and copies the body into a new Part, until
 * readBoundary reports no further part. The contentAs methods return the bytes as text, as an
 * array or as a fresh stream.
 */
package text2barcode.server.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import juno.http.Headers;
import juno.util.Strings;

import org.apache.commons.fileupload.MultipartStream;

/**
 * HTTP part
 */
public class Part {

    // Properties
    public final Headers                headers = new Headers();
    public final ByteArrayOutputStream  content = new ByteArrayOutputStream();

    public String contentAsString() {
        // The no-argument form decodes with the platform default charset.
        return content.toString();
    }

    public String contentAsString(final String charset) throws IOException {
        return content.toString(charset);
    }

    public byte[] contentAsBytes() {
        return content.toByteArray();
    }

    public InputStream contentAsInpuStream() {
        return new ByteArrayInputStream(contentAsBytes());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Part(\n"
            + "headers=" + headers.toString().trim() + ", \n"
            + "content=" + contentAsString() + "\n"
            + ")";
    }

    /**
     * Parse http parts
     */
    public static ArrayList<Part> parseParts(final InputStream content, final String boundary) throws IOException {

        ArrayList<Part> parts = new ArrayList<>();

        // boundary.getBytes uses the default charset; the boundary is passed without leading
        // dashes, exactly as the Content-Type gives it, and MultipartStream adds the dashes
        // itself.
        MultipartStream multipartStream = new MultipartStream(content, boundary.getBytes());

        for (boolean nextPart = multipartStream.skipPreamble(); nextPart ; nextPart = multipartStream.readBoundary()) {
            Part part = new Part();

            String sHeaders = multipartStream.readHeaders();
            // Header lines are CRLF-separated; blank ones, such as the empty line ending the
            // block, are dropped after trimming.
            String[] aHeaders = sHeaders.split("\r\n");
            for (String header : aHeaders) {
                header = Strings.trim(header);
                if (Strings.isNotEmpty(header)) {
                    part.headers.add(header);
                }
            }
            multipartStream.readBodyData(part.content);

            parts.add(part);
        }

        return parts;
    }

}
