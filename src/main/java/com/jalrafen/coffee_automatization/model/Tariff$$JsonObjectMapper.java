/*
 * Converts a Tariff to and from JSON with one key per property: "amount" and "days" as ints,
 * "price" as a double, and "id", "title" and "description" as strings. _parse reads one object key
 * by key through parseField, and _serialize writes the keys alphabetically. parse and serialize
 * only delegate to these static methods.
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
public final class Tariff$$JsonObjectMapper extends JsonMapper<Tariff> {
  @Override
  public Tariff parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Tariff _parse(JsonParser jsonParser) throws IOException {
    Tariff instance = new Tariff();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // JSON null or any non-object value yields null, not a Tariff with default fields.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the contents of an unknown key's object or array value. A scalar value needs no
      // skipping.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Tariff instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("amount".equals(fieldName)) {
      // getValueAsInt also accepts a numeric string and returns 0 for null or unconvertible
      // values, so a malformed amount becomes 0 without an error.
      instance.setAmount(jsonParser.getValueAsInt());
    } else if ("days".equals(fieldName)){
      instance.setDays(jsonParser.getValueAsInt());
    } else if ("description".equals(fieldName)){
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("price".equals(fieldName)){
      // A whole number such as 350 is read as 350.0.
      instance.setPrice(jsonParser.getValueAsDouble());
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Tariff object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Tariff object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The numeric fields are always written, 0 included, while null strings are omitted.
    jsonGenerator.writeNumberField("amount", object.getAmount());
    jsonGenerator.writeNumberField("days", object.getDays());
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    jsonGenerator.writeNumberField("price", object.getPrice());
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
