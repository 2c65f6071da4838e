/*
 * Caches per-printer details read from a PrintService. The attribute set, name, info, default
 * resolution and supported media are fetched on first request and kept in volatile fields. Driver,
 * connection and manufacturer are loaded once, from the Windows registry through WinUtils or
 * otherwise through CupsUtils. The three-string constructor builds a plain value holder, as
 * WinUtils.readAttributes returns. The id constructor binds a printer id that enables the OS
 * lookup. reset clears every cache so the next calls read the data again.
 */
package text2barcode.printing.printer;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;

public final class PrinterAttributes {

	/**
	 * All three fields are null, so isEmpty is true, and with no printerId ensureExtraLoaded never
	 * runs for it.
	 */
	public static final PrinterAttributes EMPTY = new PrinterAttributes(null, null, null);
	/**
	 * Package-private so ensureExtraLoaded can copy them straight from the holder instance that
	 * WinUtils or CupsUtils return.
	 */
	volatile String driver;
	volatile String connection;
	volatile String manufacturer;
	/**
	 * Null for value holders, which disables the OS lookup. Otherwise it is the Windows registry
	 * key name and the fallback for getName.
	 */
	private final String printerId;
	/**
	 * Guards only the loading of the attribute set and the extras; the name, info, resolution and
	 * media caches are written without it.
	 */
	private final Object lock = new Object();
	private volatile boolean extraLoaded = false;
	private volatile AttributeSet attributes;
	private volatile String nameCache;
	private volatile String infoCache;
	private volatile PrinterResolution resolutionCache;
	private volatile Media[] mediaCache;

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
	 * printerId is final and survives, so later getters reload everything for the same printer.
	 */
	public void reset() {
		synchronized (lock) {
			attributes = null;
			extraLoaded = false;
			driver = null;
			connection = null;
			manufacturer = null;
			nameCache = null;
			infoCache = null;
			resolutionCache = null;
			mediaCache = null;
		}
	}

	/**
	 * Double-checked lazy load: the volatile read avoids locking once loaded. A null or throwing
	 * getAttributes is stored as null, so the next call tries again.
	 */
	public AttributeSet getAttributes(PrintService ps) {
		AttributeSet local = this.attributes;
		if (local != null) {
			return local;
		}
		if (ps == null) {
			return null;
		}
		synchronized (lock) {
			local = this.attributes;
			if (local != null) {
				return local;
			}
			try {
				local = ps.getAttributes();
			} catch (Throwable e) {
				local = null;
			}
			attributes = local;
		}
		return local;
	}

	public Attribute getAttribute(PrintService ps, Class<?> category) {
		AttributeSet attrs = getAttributes(ps);
		return attrs != null ? attrs.get(category) : null;
	}

	public Object getDefaultAttributeValue(PrintService ps, Class<? extends Attribute> category) {
		if (ps == null) {
			return null;
		}
		try {
			return ps.getDefaultAttributeValue(category);
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Falls back to printerId when the attribute set has no PrinterName. If both are null nothing
	 * useful is cached and the lookup repeats on later calls.
	 */
	public String getName(PrintService ps) {
		String local = nameCache;
		if (local != null) {
			return local;
		}
		PrinterName pn = (PrinterName) getAttribute(ps, PrinterName.class);
		local = (pn != null) ? pn.getValue() : printerId;
		nameCache = local;
		return local;
	}

	public String getInfo(PrintService ps) {
		String local = infoCache;
		if (local != null) {
			return local;
		}
		PrinterInfo pi = (PrinterInfo) getAttribute(ps, PrinterInfo.class);
		local = (pi != null) ? pi.getValue() : null;
		infoCache = local;
		return local;
	}

	public PrinterResolution getResolution(PrintService ps) {
		PrinterResolution local = resolutionCache;
		if (local != null) {
			return local;
		}
		// Cached only when the service returns a PrinterResolution; otherwise null is returned and
		// the query is repeated next time.
		Object value = getDefaultAttributeValue(ps, PrinterResolution.class);
		if (value instanceof PrinterResolution) {
			local = (PrinterResolution) value;
			resolutionCache = local;
		}
		return local;
	}

	public javax.print.attribute.standard.Media[] getMedia(PrintService ps) {
		javax.print.attribute.standard.Media[] local = mediaCache;
		if (local != null) {
			return local;
		}
		// A null service gets an empty array that is not cached, so a later call with a real
		// service still queries it.
		if (ps == null) {
			return new javax.print.attribute.standard.Media[0];
		}

		try {
			Object values = ps.getSupportedAttributeValues(javax.print.attribute.standard.Media.class, null, null);
			local = (values instanceof javax.print.attribute.standard.Media[])
					? (javax.print.attribute.standard.Media[]) values
					: new javax.print.attribute.standard.Media[0];
		} catch (Throwable ignored) {
			// A failure caches the empty array, and it stays until reset.
			local = new javax.print.attribute.standard.Media[0];
		}
		mediaCache = local;
		return local;
	}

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

	/**
	 * Runs at most once per instance until reset: extraLoaded is set in finally, so a failed or
	 * null read is not retried. Windows keys the registry by printerId, while the other path
	 * passes the resolved name from getName.
	 */
	private void ensureExtraLoaded(PrintService ps) {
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
					extras = CupsUtils.readAttributes(getName(ps));
				}
				if (extras != null) {
					driver = extras.driver;
					connection = extras.connection;
					manufacturer = extras.manufacturer;
				}
			} catch (Throwable e) {
				// ignore
			} finally {
				extraLoaded = true;
			}
		}
	}

	@Override
	public String toString() {
		return "PrinterAttributes{" + "driver='" + driver + '\'' + ", connection='" + connection + '\'' + ", manufacturer='" + manufacturer + '\'' + '}';
	}

	/**
	 * Trims input and turns blank to null, so for example "  " becomes null and " HP " becomes
	 * "HP".
	 */
	private static String emptyToNull(String value) {
		if (value == null) {
			return null;
		}
		String trimmed = value.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}
}
