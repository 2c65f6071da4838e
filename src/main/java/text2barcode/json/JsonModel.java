/*
 * Gives every model a random UUID identity that is serialized as uuid.
 */
package text2barcode.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class JsonModel
{

  @JsonProperty
  public String uuid = UUID.randomUUID().toString();
}
