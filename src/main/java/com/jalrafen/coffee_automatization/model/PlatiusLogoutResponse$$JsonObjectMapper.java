/*
 * Reads and writes a PlatiusLogoutResponse as a JSON object whose only mapped key is authorized.
 * Every other key is skipped on input, and the flag is always written as a boolean field.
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
public final class PlatiusLogoutResponse$$JsonObjectMapper extends JsonMapper<PlatiusLogoutResponse> {
  @Override
  public PlatiusLogoutResponse parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static PlatiusLogoutResponse _parse(JsonParser jsonParser) throws IOException {
    PlatiusLogoutResponse instance = new PlatiusLogoutResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, such as null or an array, returns null rather than an instance with
    // authorized false.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Keeps the loop aligned: a nested value under an unmapped key is skipped whole before the
      // next key is read.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(PlatiusLogoutResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("authorized".equals(fieldName)) {
      // getValueAsBoolean gives false for null or for values it cannot convert, and an absent key
      // leaves the field at its starting false, so both read as not authorized.
      instance.setAuthorized(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(PlatiusLogoutResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(PlatiusLogoutResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("authorized", object.isAuthorized());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
