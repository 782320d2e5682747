/*
 * Converts a Street to and from JSON as an object with optional "address" and "coordinates"
 * objects. The static methods of the Address and Coordinates mappers parse and write each nested
 * value, so the nested shapes are defined there. parse and serialize only delegate to the static
 * _parse and _serialize.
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
public final class Street$$JsonObjectMapper extends JsonMapper<Street> {
  @Override
  public Street parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Street _parse(JsonParser jsonParser) throws IOException {
    Street instance = new Street();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // JSON null or any non-object value returns null instead of a Street with both parts missing.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Street instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      // A nested non-object value, such as null, makes the nested _parse return null. The property
      // is then set to null rather than left unchanged.
      instance.setAddress(Address$$JsonObjectMapper._parse(jsonParser));
    } else if ("coordinates".equals(fieldName)){
      instance.setCoordinates(Coordinates$$JsonObjectMapper._parse(jsonParser));
    }
  }

  @Override
  public void serialize(Street object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Street object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller append these keys to an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeFieldName("address");
      // This passes true because only the key has been written, so the nested mapper must open and
      // close the nested object itself.
      Address$$JsonObjectMapper._serialize(object.getAddress(), jsonGenerator, true);
    }
    if (object.getCoordinates() != null) {
      jsonGenerator.writeFieldName("coordinates");
      Coordinates$$JsonObjectMapper._serialize(object.getCoordinates(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
