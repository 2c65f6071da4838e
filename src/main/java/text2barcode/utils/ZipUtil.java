/*
 * Reads zip archives through ZipFile: it lists file entries, extracts every entry under a folder,
 * and extracts into a fresh temporary folder to return the first .txt file. Each method closes the
 * archive with try-with-resources, even when reading fails.
 */
package text2barcode.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {

    private ZipUtil() {
    }

    public static List<String> getZipEntryNames(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are left out, so only file names are listed.
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        }
        return names;
    }

    /**
     * Extracts every entry under destDir (existing files are replaced) and returns the files and
     * folders written, in entry order.
     */
    public static List<File> extractZip(File zip, File destDir) throws IOException {
        List<File> files = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names may include folders, so the target path is built under destDir from
                // the full name.
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created because a file's folder entry may be missing or
                    // may come later in the archive.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Folders are added as well, so callers looking for files must check isFile.
                files.add(out);
            }
        }
        return files;
    }

    /**
     * Extracts the zip into the temporary folder and returns its first .txt file, or null.
     */
    public static File extractAndRetrieveFirstTxtFile(File zip) throws IOException {
        // A unique folder named from the zip's basename keeps separate extractions apart.
        File dir = FileManager.generateUniqueFile(FileManager.userTmpDir, FileManager.basename(zip.getName()));
        for (File file : extractZip(zip, dir)) {
            // The check ignores case, so REPORT.TXT counts. The first such file in entry order
            // wins, and the other extracted files stay where they were written.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".txt")) {
                return file;
            }
        }
        return null;
    }
}
