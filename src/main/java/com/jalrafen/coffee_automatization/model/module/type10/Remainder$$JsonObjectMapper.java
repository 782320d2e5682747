/*
 * Converts Remainder objects to and from JSON with Jackson's streaming API for LoganSquare. parse
 * and serialize hand off to the static _parse and _serialize. _parse walks the object's keys and
 * calls parseField for each, with the parser already moved onto that key's value.
 */
package com.jalrafen.coffee_automatization.model.module.type10;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class Remainder$$JsonObjectMapper extends JsonMapper<Remainder> {
  @Override
  public Remainder parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Remainder _parse(JsonParser jsonParser) throws IOException {
    Remainder instance = new Remainder();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as JSON null, yields null rather than a Remainder;
    // skipChildren moves past the whole of an array.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of a nested object or array under a key that parseField ignored, so the
      // loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Remainder instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("value".equals(fieldName)) {
      instance.setValue(jsonParser.getValueAsDouble());
    } else if ("venue_id".equals(fieldName)){
      instance.setVenueId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Remainder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Remainder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // value is a primitive and is always written; venue_id is omitted when null, so it parses back
    // as null.
    jsonGenerator.writeNumberField("value", object.getValue());
    if (object.getVenueId() != null) {
      jsonGenerator.writeStringField("venue_id", object.getVenueId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
