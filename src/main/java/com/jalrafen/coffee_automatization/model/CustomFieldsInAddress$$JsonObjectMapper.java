/*
 * Maps a small record of three strings, keyed field, shortTitle and value, to and from JSON,
 * matching keys exactly, so a key spelled short_title would be skipped as unknown.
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
public final class CustomFieldsInAddress$$JsonObjectMapper extends JsonMapper<CustomFieldsInAddress> {
  @Override
  public CustomFieldsInAddress parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static CustomFieldsInAddress _parse(JsonParser jsonParser) throws IOException {
    CustomFieldsInAddress instance = new CustomFieldsInAddress();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as null or an array, yields null, and an array's
    // contents are skipped so the outer parse continues after it.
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

  public static void parseField(CustomFieldsInAddress instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("field".equals(fieldName)) {
      instance.setField(jsonParser.getValueAsString(null));
    } else if ("shortTitle".equals(fieldName)){
      instance.setShortTitle(jsonParser.getValueAsString(null));
    } else if ("value".equals(fieldName)){
      // A number in value is kept as its text, so 12 becomes "12"; a nested object or array gives
      // null and is then skipped by the loop's skipChildren.
      instance.setValue(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CustomFieldsInAddress object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(CustomFieldsInAddress object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getField() != null) {
      jsonGenerator.writeStringField("field", object.getField());
    }
    // Null strings are omitted, so a record with all three null serializes as {} when braces are
    // requested.
    if (object.getShortTitle() != null) {
      jsonGenerator.writeStringField("shortTitle", object.getShortTitle());
    }
    if (object.getValue() != null) {
      jsonGenerator.writeStringField("value", object.getValue());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
