package text2barcode.storage.core;

import java.io.File;

import text2barcode.json.JsonMapper;
import text2barcode.utils.FileManager;

/**
 * Lee y escribe un estado como archivo JSON en la carpeta de preferencias del usuario.
 *
 * @param <T> tipo del estado.
 */
public class JsonStorage<T> {

    public final Class<T> clazz;

    public JsonStorage(Class<T> clazz) {
        this.clazz = clazz;
    }

    public File getFilePath(String name) {
        return FileManager.file(FileManager.userDataDir, "pref", name);
    }

    /**
     * Null when the file does not exist or is empty; a file that cannot be read throws.
     */
    public T read(String name) throws Exception {
        File file = getFilePath(name);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        return JsonMapper.getInstance().readObject(file, clazz);
    }

    public void write(String name, T data) throws Exception {
        JsonMapper.getInstance().writeObject(getFilePath(name), data);
    }

    public T createDefaultInstance() throws Exception {
        return clazz.getDeclaredConstructor().newInstance();
    }
}
