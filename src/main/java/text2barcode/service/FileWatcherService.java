/*
 * Keeps one shared template list and runs the file watcher over it. start first registers the
 * Python script of each template that has scripts enabled and non-empty code, keyed by template
 * uuid, so that scans can look the script up; only then does it start the watcher thread. stop
 * closes every script before halting the watcher.
 */
package text2barcode.service;

import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

import text2barcode.models.T2bTemplate;

public class FileWatcherService {
    public final List<T2bTemplate> templates = new ArrayList<>();
    /**
     * The watcher gets this same list object, so it scans and sorts the templates added here.
     */
    public final FileWatcher fileWatcher = new FileWatcher(templates);
    public PythonScriptManager pyScriptService = PythonScriptManager.getInstance();
    private static FileWatcherService instance;

    private FileWatcherService() {
    }

    public static FileWatcherService getInstance() {
        if (instance == null) {
            instance = new FileWatcherService();
        }
        return instance;
    }

    public void start() {
        for (T2bTemplate template : templates) {
            if (template.isPythonScriptEnabled && Strings.isNotEmpty(template.pythonScript)) {
                pyScriptService.registerScript(template.uuid, template.pythonScript);
            }
        }
        fileWatcher.start();
    }

    public void stop() {
        pyScriptService.stopAllScripts();
        fileWatcher.stop();
    }

    public boolean isRunning() {
        return fileWatcher.isRunning();
    }
}
