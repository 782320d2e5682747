/*
 * A LoganSquare mapper between JSON and SuccessStatus. _parse walks one JSON object and hands each
 * field name to parseField, which fills description and success and ignores unknown names.
 * _serialize writes description only when it is non-null and always writes success.
 */
package com.jalrafen.coffee_automatization.network.request;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class SuccessStatus$$JsonObjectMapper extends JsonMapper<SuccessStatus> {
  @Override
  public SuccessStatus parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static SuccessStatus _parse(JsonParser jsonParser) throws IOException {
    SuccessStatus instance = new SuccessStatus();
    // When the parser has not been advanced yet, it is moved onto the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level value that is not an object, such as an array or null, is skipped and yields
    // null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // This discards nested objects or arrays of fields parseField ignored, so the next nextToken
      // lands on the following field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(SuccessStatus instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      // JSON null or a non-scalar value gives null.
      instance.description = jsonParser.getValueAsString(null);
    } else if ("success".equals(fieldName)){
      // Values Jackson cannot read as a boolean give false.
      instance.success = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(SuccessStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(SuccessStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false the fields are written into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    jsonGenerator.writeBooleanField("success", object.isSuccess());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
