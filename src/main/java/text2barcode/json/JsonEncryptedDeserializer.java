/*
 * Decrypts a JSON string value with the shared Crypto instance while deserializing; any failure is
 * rethrown as an IOException so Jackson reports it as a read error.
 */
package text2barcode.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import text2barcode.utils.Crypto;

public class JsonEncryptedDeserializer extends JsonDeserializer<String>
{

  @Override
  public String deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException
  {
    try {
      String encryptedValue = parser.getText();
      return Crypto.get().decrypt(encryptedValue);
    } catch (Exception e) {
      throw new IOException("Error decrypting value", e);
    }
  }
}
