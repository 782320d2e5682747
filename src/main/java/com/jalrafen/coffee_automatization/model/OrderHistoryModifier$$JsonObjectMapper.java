/*
 * Maps OrderHistoryModifier, a stored modifier reference made of id, choice and quantity, to and
 * from JSON for LoganSquare. OrderHistoryItem's mapper calls _parse and _serialize for each
 * element of its two modifier arrays. _parse walks an object's fields through parseField and
 * ignores unknown keys. _serialize writes choice and id only when they are non-null and always
 * writes quantity.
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
public final class OrderHistoryModifier$$JsonObjectMapper extends JsonMapper<OrderHistoryModifier> {
  @Override
  public OrderHistoryModifier parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static OrderHistoryModifier _parse(JsonParser jsonParser) throws IOException {
    OrderHistoryModifier instance = new OrderHistoryModifier();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null element returns null here, and the calling list keeps it.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value, since parseField reads only scalars.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(OrderHistoryModifier instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("choice".equals(fieldName)) {
      // Object, array or null values give null, while a number is kept as its text.
      instance.setChoice(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("quantity".equals(fieldName)){
      // A missing or non-numeric quantity becomes 0, and that 0 is written back on output.
      instance.setQuantity(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(OrderHistoryModifier object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(OrderHistoryModifier object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getChoice() != null) {
      jsonGenerator.writeStringField("choice", object.getChoice());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    jsonGenerator.writeNumberField("quantity", object.getQuantity());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
