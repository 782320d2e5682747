/*
 * Maps the whole module-4 object to and from JSON with two keys: type, an int, and info, an object
 * handed to the Info mapper in both directions. _parse walks the outer object and dispatches each
 * key in parseField; _serialize writes info only when present and type always. The overridden
 * parse and serialize only forward to these static methods.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class AdditionalProfileFields$$JsonObjectMapper extends JsonMapper<AdditionalProfileFields> {
  @Override
  public AdditionalProfileFields parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static AdditionalProfileFields _parse(JsonParser jsonParser) throws IOException {
    AdditionalProfileFields instance = new AdditionalProfileFields();
    // A fresh parser is moved onto its first token; nested callers are already on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object module value gives null, with any array stepped over.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // No-op after info is parsed, since the token is then END_OBJECT; otherwise skips an ignored
      // nested value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(AdditionalProfileFields instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("info".equals(fieldName)) {
      // A non-object info yields null; getGroups on the model still returns an empty list in that
      // case.
      instance.setInfo(AdditionalProfileFields$Info$$JsonObjectMapper._parse(jsonParser));
    } else if ("type".equals(fieldName)){
      // Text like "4" converts to 4; an unreadable value gives 0.
      instance.setType(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(AdditionalProfileFields object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(AdditionalProfileFields object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // getInfo is a plain getter, so a module read without info is written back without the info
    // key.
    if (object.getInfo() != null) {
      jsonGenerator.writeFieldName("info");
      AdditionalProfileFields$Info$$JsonObjectMapper._serialize(object.getInfo(), jsonGenerator, true);
    }
    // type is always written, as 0 when it was never set.
    jsonGenerator.writeNumberField("type", object.getType());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
