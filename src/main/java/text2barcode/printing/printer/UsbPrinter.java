/*
 * Adapts a usb4j UsbDevice to the PrinterSocket interface. open obtains a UsbPipe from the device,
 * reads and writes go through that pipe, and close releases it. The static finders query one
 * shared UsbManager and wrap a device only when its first interface reports class 7; getDevices
 * wraps every device without that check.
 */
package text2barcode.printing.printer;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.usb4java.BufferUtils;

import usb4j.UsbDevice;
import usb4j.UsbManager;
import usb4j.UsbPipe;

public class UsbPrinter extends PrinterSocket {

	public final UsbDevice device;
	/**
	 * Shared by every finder and by the port constructor, so all lookups go through one manager.
	 */
	private static final UsbManager USB4 = new UsbManager();
	/**
	 * Null until open and again after close; read and the write methods dereference it, so open
	 * must come first.
	 */
	UsbPipe pipe;

	public UsbPrinter(UsbDevice device) {
		this.device = device;
	}

	public UsbPrinter(int port) {
		this(USB4.findByPort(port));
	}

	// 7 = USB printer interface class
	public static UsbPrinter findBySerialNumber(String sn) {
		UsbDevice device = USB4.findBySerialNumber(sn);
		if (device == null) {
			return null;
		}
		return (device.getInterfaceClass(0) == 7) ? new UsbPrinter(device) : null;
	}

	/**
	 * Looks up by port number and returns null when there is no device or its first interface
	 * class is not 7.
	 */
	public static UsbPrinter findBySerialNumber(int port) {
		UsbDevice device = USB4.findByPort(port);
		if (device == null) {
			return null;
		}
		return (device.getInterfaceClass(0) == 7) ? new UsbPrinter(device) : null;
	}

	/**
	 * Instance method, though it only uses the shared manager and not this printer's device.
	 */
	public UsbPrinter findByVendorAndProductId(int vid, int pid) {
		UsbDevice device = USB4.findByVendorAndProductId(vid, pid);
		if (device == null) {
			return null;
		}
		return (device.getInterfaceClass(0) == 7) ? new UsbPrinter(device) : null;
	}

	/**
	 * Every device is wrapped with no interface-class check, so non-printer devices can appear in
	 * the list.
	 */
	public static List<UsbPrinter> getDevices() {
		List<UsbDevice> devices = USB4.getDevices();
		List<UsbPrinter> printers = new ArrayList<>(devices.size());
		for (UsbDevice it : devices) {
			printers.add(new UsbPrinter(it));
		}
		return printers;
	}

	@Override
	public void open(long timeount) throws IOException {
		// The pipe obtained here is what isConnected reports on and what read and write use.
		pipe = device.open();
	}

	@Override
	public boolean isConnected() throws IOException {
		return pipe != null;
	}

	@Override
	public void close() {
		// Nulling the pipe makes repeated close calls harmless and makes isConnected report false
		// afterwards.
		if (pipe != null) {
			pipe.close();
			pipe = null;
		}
	}

	@Override
	public String getId() {
		// The port number doubles as the identifier, matching the port-based constructor and
		// finder.
		return "" + device.portNumber;
	}

	@Override
	public String toString() {
		return "USB:" + device.portNumber + ", " + device.deviceDescriptor.dump();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return pipe.read(buffer, offset, length);
	}

	@Override
	public void writeByte(int b) throws IOException {
		// The byte goes into a one-byte buffer from usb4java's BufferUtils. flip then sets
		// position 0 and limit 1, so write sends exactly that byte.
		ByteBuffer buffer = BufferUtils.allocateByteBuffer(1);
		buffer.put((byte) b);
		buffer.flip();
		pipe.write(buffer);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		pipe.write(b, off, len);
	}
}
