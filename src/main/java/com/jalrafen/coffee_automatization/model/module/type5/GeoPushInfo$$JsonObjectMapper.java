/*
 * Converts GeoPushInfo to and from JSON for LoganSquare by streaming Jackson tokens. parse and
 * serialize hand off to the static _parse and _serialize, which other mappers can call directly
 * when this object is nested in theirs. _parse walks one object key by key and passes each value
 * to parseField, which matches the key to a setter. _serialize always writes the four numbers and
 * two booleans, and writes the two strings only when they are non-null.
 */
package com.jalrafen.coffee_automatization.model.module.type5;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class GeoPushInfo$$JsonObjectMapper extends JsonMapper<GeoPushInfo> {
  @Override
  public GeoPushInfo parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static GeoPushInfo _parse(JsonParser jsonParser) throws IOException {
    GeoPushInfo instance = new GeoPushInfo();
    // A fresh parser has no current token yet, so it is advanced once; a parser already resting on
    // the opening brace, as in a nested call, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value, such as JSON null or a number, yields null. skipChildren consumes an
    // array so the parser stays aligned for the caller.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the key onto its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Passes over an object or array value that parseField did not read, such as an unknown key
      // holding an object, so the next nextToken lands on the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(GeoPushInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys set nothing. A value Jackson cannot convert reads as 0 or false, and a missing
    // key keeps the field's default.
    if ("days_without_order".equals(fieldName)) {
      instance.setDaysWithoutOrder(jsonParser.getValueAsInt());
    } else if ("days_without_push".equals(fieldName)){
      instance.setDaysWithoutPush(jsonParser.getValueAsInt());
    } else if ("head".equals(fieldName)){
      instance.setHead(jsonParser.getValueAsString(null));
    } else if ("last_order".equals(fieldName)){
      instance.setLastOrder(jsonParser.getValueAsBoolean());
    } else if ("last_order_timestamp".equals(fieldName)){
      instance.setLastOrderTimestamp(jsonParser.getValueAsLong());
    } else if ("pushed".equals(fieldName)){
      instance.setPushed(jsonParser.getValueAsBoolean());
    } else if ("text".equals(fieldName)){
      instance.setText(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GeoPushInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(GeoPushInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitives are written on every call, so an untouched instance still emits zeros and false.
    jsonGenerator.writeNumberField("days_without_order", object.getDaysWithoutOrder());
    jsonGenerator.writeNumberField("days_without_push", object.getDaysWithoutPush());
    if (object.getHead() != null) {
      jsonGenerator.writeStringField("head", object.getHead());
    }
    jsonGenerator.writeBooleanField("last_order", object.isLastOrder());
    jsonGenerator.writeNumberField("last_order_timestamp", object.getLastOrderTimestamp());
    jsonGenerator.writeBooleanField("pushed", object.isPushed());
    if (object.getText() != null) {
      jsonGenerator.writeStringField("text", object.getText());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
