/*
 * Converts a ValidatePromo to and from JSON, where "text" is the only mapped key and every other
 * key is skipped. parse and serialize delegate to the static _parse and _serialize. _parse reads
 * one object into a new instance, and _serialize writes its text back.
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
public final class ValidatePromo$$JsonObjectMapper extends JsonMapper<ValidatePromo> {
  @Override
  public ValidatePromo parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static ValidatePromo _parse(JsonParser jsonParser) throws IOException {
    ValidatePromo instance = new ValidatePromo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // JSON null or a non-object value returns null rather than a promo with no text.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes the object or array value of any key other than "text", so the loop stays on key
      // boundaries.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(ValidatePromo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("text".equals(fieldName)) {
      // A JSON null gives null, while a number or boolean is stored as its text.
      instance.setText(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ValidatePromo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(ValidatePromo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null text writes an empty object, or no fields at all when writeStartAndEnd is false.
    if (object.getText() != null) {
      jsonGenerator.writeStringField("text", object.getText());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
