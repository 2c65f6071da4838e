/*
 * Writes a string field as its Crypto-encrypted text during serialization; any encryption failure
 * becomes an IOException so the Jackson write fails with the cause attached.
 */
package text2barcode.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import text2barcode.utils.Crypto;

public class JsonEncryptedSerializer extends JsonSerializer<String>
{

  @Override
  public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException
  {
    try {
      String encryptedValue = Crypto.get().encrypt(value);
      gen.writeString(encryptedValue);
    } catch (Exception e) {
      throw new IOException("Error encrypting value", e);
    }
  }
}
