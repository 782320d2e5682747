/*
 * Maps the payment-code info, an image_url string and an expires_in number, to BarCodeInfo and
 * back with Jackson's streaming API. parse and serialize pass straight to the static _parse and
 * _serialize, and _parse calls parseField once per key with the parser positioned on the value.
 */
package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class BarCodeInfo$$JsonObjectMapper extends JsonMapper<BarCodeInfo> {
  @Override
  public BarCodeInfo parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static BarCodeInfo _parse(JsonParser jsonParser) throws IOException {
    BarCodeInfo instance = new BarCodeInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object returns null; other keys are ignored, and skipChildren in the
    // loop skips their nested content.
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

  public static void parseField(BarCodeInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("expires_in".equals(fieldName)) {
      // getValueAsLong yields 0 for JSON null or non-numeric text, so a bad expires_in reads as
      // zero seconds.
      instance.setExpiresIn(jsonParser.getValueAsLong());
    } else if ("image_url".equals(fieldName)){
      instance.setImageUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(BarCodeInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(BarCodeInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // expires_in is always written, image_url only when it is not null.
    jsonGenerator.writeNumberField("expires_in", object.getExpiresIn());
    if (object.getImageUrl() != null) {
      jsonGenerator.writeStringField("image_url", object.getImageUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
