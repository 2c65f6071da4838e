/*
 * Stores a list of JsonModel objects in one JSON file, keyed by uuid. Reads go through a cached
 * list that is loaded lazily; a missing file reads as empty. Each write saves the full list and
 * then marks the cache stale, so the next read loads the file again.
 */
package text2barcode.json;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import text2barcode.utils.FileManager;

public class JsonDao<T extends JsonModel>
{

  private final Class<T> targetClass;
  private final String fileDB;
  private final JsonMapper mapper;
  private File fileCache;
  private List<T> objectsCache;
  /**
   * Set by readObjects and cleared by writeObjects.
   */
  private boolean isCacheValid = false;

  public JsonDao(Class<T> targetClass, String fileDB, JsonMapper mapper)
  {
    this.targetClass = targetClass;
    this.fileDB = fileDB;
    this.mapper = mapper;
  }

  private File getFile()
  {
    if (fileCache == null) {
      fileCache = FileManager.file(fileDB);
    }
    return fileCache;
  }

  /**
   * Returns the cached list itself, so callers inside this class mutate it before writing it back.
   */
  private synchronized List<T> readObjects() throws Exception
  {
    if (!isCacheValid) {
      File file = getFile();
      if (file.exists()) {
        objectsCache = mapper.readList(file, targetClass);
      } else {
        objectsCache = new ArrayList<>();
      }
      isCacheValid = true;
    }
    return objectsCache;
  }

  public synchronized void writeObjects(List<T> list) throws Exception
  {
    File file = getFile();
    mapper.writeObject(file, list);
    isCacheValid = false;
  }

  /**
   * Hands out a copy, so callers cannot change the cache.
   */
  public List<T> all() throws Exception
  {
    return new ArrayList<>(readObjects());
  }

  public int count() throws Exception
  {
    return readObjects().size();
  }

  private int indexOf(String uuid) throws Exception
  {
    List<T> list = readObjects();
    for (int i = 0; i < list.size(); i++) {
      if (Objects.equals(list.get(i).uuid, uuid)) {
        return i;
      }
    }
    return -1;
  }

  public T find(String uuid) throws Exception
  {
    return readObjects().stream()
      .filter(obj -> Objects.equals(obj.uuid, uuid))
      .findFirst()
      .orElse(null);
  }

  public T find(Predicate<T> predicate) throws Exception
  {
    return readObjects().stream()
      .filter(predicate)
      .findFirst()
      .orElse(null);
  }

  public T firstOr(T defaultVal) throws Exception
  {
    List<T> list = readObjects();
    return list.isEmpty() ? defaultVal : list.get(0);
  }

  public T first() throws Exception
  {
    return firstOr(null);
  }

  /**
   * Replaces the element with a matching uuid or appends a new one, then rewrites the whole file;
   * the Iterable overload writes once for each element.
   */
  public void save(T model) throws Exception
  {
    List<T> list = readObjects();
    int index = indexOf(model.uuid);
    if (index == -1) {
      list.add(model);
    } else {
      list.set(index, model);
    }
    writeObjects(list);
  }

  public void save(Iterable<T> model) throws Exception
  {
    for (T t : model) {
      save(t);
    }
  }

  public boolean delete(String uuid) throws Exception
  {
    List<T> list = readObjects();
    int index = indexOf(uuid);
    if (index != -1) {
      list.remove(index);
      writeObjects(list);
      return true;
    }
    return false;
  }

  public boolean delete(T model) throws Exception
  {
    return delete(model.uuid);
  }

  /**
   * Returns false when the file is missing or holds no objects; otherwise it writes an empty list.
   */
  public boolean deleteAll() throws Exception
  {
    File file = getFile();
    if (file.exists() && !readObjects().isEmpty()) {
      objectsCache.clear();
      writeObjects(objectsCache);
      return true;
    }
    return false;
  }
}
