/*
 * Replacement of the usb4j library, written for this project from its callers: a USB device as
 * libusb describes it.
 */
package usb4j;

import java.io.IOException;

import org.usb4java.ConfigDescriptor;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.EndpointDescriptor;
import org.usb4java.Interface;
import org.usb4java.InterfaceDescriptor;
import org.usb4java.LibUsb;

public class UsbDevice {

    public static final int PRINTER_CLASS = 7;

    public final Device device;
    public final DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
    public int portNumber, busNumber, deviceAddress, deviceSpeed, vendorId, productId;
    public String serialNumber, manufacturerName, productName;

    private UsbDevice(Device device) {
        this.device = device;
    }

    static UsbDevice read(UsbManager manager, Device device) {
        UsbDevice usb = new UsbDevice(device);
        if (LibUsb.getDeviceDescriptor(device, usb.deviceDescriptor) != LibUsb.SUCCESS) {
            return null;
        }
        LibUsb.refDevice(device);
        usb.portNumber = LibUsb.getPortNumber(device);
        usb.busNumber = LibUsb.getBusNumber(device);
        usb.deviceAddress = LibUsb.getDeviceAddress(device);
        usb.deviceSpeed = LibUsb.getDeviceSpeed(device);
        usb.vendorId = usb.deviceDescriptor.idVendor() & 0xFFFF;
        usb.productId = usb.deviceDescriptor.idProduct() & 0xFFFF;
        DeviceHandle handle = new DeviceHandle();
        if (LibUsb.open(device, handle) == LibUsb.SUCCESS) {
            try {
                usb.serialNumber = LibUsb.getStringDescriptor(handle, usb.deviceDescriptor.iSerialNumber());
                usb.manufacturerName = LibUsb.getStringDescriptor(handle, usb.deviceDescriptor.iManufacturer());
                usb.productName = LibUsb.getStringDescriptor(handle, usb.deviceDescriptor.iProduct());
            } finally {
                LibUsb.close(handle);
            }
        }
        return usb;
    }

    /** The class of the interface at that index in the active configuration, -1 if none. */
    public int getInterfaceClass(int ifaceIndex) {
        ConfigDescriptor config = new ConfigDescriptor();
        if (LibUsb.getActiveConfigDescriptor(device, config) != LibUsb.SUCCESS) {
            return -1;
        }
        try {
            Interface[] ifaces = config.iface();
            if (ifaceIndex >= ifaces.length || ifaces[ifaceIndex].numAltsetting() == 0) {
                return -1;
            }
            return ifaces[ifaceIndex].altsetting()[0].bInterfaceClass() & 0xFF;
        } finally {
            LibUsb.freeConfigDescriptor(config);
        }
    }

    /** Opens the device, claims its first printer-class interface and finds its bulk endpoints. */
    public UsbPipe open() throws IOException {
        ConfigDescriptor config = new ConfigDescriptor();
        check(LibUsb.getActiveConfigDescriptor(device, config));
        try {
            for (Interface iface : config.iface()) {
                for (InterfaceDescriptor alt : iface.altsetting()) {
                    if ((alt.bInterfaceClass() & 0xFF) != PRINTER_CLASS) {
                        continue;
                    }
                    byte out = 0, in = 0;
                    for (EndpointDescriptor ep : alt.endpoint()) {
                        if ((ep.bmAttributes() & LibUsb.TRANSFER_TYPE_MASK) != LibUsb.TRANSFER_TYPE_BULK) {
                            continue;
                        }
                        if ((ep.bEndpointAddress() & LibUsb.ENDPOINT_IN) != 0) {
                            in = ep.bEndpointAddress();
                        } else {
                            out = ep.bEndpointAddress();
                        }
                    }
                    DeviceHandle handle = new DeviceHandle();
                    check(LibUsb.open(device, handle));
                    int number = alt.bInterfaceNumber() & 0xFF;
                    LibUsb.setAutoDetachKernelDriver(handle, true);
                    int result = LibUsb.claimInterface(handle, number);
                    if (result != LibUsb.SUCCESS) {
                        LibUsb.close(handle);
                        check(result);
                    }
                    return new UsbPipe(handle, number, out, in);
                }
            }
        } finally {
            LibUsb.freeConfigDescriptor(config);
        }
        throw new IOException("No printer interface on USB device " + portNumber);
    }

    static void check(int result) throws IOException {
        if (result < 0) {
            throw new IOException("libusb: " + LibUsb.errorName(result));
        }
    }
}
