/*
 * Converts a Proxy to and from a JSON object with the string keys image, namespace and title. A
 * field stays null when its key is absent, holds a JSON null, or holds an object or array. On
 * output a null field is omitted, so a round trip keeps only the keys that had values.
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
public final class Proxy$$JsonObjectMapper extends JsonMapper<Proxy> {
  @Override
  public Proxy parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Proxy _parse(JsonParser jsonParser) throws IOException {
    Proxy instance = new Proxy();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object yields null, and skipChildren moves past an array or object so
    // an enclosing reader can continue.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over nested objects or arrays under unmapped keys; for scalar values it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Proxy instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("image".equals(fieldName)) {
      // Numbers or booleans under these keys are kept as their text.
      instance.setImage(jsonParser.getValueAsString(null));
    } else if ("namespace".equals(fieldName)){
      instance.setNamespace(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Proxy object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Proxy object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false the caller owns the braces, and these fields join its already
    // open object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getImage() != null) {
      jsonGenerator.writeStringField("image", object.getImage());
    }
    if (object.getNamespace() != null) {
      jsonGenerator.writeStringField("namespace", object.getNamespace());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
