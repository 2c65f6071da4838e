/*
 * Replacement of the usb4j library, written for this project from its callers: bulk transfers
 * over a claimed interface.
 */
package usb4j;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.usb4java.BufferUtils;
import org.usb4java.DeviceHandle;
import org.usb4java.LibUsb;

public class UsbPipe {

    private static final long TIMEOUT = 5000;

    private final DeviceHandle handle;
    private final int iface;
    private final byte outEndpoint, inEndpoint;

    UsbPipe(DeviceHandle handle, int iface, byte outEndpoint, byte inEndpoint) {
        this.handle = handle;
        this.iface = iface;
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
    }

    public void write(ByteBuffer buffer) throws IOException {
        IntBuffer transferred = BufferUtils.allocateIntBuffer();
        UsbDevice.check(LibUsb.bulkTransfer(handle, outEndpoint, buffer, transferred, TIMEOUT));
        if (transferred.get(0) < buffer.remaining()) {
            throw new IOException("USB write: " + transferred.get(0) + " of " + buffer.remaining() + " bytes sent");
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        ByteBuffer buffer = BufferUtils.allocateByteBuffer(len);
        buffer.put(b, off, len);
        buffer.flip();
        write(buffer);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (inEndpoint == 0) {
            throw new IOException("USB printer has no input endpoint");
        }
        ByteBuffer buffer = BufferUtils.allocateByteBuffer(len);
        IntBuffer transferred = BufferUtils.allocateIntBuffer();
        UsbDevice.check(LibUsb.bulkTransfer(handle, inEndpoint, buffer, transferred, TIMEOUT));
        int n = transferred.get(0);
        buffer.get(b, off, n);
        return n;
    }

    public void close() {
        LibUsb.releaseInterface(handle, iface);
        LibUsb.close(handle);
    }
}
