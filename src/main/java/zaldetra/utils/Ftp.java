/*
 * Wraps an Apache Commons Net FTPClient for one server: connect sets the timeout and encoding,
 * opens the control connection, switches to binary passive transfers and logs in, and close logs
 * out and disconnects. Uploads go to the current remote folder under the local file's name;
 * downloads fetch one remote path or walk a remote tree recursively into a local folder. connect
 * must come before any transfer, since every method uses the shared client. The static putFile and
 * putFiles helpers open a fresh connection per call and close it through try-with-resources.
 */
package zaldetra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import juno.io.Paths;

import text2barcode.utils.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class Ftp implements AutoCloseable
{
	public FTPClient client;
	public String ip, usuario, password;
	public int puerto;
	/**
	 * Separator used when building remote paths.
	 */
	public char fileSeparator = '/';
	
	
	/**
	 * Only fills in connection settings; no network activity happens until connect.
	 */
	public Ftp()
	{
		ip = "ftp.files-host.example";
		puerto = 21;
		usuario = "uploader@files-host.example";
		password = "<FTP_PASSWORD>";
		client = new FTPClient();
	}
	
	
	public void connect() throws IOException
	{ 
		Log.d("#FTP connecting '" + ip + "':" + puerto);
		
		// The timeout is in milliseconds (14 s), and it and the encoding settings are set before
		// connect so they apply to the opening connection.
		client.setConnectTimeout(14000);
		client.setControlEncoding("UTF-8");
		client.setAutodetectUTF8(true);
		
		client.connect(ip, puerto);
		// Binary type keeps file bytes unchanged and passive mode makes the client open the data
		// connections; both apply to every later transfer.
		client.setFileType(FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
		
		Log.d("#FTP conected");
		
		Log.d("#FTP loging '" + usuario + "'");
		boolean login = client.login(usuario, password);
		
		// A refused login becomes an IOException; the connection stays open until close.
		if(!login) { throw new IOException("#FTP Acceso denegado."); }
	}
	
	
	@Override public void close()
	{
		// Does nothing when not connected; logout and disconnect errors are ignored so the second
		// step still runs after the first fails.
		if(client.isConnected()) 
		{
			Log.d("#FTP close '" + ip + "':" + puerto);
			try { client.logout(); } catch(Exception ioe) {}
			try { client.disconnect(); } catch(Exception ioe) {}
		}
	}
	
	/** @return Si se cargo el archivo */
	public boolean up(File file) throws IOException
	{
		Log.d("#FTP uploading '" + file + "'");
		// The remote name is only the local file name, so the file lands in the server's current
		// working folder; the result is storeFile's success flag.
		try(FileInputStream in = new FileInputStream(file)) { return client.storeFile(file.getName(), in); }
	}
	

	/** @param ftpFile ruta en el servidor desde / o algo asi. */
	public boolean down(String ftpFile, File localFile) throws IOException
	{
		Log.d("#FTP dowloading '" + ftpFile + "' => '" + localFile + "'");
		try(FileOutputStream out = new FileOutputStream(localFile))
		{
			// Opening the stream has already created or truncated the local file, even if the
			// transfer then fails.
			return client.retrieveFile(ftpFile, out) && localFile.exists();
		}
	}


	public boolean down(FTPFile ftpFile, File localFile) throws IOException { return this.down(ftpFile.getName(), localFile); }
	/**
	 * Joins folder and file names with fileSeparator, e.g. docs and a.pdf give docs/a.pdf,
	 * relative to the current remote folder.
	 */
	public boolean down(FTPFile ftpDir, FTPFile ftpFile, File localFile) throws IOException { return this.down(ftpDir.getName() + fileSeparator + ftpFile.getName(), localFile); }


	public void downAll(String ftpDir, File localDir, FTPFileFilter filter) throws IOException
	{
		// A null or empty folder means the server root.
		if(ftpDir == null || ftpDir.isEmpty()) ftpDir = String.valueOf(fileSeparator);
		
		FTPFile[] ftpFiles = client.listFiles(fPath(ftpDir));
		for(FTPFile ftpFile: ftpFiles)
		{
			// Full remote path of the entry, used both for recursion and for the download.
			String ftpPath = Paths.join(fileSeparator, ftpDir, ftpFile.getName());
			
			// Entries whose name resolves outside localDir are skipped; '.' and '..' both fail
			// this check.
			if(!isInside(localDir, new File(localDir, ftpFile.getName())))
			{
				Log.d("#FTP skipping '" + ftpPath + "'");
				continue;
			}
			
			// Folders are recreated locally and walked recursively with the same filter; the
			// filter is applied to files only.
			if(isDirectory(ftpFile))
			{
				File localSubDir = new File(localDir, ftpFile.getName());
				localSubDir.mkdirs();
				this.downAll(ftpPath, localSubDir, filter);
			}
			else if(isFile(ftpFile) && filter.accept(ftpFile))
			{
				File localFile = new File(localDir, ftpFile.getName());
				this.down(ftpPath, localFile);
			}
		}
	}
	
	
	/**
	 * Compares canonical paths, so symbolic links and .. segments are resolved; the added
	 * separator stops /out from matching /output.
	 */
	private static boolean isInside(File dir, File child) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = child.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	
	public void downAll(String ftpDir, File localDir) throws IOException
	{
		downAll(ftpDir, localDir, new FTPFileFilter()
		{
			@Override public boolean accept(FTPFile ftpf) { return true; }
		});
	}
	
	

	public static boolean isDirectory(FTPFile ftpFile)
	{
		String name = ftpFile.getName();
	    // Names ending in a dot, which covers the . and .. entries, are never treated as a folder
	    // or a file.
	    if(name.endsWith(".") || name.endsWith("..")) return false;
	    else return ftpFile.isDirectory();
	}
	
	
	public static boolean isFile(FTPFile ftpFile)
	{
		String name = ftpFile.getName();
	    if(name.endsWith(".") || name.endsWith("..")) return false;
	    else return ftpFile.isFile();
	}
	
	
	/**
	 * count is the nesting depth: each file line gets count+1 tabs, and each folder is printed as
	 * its full path before its contents.
	 */
	public void printFiles(String ftpDir, int count) throws IOException
	{
		if(ftpDir == null || ftpDir.isEmpty()) ftpDir = String.valueOf(fileSeparator);
		System.out.println(ftpDir);
		
		FTPFile[] ftpFiles = client.listFiles(fPath(ftpDir));
		for(FTPFile ftpFile: ftpFiles)
		{
			String ftpPath = Paths.join(fileSeparator, ftpDir, ftpFile.getName());
			
			if(isDirectory(ftpFile)) printFiles(ftpPath, count+1);
			else
			{
				for(int i = 0; i <= count; i++) System.out.print("\t");
				System.out.println(ftpFile.getName());
			}
		}
	}
	
	public void printFiles() throws IOException
	{
		System.out.println("#PrintFiles");
		printFiles("/", 0);
	}
	
	
	public static String fPath(String path) 
	{ 
		// Escapes each space with a backslash for the listing command; other characters pass
		// unchanged.
		return path == null ? null : path.replace(" ", "\\ "); 
	}
	
	
	public static void putFile(File file) throws IOException
	{
		try(Ftp ftp = new Ftp()) { ftp.connect(); ftp.up(file); }
	}
	
	public static void putFiles(List<File> files) throws IOException
	{
		// An empty list returns before any connection is opened.
		if(files.isEmpty()) return;
		try(Ftp ftp = new Ftp()) { ftp.connect(); for(File file: files) { ftp.up(file); } }
	}
	
	
	public static void main(String[] args) throws IOException
	{
		try(Ftp ftp = new Ftp())
		{
			ftp.connect();
			ftp.printFiles();
		}
	}
	
}
