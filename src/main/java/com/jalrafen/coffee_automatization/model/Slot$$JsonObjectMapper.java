/*
 * Converts a Slot to and from JSON through Jackson's streaming parser and generator. parse and
 * serialize only delegate to the static _parse and _serialize, which other mappers can call for
 * nested values. _parse hands each key of one object to parseField, and _serialize writes the keys
 * alphabetically. The def property travels under the JSON key "default" in both directions.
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
public final class Slot$$JsonObjectMapper extends JsonMapper<Slot> {
  @Override
  public Slot parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Slot _parse(JsonParser jsonParser) throws IOException {
    Slot instance = new Slot();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A value that is not an object, such as JSON null or an array, yields null rather than an
      // empty Slot. skipChildren consumes an array's contents so the caller resumes after it.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unknown key whose value is an object or array, this skips the whole subtree. A
      // scalar value has already been consumed, so nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Slot instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys matching no branch are ignored. A JSON null gives false or 0 for the primitive
    // properties and null for name.
    if ("default".equals(fieldName)) {
      instance.setDef(jsonParser.getValueAsBoolean());
    } else if ("id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsLong());
    } else if ("name".equals(fieldName)){
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("value".equals(fieldName)){
      instance.setValue(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(Slot object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Slot object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("default", object.isDef());
    jsonGenerator.writeNumberField("id", object.getId());
    // A null name is omitted, so re-parsing the output leaves it null. The primitive fields are
    // always written.
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    jsonGenerator.writeNumberField("value", object.getValue());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
