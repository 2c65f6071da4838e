package text2barcode.service;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import text2barcode.events.Events;
import text2barcode.license.LicenseManager;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.strategy.PrintContext;
import text2barcode.python.PrintHandler;
import text2barcode.python.PythonPrintHandler;
import text2barcode.python.PythonScriptHandler;
import text2barcode.utils.FileManager;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SearchCriteria;
import text2barcode.utils.ZipUtil;

public class FileWatcher implements Runnable, Comparator<T2bTemplate> {
    private final List<T2bTemplate> templates;
    private Thread thread;
    private volatile boolean isRunning;

    public FileWatcher(List<T2bTemplate> templates) {
        this.templates = templates;
    }

    @Override
    public int compare(T2bTemplate o1, T2bTemplate o2) {
        return o1.compareTo(o2);
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                monitorTemplates();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }


    private void monitorTemplates() {
        Collections.sort(templates, this);
        for (int i =0 ; i < templates.size(); i++) {
            T2bTemplate template = templates.get(i);
            if (template.serviceType != T2bTemplate.ServiceType.fileScan) {
                continue;
            }

            File dir = template.path();
            if (dir == null || !dir.exists()) {
                continue;
            }
            if (!dir.canRead() && !dir.canWrite()) {
                Events.notifyError(new FileWatcherError("SecurityException", "Access denied by the system", true));
                continue;
            }
            File[] list = dir.listFiles();
            if (list == null) {
                Events.notifyError(new FileWatcherError("SecurityException", "Access denied by the system", true));
                continue;
            }
            for (File file : list) {
                if (!file.isFile()) {
                    continue;
                }
                handleFileDetection(template, file);
            }
        }
    }

    private void handleFileDetection(T2bTemplate t, File f) {
        try {
            if ( processFile(t, f) ) {
                try {
                    postProcessFile(t, f);
                } catch (Exception e) {
                    Events.notifyError(new FileWatcherError(e, true));
                }
            }
        } catch (Exception e) {
            // A file that could not be processed is renamed with a ".failed" extension.
            Events.notifyError(FileWatcherError.of(e));
            String failedFileName = FileManager.basename(f.getName()) + ".failed";
            File failedFile = FileManager.generateUniqueFile(f.getParent(), failedFileName);
            if (! f.renameTo(failedFile) ) {
                Events.notifyError(new FileWatcherError("Permission denied", "Failed to rename '" + failedFile + "' file", true));
            }
        }
    }

    private static boolean isValidFileExtension(T2bTemplate template, String extension) {
        extension = extension.trim().toLowerCase();
        String expectedFileExtensions = template.lookFileExt.toLowerCase();

        // If there is no comma, compare directly.
        if (!expectedFileExtensions.contains(",") && expectedFileExtensions.trim().equals(extension)) {
            return true;
        }

        String[] exts = expectedFileExtensions.split(Pattern.quote(","));
        for (String ext : exts) {
            if (ext.trim().equals(extension)) {
                return true;
            }
        }
        return false;
    }

    private static boolean doesFilenameMatchPattern(T2bTemplate template, String fileName) {
        if (!template.isLookFileName) {
            return true;
        }
        SearchCriteria criteria = SearchCriteria.get(template.lookFileName);
        return criteria.matches(fileName);
    }

    public static boolean isFileMatchingTemplate(T2bTemplate template, String fileName) {
        return isValidFileExtension(template, FileManager.ext(fileName)) && doesFilenameMatchPattern(template, fileName);
    }

    /**
     * Checks if a zip file contains files that match the template's criteria.
     *
     * This method is useful when a template has "isUnzip" enabled. It allows you to scan
     * the contents of a zip file and determine if it contains files that can be processed
     * by the template.
     *
     * @param template The template to use for checking file extensions and names
     * @param zip The zip file to check
     * @return true if the zip contains files matching the template's criteria, false otherwise
     * @throws Exception If an error occurs while reading the zip file
     */
    public static boolean isZipFileValidForProcessing(T2bTemplate template, File zip) throws Exception {
        if (!template.isUnzip) {
            return false;
        }
        List<String> zipEntryNames = ZipUtil.getZipEntryNames(zip);
        for (String zipEntryName : zipEntryNames) {
            if (isFileMatchingTemplate(template, zipEntryName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Processes files detected in a template's path.
     *
     * This method is called for every file detected in a template's path.
     * It determines how the file should be processed based on its type and context.
     * Files can be printed directly, unzipped, or ignored based on configuration.
     *
     * @param template The template triggered for processing
     * @param fileDetected The file that was detected
     * @return true if the file was processed, false otherwise
     * @throws Exception If an error occurs during file processing
     */
    private boolean processFile(T2bTemplate template, File fileDetected) throws Exception {
        String fileName = fileDetected.getName().toLowerCase();

        if (fileName.endsWith(".zip") && isZipFileValidForProcessing(template, fileDetected)) {
            // Two possible zip handling strategies:
            // 1. Extract all contents to same folder (might include both matching and non-matching files)
            // 2. Extract to subfolder, process only matching files, then optionally delete the subfolder
            if (template.isUnzipToSameFolder) {
                processZipFileInSameFolder(template, fileDetected);
            } else {
                processZipFileInSubfolder(template, fileDetected);
            }
            return true;
        } else if (isFileMatchingTemplate(template, fileName)) {
            printFile(template, fileDetected, fileDetected, 0, 1);
            return true;
        }
        return false;
    }

    private void processZipFileInSameFolder(T2bTemplate template, File fileZip) throws Exception {
        Events.notifyLog(Lang.get("file.unzipping", fileZip));
        List<File> files = ZipUtil.extractZip(fileZip, fileZip.getParentFile());


        for (File f : files) {
            if (f.isFile()) {
                String fileName = f.getName().toLowerCase();
                if (template.removeResiduesTheZip && !isFileMatchingTemplate(template, fileName)) {
                    FileManager.moveToTrash(f);
                }
            }
        }
    }

    private void processZipFileInSubfolder(T2bTemplate template, File fileZip) throws Exception {
        Events.notifyLog(Lang.get("file.unzipping", fileZip));
        File destDir = FileManager.generateUniqueFile(fileZip.getParent(), FileManager.basename(fileZip.getName()));
        ZipUtil.extractZip(fileZip, destDir);

        try {
            processDirectory(template, destDir, fileZip);
        } finally {
            // Clean up extracted files if removal is enabled
            if (template.removeResiduesTheZip) {
                FileManager.moveToTrash(destDir);
            }
        }
    }

    private void processDirectory(T2bTemplate template, File directory, File originalZip) throws Exception {
        // Find all files that match the template's criteria
        List<File> matchingFiles = FileManager.listFilesRecursively(directory).stream()
                .filter(file -> isFileMatchingTemplate(template, file.getName().toLowerCase()))
                .collect(Collectors.toList());

        // Process each matching file
        for (int i = 0; i < matchingFiles.size() && isRunning; i++) {
            printFile(template, originalZip, matchingFiles.get(i), i, matchingFiles.size());
        }
    }

    private void printFile(T2bTemplate template, File fileDetected, File currentFile, int currentIndex, int totalFiles) throws Exception {
        Events.notifyLog(Lang.get("file.processing.location", currentFile, template.name));
        PythonScriptHandler pythonScript = PythonScriptManager.getInstance().getScript(template.uuid);
        PythonPrintHandler pythonPrintHandler = null;

        if (pythonScript != null && LicenseManager.get().canTry()) {
            pythonScript.setOutputListener((line, isError) -> {
                if (isError) {
                    Events.notifyError(new FileWatcherError(line));
                } else {
                    Events.notifyLog(line);
                }
            });
            PrintHandler eventHandler = pythonScript.getPrintHandler();
            pythonPrintHandler = PythonPrintHandler.createFromFileScan(
                    eventHandler, template.path, fileDetected, currentFile, currentIndex, totalFiles);
            pythonPrintHandler.setCancelListener(this::stop);
        }

        PrintContext printContext = new PrintContext(template, pythonPrintHandler);
        printContext.printFile(currentFile);
    }


    private void postProcessFile(T2bTemplate template, File fileDetected) throws Exception {
        // postFileAction: 0 deletes the file, 1 changes its extension
        if (template.postFileAction == 0) {
            Log.d("WatchFiles.postProcessFile: rm " + fileDetected);

            // Without a trash on this platform, the file is deleted instead.
            if (! FileManager.moveToTrash(fileDetected) && ! fileDetected.delete()) {
                throw new Exception("Could not delete '" + fileDetected + "' file");
            }

            Events.notifyLog(Lang.get("file.deleted", fileDetected.getName()));
        } else if (template.postFileAction == 1) {
            String destFileName = FileManager.basename(fileDetected) + "." + template.postChangeExt;
            File dest = FileManager.generateUniqueFile(fileDetected.getParent(), destFileName);
            if (! fileDetected.renameTo(dest) ) {
                throw new Exception("Failed to rename '" + fileDetected + "' to '" + dest + "'");
            } else {
                Log.d("WatchFiles.postProcessFile: mv '" + fileDetected + "' to '" + dest + "'");
                Events.notifyLog(Lang.get("file.renamed.to", fileDetected.getName(), dest.getName()));
            }
        }
    }

    public final void start() {
        Events.notifyServicesStarted(true);

        synchronized (this) {
            if(thread != null && thread.isAlive()) {
                stop();
            }

            this.thread = new Thread(this);
            this.thread.setName("FileWatcher");
            this.thread.setPriority(Thread.MIN_PRIORITY);
            this.thread.setDaemon(true);
            // Set before the thread starts, so its first loop test sees it.
            this.isRunning = true;
            this.thread.start();
        }
    }

    public synchronized void stop() {
        Events.notifyServicesStoped(true);

        this.isRunning = false;
        if (this.thread != null) {
            this.thread.interrupt();
            try {
                this.thread.join(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            this.thread = null;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }
}
