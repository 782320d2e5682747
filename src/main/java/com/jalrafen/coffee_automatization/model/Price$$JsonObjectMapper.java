/*
 * Maps a Price to and from {"venue": ..., "price": ...}. Parsing sets only the keys that are
 * present, so an absent venue keeps Price's starting empty string while a JSON null venue is
 * stored as null. Writing always emits price and emits venue only when it is not null.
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
public final class Price$$JsonObjectMapper extends JsonMapper<Price> {
  @Override
  public Price parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Price _parse(JsonParser jsonParser) throws IOException {
    Price instance = new Price();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // SingleModifier's prices loop calls _parse once per array element, so a non-object element
    // comes back from here as null and enters that list as null.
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

  public static void parseField(Price instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("price".equals(fieldName)) {
      // A price given as a numeric string is converted; null and other non-numbers read as 0.0.
      instance.setPrice(jsonParser.getValueAsDouble());
    } else if ("venue".equals(fieldName)){
      instance.setVenue(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Price object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Price object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // price is a primitive, so a Price whose price was never set is written with 0.0 rather than
    // left out.
    jsonGenerator.writeNumberField("price", object.getPrice());
    if (object.getVenue() != null) {
      jsonGenerator.writeStringField("venue", object.getVenue());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
