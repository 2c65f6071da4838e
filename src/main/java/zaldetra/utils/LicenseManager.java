/*
 * Checks and records the app's licence state through one shared instance. setKey stores the
 * encrypted form of the device key, and isEncryptedKey compares any encrypted value against it by
 * decrypting both, so setKey must run first or every check fails. errors checks the stored AppData
 * in order (major version, expiry, then the saved key) and returns the first message or null.
 * activate writes the licence fields into AppData and saves them only if errors then passes.
 */
package zaldetra.utils;

import java.util.Calendar;
import java.util.Date;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.utils.Crypto;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import zaldetra.storage.AppData;
import zaldetra.storage.AppDemo;

public class LicenseManager
{
	private static final LicenseManager INSTANCIA = new LicenseManager();
	private final Crypto cifrar = new Crypto();
	
	private String encryptedKey;
	
	private LicenseManager() {}
	public static LicenseManager get() { return INSTANCIA; }
	
	
	
	
	public void setKey(String key) throws Exception
	{
		Log.d("KeyGen.setKey");
		encryptedKey = key(key);
	}
	
	/**
	 * Major number only: the characters before the first dot, e.g. 2.2.7 gives 2; an empty version
	 * gives -1, and -1 is also passed as the conversion default.
	 */
	private static int nversion(String version)
	{
		if(Strings.isEmpty(version)) return -1;
		
		StringBuilder sb = new StringBuilder();
		
		for(char c: version.toCharArray())
		{
			if(c == '.') break;
			else sb.append(c);
		}
		
		return Convert.toInt(sb, -1);
	}
	
	
	public String errors()
	{
		AppData regedit = AppData.get();
		
		// Only the major parts are compared, so a stored 2.5.0 passes against 2.2.7 while 3.0
		// fails.
		int rversion = nversion(regedit.versionAct);
		int tversion = nversion("2.2.7");
		
		if(rversion != tversion) return "The '" + tversion + "' version is not compatible with the '" + rversion + "'";
		else if(!regedit.vigente()) return "The software has expired";
		else if(!this.isEncryptedKey(regedit.key)) return Lang.get("codigo_incorrecto");
		else return null;
	}
	
	
	public boolean isActiveKey() { return errors() == null; }
	
	
	
	public boolean puedeProbar() throws Exception
	{
		// The trial state is consulted only when the licence check fails.
		if(isActiveKey()) return true;
		
		AppDemo prueba = AppDemo.get();
		return prueba.isTrialValid();
	}
	
	public boolean isEncryptedKey(String encrypted)
	{
		if(Strings.isEmpty(encrypted)) return false;
		if(Strings.isEmpty(encryptedKey)) return false;
		
		try
		{
			// Plaintexts are compared, not ciphertexts, so two different encryptions of the same
			// id still match; any decryption error counts as no match.
			String key1 = cifrar.descifraString(encryptedKey);
			String key2 = cifrar.descifraString(encrypted);
			return key1.equals(key2);
		}
		catch(Exception e) { e.printStackTrace(); return false; }
	}
	
	
	
	/** Devuelve el id cifrado. */
	public String key(String deviceId) throws Exception
	{
		return cifrar.cifraString(deviceId);
	}
	

	/** Activa la licencia */
	public void activate(String license, String email, int activaciones, Date expireAt) throws Exception
	{
		Log.d("AppPref.activate");
		
		AppData appPref = AppData.get();
		// The device id must encrypt to a value matching the key from setKey before anything is
		// written.
		String encryptedDeviceId = key(appPref.deviceId);
		
		if(isEncryptedKey(encryptedDeviceId))
		{
			appPref.versionAct = "2.2.7";
			appPref.fecha_inicio = Calendar.getInstance().getTimeInMillis();
			appPref.fecha_fin = expireAt.getTime();
			appPref.codAct = license.trim();
			appPref.emailCli = email.trim();
			
			appPref.activaciones = activaciones;
			appPref.key = encryptedDeviceId;
			
			// The fields are already set on the shared AppData here, so a failing check leaves
			// them changed in memory but unsaved.
			String errors = errors();
			if(errors != null) throw new Exception(errors);
			else appPref.guardarOrFail();
		}
		else throw new Exception("The device id is incorrect");
	}
		
	/** Desactiva la licencia. */
	public void deactivate() throws Exception
	{
		AppData appPref = AppData.get();
		// An empty key makes isEncryptedKey return false, so the key check in errors fails from
		// then on.
		appPref.key = "";
		appPref.guardarOrFail();
	}
}
