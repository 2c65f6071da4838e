/*
 * Maps a model class to a JSON file under the user data directory and hands out one shared JsonDao
 * for each class, all built on the JsonMapper singleton.
 */
package text2barcode.json;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.HashMap;

import juno.io.Paths;

import text2barcode.utils.FileManager;

public class JsonDB
{

  public static final String DIR = Paths.join(FileManager.userDataDir, "data");

  public static String getJsonTypeName(Class<?> targetClass, String defValue)
  {
    JsonTypeName el = targetClass.getAnnotation(JsonTypeName.class);
    if (el == null) {
      return defValue;
    }
    String value = el.value();
    return value == null || value.isEmpty() ? defValue : value;
  }

  public static String getFileName(Class<?> targetClass)
  {
    return getJsonTypeName(targetClass, targetClass.getSimpleName()) + ".json";
  }

  public static <V extends JsonModel> JsonDao<V> createDao(Class<V> targetClass, String fileDB)
  {
    return new JsonDao<>(targetClass, fileDB, JsonMapper.getInstance());
  }

  public static <V extends JsonModel> JsonDao<V> createDao(Class<V> targetClass)
  {
    String fileDB = Paths.join(DIR, getFileName(targetClass));
    return createDao(targetClass, fileDB);
  }

  /**
   * Caching one JsonDao per class lets every getDao caller share the same in-memory list cache.
   */
  private static final HashMap<Class, Object> DAOS = new HashMap<>();

  public static <V extends JsonModel> JsonDao<V> getDao(Class<V> targetClass)
  {
    JsonDao<V> r = (JsonDao<V>) DAOS.get(targetClass);
    if (r == null) {
      r = createDao(targetClass);
      DAOS.put(targetClass, r);
    }
    return r;
  }
}
