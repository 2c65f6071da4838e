package text2barcode.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Thin Jackson wrapper shared by the DAOs; the default setup only sees members explicitly
 * annotated for JSON.
 */
public class JsonMapper
{

  public final ObjectMapper mapper;

  public JsonMapper(ObjectMapper mapper)
  {
    this.mapper = mapper;
  }

  /**
   * Crea un ObjectMapper con configuración por defecto para leer y escribir.
   */
  public JsonMapper()
  {
    // Unknown properties are ignored so files written with extra fields still load.
    mapper = new ObjectMapper();
    // Configurar el mapeador para no fallar en propiedades desconocidas
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    // Desactivar la deteccion automatica: solo se serializan los atributos anotados
    mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);
    mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
    mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
    mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
    // With CREATOR detection off, models need an accessible no-argument constructor to be
    // deserialized.
    mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.NONE);
  }

  /**
   * Lazy singleton without synchronization; concurrent first calls may build more than one mapper.
   */
  private static JsonMapper instance;

  public static JsonMapper getInstance()
  {
    if (instance == null) {
      instance = new JsonMapper();
    }
    return instance;
  }

  /**
   * Parsea un JSON en formato cadena
   *
   * @param json
   * @return
   * @throws java.lang.Exception
   */
  public JsonNode parseJson(String json) throws Exception
  {
    return mapper.readTree(json);
  }

  /**
   * Deserializa un TypeReference
   *
   * @param <V>
   * @param jsonParser
   * @param targetType
   * @return
   * @throws IOException si ocurre un error
   */
  public <V> V deserialize(JsonParser jsonParser, TypeReference<V> targetType) throws IOException
  {
    return mapper.readValue(jsonParser, targetType);
  }

  public Reader openReader(File file) throws IOException
  {
    // Fixed UTF-8 rather than the platform default, so files read the same on every system.
    return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
  }

  public Writer openWriter(File file) throws IOException
  {
    // Opening the stream truncates the file first; a failure mid-write leaves it partial or empty.
    return new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
  }

  /**
   * Lee un objeto JSON y lo deserializa al tipo especificado.
   *
   * @param <V> El tipo de objeto a deserializar.
   * @param jsonString El JSON de entrada.
   * @param targetClass La clase del objeto de destino.
   * @return Un objeto del tipo especificado.
   * @throws Exception Si ocurre un error durante la deserializacion.
   */
  public <V> V readObject(String jsonString, Class<V> targetClass) throws Exception
  {
    try {
      return mapper.readValue(jsonString, targetClass);
    } catch (JsonProcessingException e) {
      // Only parse and mapping errors are wrapped with the type name; other IO errors propagate
      // unchanged.
      throw new Exception("Error reading object of type " + targetClass.getSimpleName(), e);
    }
  }

  /**
   * Lee un objeto JSON desde un Reader y lo deserializa al objeto de la clase destino especificada.
   *
   * @param <V> El tipo de objeto de destino.
   * @param reader El Reader desde el que se lee el JSON.
   * @param targetClass La clase del objeto de destino.
   * @return El objeto deserializado.
   * @throws Exception Si se produce un error en la lectura o deserializacion del JSON.
   */
  public <V> V readObject(Reader reader, Class<V> targetClass) throws Exception
  {
    try {
      return mapper.readValue(reader, targetClass);
    } catch (JsonProcessingException e) {
      throw new Exception("Error reading object of type " + targetClass.getSimpleName(), e);
    }
  }

  /**
   * Lee un objeto JSON desde un archivo y lo convierte en un objeto de la clase especificada.
   *
   * @param <V> Tipo de objeto por regresar.
   * @param file Archivo que contiene el objeto JSON.
   * @param targetClass Clase de destino para deserializar el objeto JSON.
   * @return El objeto deserializado del JSON.
   * @throws Exception Si ocurre un error al leer o convertir el objeto JSON.
   */
  public <V> V readObject(File file, Class<V> targetClass) throws Exception
  {
    try (Reader reader = openReader(file)) {
      return readObject(reader, targetClass);
    }
  }

  /**
   * Lee un objeto JSON desde un Reader y lo deserializa al objeto de la clase destino especificada.
   *
   * @param <V> El tipo de objeto de destino.
   * @param reader El Reader desde el que se lee el JSON.
   * @param targetType La clase del objeto de destino.
   * @return El objeto deserializado.
   * @throws Exception Si se produce un error en la lectura o deserializacion del JSON.
   */
  public <V> V readObject(Reader reader, TypeReference<V> targetType) throws Exception
  {
    try {
      return mapper.readValue(reader, targetType);
    } catch (JsonProcessingException e) {
      throw new Exception("Error reading object of type " + targetType, e);
    }
  }

  /**
   * Lee un objeto JSON desde un reader y lo convierte en una lista de objetos de la clase especificada.
   *
   * @param <V>         El tipo de objeto en la lista.
   * @param reader      El reader desde donde leer el objeto JSON.
   * @param targetClass Clase de destino para deserializar los objetos de la lista.
   * @throws IOException Si ocurre un error al leer o convertir el objeto JSON.
   * @return Lista de objetos de tipo {@code V}.
   */
  public <V> List<V> readList(Reader reader, Class<V> targetClass) throws IOException
  {
    try {
      TypeFactory typeFactory = mapper.getTypeFactory();
      CollectionType collectionType = typeFactory.constructCollectionType(List.class, targetClass);
      return mapper.readValue(reader, collectionType);
    } catch (IOException e) {
      // Any IOException, including parse errors, is rethrown with the element type in the message.
      throw new IOException("Error reading list of type " + targetClass.getSimpleName(), e);
    }
  }

  /**
   * Lee un objeto JSON desde un archivo y lo convierte en una lista de objetos de la clase especificada.
   *
   * @param <V>         El tipo de objeto en la lista.
   * @param file        El archivo que contiene el objeto JSON.
   * @param targetClass La clase de destino de los objetos en la lista.
   * @return Una lista de objetos de tipo V.
   * @throws Exception Si ocurre un error al leer el archivo o deserializar el objeto JSON.
   */
  public <V> List<V> readList(File file, Class<V> targetClass) throws Exception
  {
    try (Reader reader = openReader(file)) {
      return readList(reader, targetClass);
    }
  }

  /**
   * Escribe un objeto en formato JSON en un writer.
   *
   * @param dest El writer donde se escribirá el objeto JSON.
   * @param obj  El objeto a serializar y escribir.
   * @throws IOException Si ocurre un error durante la escritura.
   */
  public void writeObject(Writer dest, Object obj) throws IOException
  {
    try {
      mapper.writeValue(dest, obj);
    } catch (IOException e) {
      // obj must not be null, or building the message itself throws.
      throw new IOException("Error writing object of type " + obj.getClass().getSimpleName(), e);
    }
  }

  /**
   * Escribe un objeto JSON en un archivo.
   *
   * @param dest El archivo en el que se escribira el objeto JSON.
   * @param obj  El objeto a serializar y escribir.
   * @throws IOException Si ocurre un error durante la escritura.
   */
  public void writeObject(File dest, Object obj) throws IOException
  {
    try (Writer writer = openWriter(dest)) {
      mapper.writeValue(writer, obj);
    } catch (Exception e) {
      // Catches everything, including errors on close, so a flush failure is also reported as a
      // write error.
      throw new IOException("Error writing object of type " + obj.getClass().getSimpleName(), e);
    }
  }

  public String toString(Object fromObject)
  {
    // convertValue to String only succeeds for values Jackson can represent as a single string.
    return mapper.convertValue(fromObject, String.class);
  }

  public String stringify(Object fromObject) throws IOException
  {
    return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(fromObject);
  }

  public Map<String, Object> objectToMap(Object fromObject)
  {
    return mapper.convertValue(fromObject, new TypeReference<Map<String, Object>>()
    {
    });
  }

  public Map<String, Object> jsonToMap(String json) throws IOException
  {
    return mapper.readValue(json, new TypeReference<Map<String, Object>>()
    {
    });
  }
}
