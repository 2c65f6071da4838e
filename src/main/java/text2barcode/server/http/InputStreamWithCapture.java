package text2barcode.server.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import juno.io.IOUtils;

/**
 *  Wrapper class to handle InputStream data for both inspection and original handling.
 */
public class InputStreamWithCapture extends InputStream {
    public final InputStream originalInputStream;
    public final ByteArrayOutputStream captureBuffer;

    public InputStreamWithCapture(final InputStream originalInputStream) {
        this.originalInputStream = originalInputStream;
        this.captureBuffer = new ByteArrayOutputStream();
    }

    @Override
    public int read() throws IOException {
        int data = originalInputStream.read();

        // Capture the data read from the original InputStream
        if (data != -1) {
            captureBuffer.write(data);
        }

        return data;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = originalInputStream.read(b, off, len);

        // Capture the data read from the original InputStream
        if (bytesRead != -1) {
            captureBuffer.write(b, off, bytesRead);
        }

        return bytesRead;
    }

    /**
     * @return Captured data from the InputStream as a byte array.
     */
    public byte[] getCapturedData() {
        return captureBuffer.toByteArray();
    }

    @Override
    public void close() throws IOException {
        originalInputStream.close();
    }

    /**
     * Reads the rest of the original stream into the capture buffer.
     *
     * @return ByteArrayOutputStream
     * @throws IOException
     */
    public ByteArrayOutputStream consume() throws IOException {
        byte[] data = IOUtils.readByteArray(originalInputStream);
        captureBuffer.write(data, 0, data.length);
        return captureBuffer;
    }
}
