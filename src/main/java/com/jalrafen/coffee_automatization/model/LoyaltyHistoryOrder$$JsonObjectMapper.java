/*
 * Maps the order behind a loyalty history entry to and from JSON. The two fields are "order_id",
 * kept as a string, and "total_sum", kept as a float. parse walks the object's fields through
 * parseField and returns null when the value is not an object. serialize leaves out a null order
 * id but writes the total every time.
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
public final class LoyaltyHistoryOrder$$JsonObjectMapper extends JsonMapper<LoyaltyHistoryOrder> {
  @Override
  public LoyaltyHistoryOrder parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static LoyaltyHistoryOrder _parse(JsonParser jsonParser) throws IOException {
    LoyaltyHistoryOrder instance = new LoyaltyHistoryOrder();
    // Only a parser that has not started is moved forward. When called for a nested "order", the
    // parser already stands on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or a scalar gives null, which the owning history entry then stores as its order.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value under an unknown name, so the loop keeps going from the
      // next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(LoyaltyHistoryOrder instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("order_id".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null and for an object or array value.
      instance.setOrderId(jsonParser.getValueAsString(null));
    } else if ("total_sum".equals(fieldName)){
      // getValueAsDouble gives 0.0 for a JSON null or for text it cannot convert, and the result
      // is narrowed to float.
      instance.setTotalSum((float)jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(LoyaltyHistoryOrder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(LoyaltyHistoryOrder object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getOrderId() != null) {
      jsonGenerator.writeStringField("order_id", object.getOrderId());
    }
    // Written even when the total was never set, so an empty order comes out with a total of 0.
    jsonGenerator.writeNumberField("total_sum", object.getTotalSum());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
