/*
 * Collects a description of the machine once per JVM: manufacturer, product, an OS machine
 * identifier kept as serialnumber, and a MAC address. It gets them by running platform tools or
 * reading files. get builds the instance lazily with double-checked locking on a volatile field. A
 * loading failure is logged and the partly filled instance is still cached, so later calls never
 * retry. Fields that are never set stay null and appear as "null" in deviceName, label and
 * toString.
 */
package text2barcode.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import juno.io.Files;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

public final class SysInfo {

	/**
	 * On macOS this holds the Model Identifier; on Linux it is never set.
	 */
	public String	manufacturer;
	public String	product;
	/**
	 * Holds the OS machine id: MachineGuid on Windows, IOPlatformUUID on macOS, machine-id on
	 * Linux. Its loaders return an empty string when the id is not found.
	 */
	public String	serialnumber;
	/**
	 * Hardware address of the first network interface that has one, as "AA:BB:CC:DD:EE:FF"; null
	 * when there is none.
	 */
	public String	macAddress;

	/**
	 * volatile so that a thread skipping the synchronized block still sees a fully loaded
	 * instance.
	 */
	private static volatile SysInfo instance;

	private SysInfo() {
	}

	public static SysInfo get() {
		if (instance == null) {
			synchronized (SysInfo.class) {
				if (instance == null) {
					SysInfo info = new SysInfo();
					try {
						info.loadFromOS();
					} catch (Exception ex) {
						Log.e(ex);
					}
					// Publishing only after loading keeps other threads from seeing a half-filled
					// object.
					instance = info;
				}
			}
		}
		return instance;
	}

	private void loadFromOS() throws Exception {
		// If reading the MAC throws, the OS-specific loading below is skipped as well, and get
		// logs the exception.
		this.macAddress = hardwareAddress();
		if (SystemUtils.IS_OS_WINDOWS) {
			loadWin();
		} else if (SystemUtils.IS_OS_MAC) {
			loadMac();
		} else if (SystemUtils.IS_OS_LINUX) {
			loadLinux();
		} else {
			Log.e("SysInfo: OS no soportado");
		}
	}

	/**
	 * Returns the first non-loopback interface, in enumeration order, that has a non-empty
	 * hardware address. %02X prints a negative byte as its unsigned value, so (byte) -1 becomes
	 * "FF".
	 */
	private static String hardwareAddress() throws java.net.SocketException {
		for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = ni.getHardwareAddress();
			if (!ni.isLoopback() && mac != null && mac.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
				}
				return sb.toString();
			}
		}
		return null;
	}

	//--- Windows ---

	private void loadWin() throws Exception {
		Log.d("SysInfo.loadWin");

		this.product = wmic("baseboard", "product");
		this.manufacturer = wmic("baseboard", "manufacturer");

		// serialnumber stays "" when both registry queries fail.
		this.serialnumber = windowsMachineGuid();
	}

	/**
	 * The first query uses the default registry view. If it finds nothing, the second forces the
	 * 64-bit view with /reg:64.
	 */
	private static String windowsMachineGuid() {
		String guid = queryMachineGuid(false);
		if (guid == null || guid.isEmpty()) {
			guid = queryMachineGuid(true);
		}
		return guid != null ? guid : "";
	}

	private static String queryMachineGuid(boolean force64) {
		try {
			String output = force64 ? SysUtils.run("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid", "/reg:64") : SysUtils.run("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid");

			// The matching reg output line has the name, the type and the value separated by
			// whitespace. The last token is taken as the value, and at least three tokens are
			// required.
			for (String line : output.split("\\r?\\n")) {
				if (line.contains("MachineGuid")) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length >= 3) {
						return parts[parts.length - 1].trim();
					}
				}
			}
		} catch (Exception e) {
			Log.d("queryMachineGuid(force64=%b) error: %s", force64, e.getMessage());
		}
		return null;
	}

	//--- macOS ---

	private void loadMac() throws Exception {
		Log.d("SysInfo.loadMac");

		this.serialnumber = macPlatformUUID();

		// info hardware
		List<String> lines = runAsList("system_profiler", "SPHardwareDataType");
		for (String line : lines) {
			// Lines have the form "Model Name: value". Only the text between the first and second
			// ':' is kept, so a value that itself contains ':' is cut short.
			String[] parts = line.trim().split(":");
			if (parts.length < 2) {
				continue;
			}

			String k = parts[0].trim();
			String v = parts[1].trim();

			if (k.equalsIgnoreCase("Model Name")) {
				this.product = v;
			}
			// The Model Identifier is stored as manufacturer, and the Model Name as product.
			if (k.equalsIgnoreCase("Model Identifier")) {
				this.manufacturer = v;
			}
		}
	}

	private static String macPlatformUUID() {
		try {
			String output = SysUtils.run("ioreg", "-rd1", "-c", "IOPlatformExpertDevice");
			for (String line : output.split("\\r?\\n")) {
				if (line.contains("IOPlatformUUID")) {
					int eq = line.indexOf('=');
					if (eq >= 0) {
						// The ioreg line has the form "IOPlatformUUID" = "value". Everything after
						// '=' is trimmed and one leading and one trailing quote are removed.
						return line.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
					}
				}
			}
		} catch (Exception e) {
			Log.e("macPlatformUUID error: %s", e.getMessage());
		}
		return "";
	}

	//--- Linux ---

	private void loadLinux() throws Exception {
		Log.d("SysInfo.loadLinux");

		// On Linux the product is the OS name, not a hardware model, and manufacturer stays null.
		this.product = System.getProperty("os.name", "Linux");
		this.serialnumber = linuxMachineId();
	}

	private static String linuxMachineId() {
		// Candidates are tried in order: the first existing, readable file with non-blank content
		// wins. A read error is logged and the next path is tried.
		String[] candidates = new String[] { "/etc/machine-id", "/var/lib/dbus/machine-id" };

		for (String path : candidates) {
			try {
				File f = new File(path);
				if (!f.exists() || !f.canRead()) {
					continue;
				}

				String id = Files.readString(f, StandardCharsets.UTF_8).trim();
				if (Strings.isNotEmpty(id)) {
					Log.d("linuxMachineId: %s", path);
					return id;
				}
			} catch (Exception e) {
				Log.e("linuxMachineId error (%s): %s", path, e.getMessage());
			}
		}

		return "";
	}

	//--- Internos ---

	private static List<String> runAsList(Object... args) throws Exception {
		String output = SysUtils.run(args);
		// Splits on the JVM's line separator, "\r\n" on Windows, as literal text rather than a
		// regex.
		return Strings.splitNonRegex(output, System.getProperty("line.separator"), false);
	}

	/**
	 * The value is the third output line (index 2), trimmed. Fewer than three lines, or any error,
	 * gives "".
	 */
	private static String wmic(String type, String name) {
		try {
			List<String> lines = runAsList("wmic", type, "get", name);
			if (lines.size() <= 2) {
				return "";
			}
			return lines.get(2).trim();
		} catch (Exception e) {
			Log.d("wmic(%s %s) error: %s", type, name, e.getMessage());
			return "";
		}
	}

	//--- Métodos ---

	public String deviceName() {
		// For example, manufacturer "M" and product "P" give "M-P"; a null field shows as "null".
		return (manufacturer + '-' + product);
	}

	public String label() {
		String osName = System.getProperty("os.name", "");
		String osVersion = System.getProperty("os.version", "");
		String osArch = System.getProperty("os.arch", "");
		// Builds a string such as "[M-P][name-version-arch]" from the JVM's os.* properties, which
		// default to "" when absent.
		return "[" + manufacturer + '-' + product + "][" + osName + '-' + osVersion + '-' + osArch + "]";
	}

	//--- Métodos core ---

	@Override
	public String toString() {
		// macAddress is not included.
		return "SysInfo{" + "product=" + product + ", manufacturer=" + manufacturer + ", serialnumber=" + serialnumber + '}';
	}

	public static void main(String[] args) throws Exception {
		System.out.println(SysInfo.get());
	}

}
