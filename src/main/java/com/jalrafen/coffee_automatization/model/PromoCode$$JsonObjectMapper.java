/*
 * Reads and writes a PromoCode as a JSON object with the string keys code and description. Other
 * keys are skipped, and a key that is absent from the input leaves that field null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class PromoCode$$JsonObjectMapper extends JsonMapper<PromoCode> {
  @Override
  public PromoCode parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static PromoCode _parse(JsonParser jsonParser) throws IOException {
    PromoCode instance = new PromoCode();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level null or array yields null instead of an empty PromoCode, so callers must handle
    // a null result.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // When the value under an unknown key is an object or array, it is passed over in full, so
      // the next token read is a field name or the object's end.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(PromoCode instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      // getValueAsString(null) returns null for a JSON null and for object or array values;
      // numbers and booleans come back as their text.
      instance.setCode(jsonParser.getValueAsString(null));
    } else if ("description".equals(fieldName)){
      instance.setDescription(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(PromoCode object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(PromoCode object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out entirely, so a PromoCode with neither field set writes as {} when
    // writeStartAndEnd is true.
    if (object.getCode() != null) {
      jsonGenerator.writeStringField("code", object.getCode());
    }
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
