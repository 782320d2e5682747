/*
 * Maps the module object {"type": ..., "info": {...}} to AdditionalOrderFields and back with
 * Jackson's streaming API. Parsing walks the top-level keys, reads type as an int and hands the
 * info value to the Info mapper's static _parse, which in turn parses each group. Serializing
 * mirrors that order and nests info's output inside the outer object.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class AdditionalOrderFields$$JsonObjectMapper extends JsonMapper<AdditionalOrderFields> {
  @Override
  public AdditionalOrderFields parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static AdditionalOrderFields _parse(JsonParser jsonParser) throws IOException {
    AdditionalOrderFields instance = new AdditionalOrderFields();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object input, JSON null included, makes the result null rather than an empty instance.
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

  public static void parseField(AdditionalOrderFields instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("info".equals(fieldName)) {
      // The Info mapper consumes the object through its END_OBJECT, so the skipChildren after this
      // call has nothing left to skip; a JSON null here stores a null info.
      instance.setInfo(AdditionalOrderFields$Info$$JsonObjectMapper._parse(jsonParser));
    } else if ("type".equals(fieldName)){
      instance.setType(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(AdditionalOrderFields object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(AdditionalOrderFields object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getInfo() != null) {
      jsonGenerator.writeFieldName("info");
      // true makes the nested mapper open and close its own object after the "info" key.
      AdditionalOrderFields$Info$$JsonObjectMapper._serialize(object.getInfo(), jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("type", object.getType());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
