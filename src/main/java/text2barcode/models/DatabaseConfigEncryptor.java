/*
 * A Jackson serializer and deserializer pair that stores a whole DatabaseConfig as a single
 * encrypted string. Writing stringifies the config with the app's JsonMapper and then encrypts the
 * text; reading decrypts the string and parses it back into a DatabaseConfig. Both directions
 * share one static AES Crypto instance.
 */
package text2barcode.models;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import text2barcode.json.JsonMapper;
import text2barcode.utils.Crypto;

public class DatabaseConfigEncryptor {
    private static final Crypto CRYPTO = Crypto.createAES();

    public static class Serializer extends JsonSerializer<DatabaseConfig> {
        @Override
        public void serialize(DatabaseConfig value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            try {
                final String json = JsonMapper.getInstance().stringify(value);
                final String encrypted = CRYPTO.encrypt(json);
                // The whole config becomes a single string token in the outer JSON document.
                gen.writeString(encrypted);
            } catch (Exception e) {
                // Any failure, including one from encryption, is wrapped in an IOException, the
                // only checked exception serialize may throw.
                throw new IOException("Error encrypting DatabaseConfig", e);
            }
        }
    }

    public static class Deserializer extends JsonDeserializer<DatabaseConfig> {
        @Override
        public DatabaseConfig deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            try {
                // Expects a string token written by Serializer; any decryption or parsing failure
                // is wrapped in an IOException below.
                final String encrypted = p.getValueAsString();
                final String decrypted = CRYPTO.decrypt(encrypted);
                return JsonMapper.getInstance().readObject(decrypted, DatabaseConfig.class);
            } catch (Exception e) {
                throw new IOException("Error decrypting DatabaseConfig", e);
            }
        }
    }
}
