/*
 * Reads and writes a RequestStatus as a JSON object with the keys description and success, walking
 * the object's fields and sending each to a setter by key. The static _parse and _serialize do the
 * work; the overridden parse and serialize only delegate to them.
 */
package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class RequestStatus$$JsonObjectMapper extends JsonMapper<RequestStatus> {
  @Override
  public RequestStatus parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static RequestStatus _parse(JsonParser jsonParser) throws IOException {
    RequestStatus instance = new RequestStatus();
    // Advances a fresh parser to its first token; a nested call already stands on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value gives null instead of an empty status, after stepping over any array.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps past an object or array under a key that parseField ignored, so the loop lands on
      // the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(RequestStatus instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys must match exactly; any other key is ignored and its value skipped by the loop.
    if ("description".equals(fieldName)) {
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("success".equals(fieldName)){
      // A missing key keeps false; Jackson turns 1 into true, 0 into false and the string "true"
      // into true.
      instance.setSuccess(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(RequestStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(RequestStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null description is left out while success is always written, so {} read and written back
    // becomes {"success":false}.
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    jsonGenerator.writeBooleanField("success", object.isSuccess());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
