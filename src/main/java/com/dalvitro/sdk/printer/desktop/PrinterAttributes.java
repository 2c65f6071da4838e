/*
 * Caches what is known about one printer. Standard values are read through a PrintService on first
 * request. Driver, connection and manufacturer are read once from the operating system, through
 * WinUtils on Windows and CupsUtils elsewhere. The three-string constructor builds the plain value
 * object that those readers return; it has no printerId, so the operating-system lookup never runs
 * for it. Cached values stay until reset, which DriverPrinter calls when its service changes.
 */
package com.dalvitro.sdk.printer.desktop;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;

public final class PrinterAttributes {

    /**
     * A holder whose three values are all null, so isEmpty returns true.
     */
    public static final PrinterAttributes EMPTY = new PrinterAttributes(null, null, null);

    // OS specific attributes
    volatile String driver;
    /**
     * These three fields are package-private so that ensureExtraLoaded can copy them from the
     * object the operating-system readers return.
     */
    volatile String connection;
    volatile String manufacturer;

    // Common attributes
    private final String printerId;
    private final Object lock = new Object();
    /**
     * Set once the operating-system lookup has run, whatever its outcome, so a failed lookup is
     * not retried until reset.
     */
    private volatile boolean extraLoaded = false;
    private volatile AttributeSet attributes;
    private volatile String nameCache;
    private volatile String infoCache;
    private volatile PrinterResolution resolutionCache;
    private volatile Media[] mediaCache;

    /**
     * Values that are null or whitespace-only become null, and the others are trimmed. For
     * example, " lp0 " becomes "lp0" and "   " becomes null.
     */
    public PrinterAttributes(String driver, String connection, String manufacturer) {
        this.printerId = null;
        this.driver = emptyToNull(driver);
        this.connection = emptyToNull(connection);
        this.manufacturer = emptyToNull(manufacturer);
    }

    public PrinterAttributes(String printerId) {
        this.printerId = printerId;
    }

    public boolean isEmpty() {
        return driver == null && connection == null && manufacturer == null;
    }

    /**
     * Clears every cache under the same lock that ensureExtraLoaded and getAttributes use, so the
     * reset cannot interleave with a load in progress; the next getter reads everything again.
     */
    public void reset() {
        synchronized (lock) {
            this.attributes = null;
            this.extraLoaded = false;

            this.driver = null;
            this.connection = null;
            this.manufacturer = null;

            this.nameCache = null;
            this.infoCache = null;
            this.resolutionCache = null;
            this.mediaCache = null;
        }
    }

    /**
     * A null service returns null without caching. If ps.getAttributes throws, null is stored, so
     * a later call tries again.
     */
    public AttributeSet getAttributes(PrintService ps) {
        AttributeSet local = this.attributes;
        if (local != null) return local;

        if (ps == null) return null;

        synchronized (lock) {
            local = this.attributes;
            if (local == null) {
                try {
                    local = ps.getAttributes();
                } catch (Throwable ignored) {
                }
                this.attributes = local;
            }
            return local;
        }
    }

    public Attribute getAttribute(PrintService ps, Class<?> category) {
        AttributeSet attrs = getAttributes(ps);
        return attrs != null ? attrs.get(category) : null;
    }

    public Object getDefaultAttributeValue(PrintService ps, Class<? extends Attribute> category) {
        if (ps == null) return null;
        try {
            return ps.getDefaultAttributeValue(category);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the PrinterName attribute, or printerId when that attribute is absent. The cache is
     * written without the lock; a null result is not kept, so the lookup is repeated on the next
     * call.
     */
    public String getName(PrintService ps) {
        String local = nameCache;
        if (local != null) return local;

        PrinterName pn = (PrinterName) getAttribute(ps, PrinterName.class);
        local = pn != null ? pn.getValue() : printerId;
        nameCache = local;
        return local;
    }

    public String getInfo(PrintService ps) {
        String local = infoCache;
        if (local != null) return local;

        PrinterInfo pi = (PrinterInfo) getAttribute(ps, PrinterInfo.class);
        // A missing PrinterInfo leaves infoCache null, so every call repeats the lookup. That
        // lookup only reads the cached attribute set once it has loaded.
        local = pi != null ? pi.getValue() : null;
        infoCache = local;
        return local;
    }

    public PrinterResolution getResolution(PrintService ps) {
        PrinterResolution local = resolutionCache;
        if (local != null) return local;

        // Only a PrinterResolution value is cached; a null or a value of another type returns null
        // and is queried again on the next call.
        Object value = getDefaultAttributeValue(ps, PrinterResolution.class);
        if (value instanceof PrinterResolution) {
            local = (PrinterResolution) value;
            resolutionCache = local;
        }
        return local;
    }

    public Media[] getMedia(PrintService ps) {
        Media[] local = mediaCache;
        if (local != null) return local;

        // The empty array for a null service is not cached, so media are read once a service is
        // available.
        if (ps == null) return new Media[0];

        try {
            Object values = ps.getSupportedAttributeValues(Media.class, null, null);
            // Any result other than a Media[], including null, becomes an empty array, and that
            // empty array is cached.
            local = values instanceof Media[] ? (Media[]) values : new Media[0];
        } catch (Throwable ignored) {
            local = new Media[0];
        }

        mediaCache = local;
        return local;
    }

    // OS specific attributes

    public String getDriver(PrintService ps) {
        ensureExtraLoaded(ps);
        return driver;
    }

    public String getConnection(PrintService ps) {
        ensureExtraLoaded(ps);
        return connection;
    }

    public String getManufacturer(PrintService ps) {
        ensureExtraLoaded(ps);
        return manufacturer;
    }

    private void ensureExtraLoaded(PrintService ps) {
        // Returning here does not mark the lookup as done, so a later call that has both a
        // printerId and a service still performs it.
        if (printerId == null || ps == null || extraLoaded) {
            return;
        }

        synchronized (lock) {
            if (extraLoaded) {
                return;
            }

            try {
                PrinterAttributes extras;

                if (WinUtils.isWindows()) {
                    extras = WinUtils.readAttributes(printerId);
                } else {
                    // CUPS is queried by the name getName resolves, which is the PrinterName
                    // attribute or else printerId; Windows is queried with printerId directly.
                    extras = CupsUtils.readAttributes(getName(ps));
                }

                // A null result from the reader leaves all three fields null.
                if (extras != null) {
                    this.driver = extras.driver;
                    this.connection = extras.connection;
                    this.manufacturer = extras.manufacturer;
                }

            } catch (Throwable ignored) {
            } finally {
                extraLoaded = true;
            }
        }
    }

    @Override
    public String toString() {
        return "PrinterAttributes{" + "driver='" + driver + '\'' + ", connection='" + connection + '\''
                + ", manufacturer='" + manufacturer + '\'' + '}';
    }

    private static String emptyToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

}
