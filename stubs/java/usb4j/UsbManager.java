/*
 * Replacement of the usb4j library, written for this project from its callers
 * (text2barcode.printing.printer.UsbPrinter): hands the work to org.usb4java's LibUsb.
 * libusb is initialised on first use, so creating a UsbManager never fails.
 */
package usb4j;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;

public class UsbManager {

    private Context context;

    synchronized Context context() {
        if (context == null) {
            Context c = new Context();
            int result = LibUsb.init(c);
            if (result != LibUsb.SUCCESS) {
                throw new IllegalStateException("libusb: " + LibUsb.errorName(result));
            }
            context = c;
        }
        return context;
    }

    /** Every USB device found; an empty list when libusb cannot be used here. */
    public List<UsbDevice> getDevices() {
        List<UsbDevice> devices = new ArrayList<>();
        DeviceList list = new DeviceList();
        try {
            if (LibUsb.getDeviceList(context(), list) < 0) {
                return devices;
            }
        } catch (Throwable e) {
            return devices;
        }
        try {
            for (Device device : list) {
                UsbDevice usb = UsbDevice.read(this, device);
                if (usb != null) {
                    devices.add(usb);
                }
            }
        } finally {
            LibUsb.freeDeviceList(list, false);
        }
        return devices;
    }

    private UsbDevice find(Predicate<UsbDevice> test) {
        for (UsbDevice device : getDevices()) {
            if (test.test(device)) {
                return device;
            }
        }
        return null;
    }

    public UsbDevice findByPort(int port) {
        return find(d -> d.portNumber == port);
    }

    public UsbDevice findBySerialNumber(String serialNumber) {
        return find(d -> serialNumber != null && serialNumber.equals(d.serialNumber));
    }

    public UsbDevice findByVendorAndProductId(int vendorId, int productId) {
        return find(d -> d.vendorId == vendorId && d.productId == productId);
    }
}
