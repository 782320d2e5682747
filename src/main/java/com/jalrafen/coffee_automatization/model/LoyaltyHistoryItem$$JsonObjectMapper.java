/*
 * Maps a loyalty history entry to and from JSON. The nested "order" object is handed to
 * LoyaltyHistoryOrder's mapper on the same parser or generator, and "sum" is kept as a float.
 * parse stops at the entry's closing brace and dispatches each field through parseField. serialize
 * writes the order object and then the sum.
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
public final class LoyaltyHistoryItem$$JsonObjectMapper extends JsonMapper<LoyaltyHistoryItem> {
  @Override
  public LoyaltyHistoryItem parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static LoyaltyHistoryItem _parse(JsonParser jsonParser) throws IOException {
    LoyaltyHistoryItem instance = new LoyaltyHistoryItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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

  public static void parseField(LoyaltyHistoryItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("order".equals(fieldName)) {
      // The nested parse finds START_OBJECT already current, so it does not move the parser first.
      // It stops on the order's END_OBJECT, where the loop's skipChildren does nothing. A JSON
      // null order gives null here.
      instance.setOrder(LoyaltyHistoryOrder$$JsonObjectMapper._parse(jsonParser));
    } else if ("sum".equals(fieldName)){
      // Read as a double and narrowed to float, so a value such as 0.1 is stored as the nearest
      // float.
      instance.setSum((float)jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(LoyaltyHistoryItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(LoyaltyHistoryItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // getOrder creates an empty order when none is set, so this check always passes. As a result,
    // "order" is written even for an item parsed without one, with a "total_sum" of 0.
    if (object.getOrder() != null) {
      jsonGenerator.writeFieldName("order");
      // Passes true because only the field name was written here, so the nested mapper must open
      // and close the order object itself.
      LoyaltyHistoryOrder$$JsonObjectMapper._serialize(object.getOrder(), jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("sum", object.getSum());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
