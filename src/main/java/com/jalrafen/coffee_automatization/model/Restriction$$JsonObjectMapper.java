/*
 * Maps a Restriction that has no fields. Parsing checks that the input is an object and walks past
 * every key. Writing produces only the braces, or nothing at all when the caller handles them.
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
public final class Restriction$$JsonObjectMapper extends JsonMapper<Restriction> {
  @Override
  public Restriction parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Restriction _parse(JsonParser jsonParser) throws IOException {
    Restriction instance = new Restriction();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Gives null for non-object input, so a restrictions value that is null or an array yields
      // null rather than an empty instance.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField reads nothing, so this skip is what steps over each value that is an object or
      // array; scalar values need no skip.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Every key is ignored, matching a class that declares no JSON fields.
   */
  public static void parseField(Restriction instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(Restriction object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Restriction object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
