/*
 * Maps one profile Field to and from a JSON object keyed field, options, order, title and type.
 * _parse walks the object's fields and dispatches each by key to a setter, handing options to the
 * FieldOptions mapper on the same parser; _serialize writes the keys back, with options written
 * through the same mapper. The overridden parse and serialize only delegate to the static methods,
 * which the Group mapper calls once per array element.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jalrafen.coffee_automatization.model.module.FieldOptions$$JsonObjectMapper;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class Field$$JsonObjectMapper extends JsonMapper<Field> {
  @Override
  public Field parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Field _parse(JsonParser jsonParser) throws IOException {
    Field instance = new Field();
    // A fresh parser is moved onto its first token; inside an array the caller is already on
    // START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object element yields null, which the Group mapper still adds to its list.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value that parseField ignored; after options is parsed the token is
      // END_OBJECT and nothing happens.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Field instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("field".equals(fieldName)) {
      // JSON null or a nested value gives null through the supplied default.
      instance.setField(jsonParser.getValueAsString(null));
    } else if ("options".equals(fieldName)){
      // A non-object options value stores null, and serialize then omits the options key.
      instance.setOptions(FieldOptions$$JsonObjectMapper._parse(jsonParser));
    } else if ("order".equals(fieldName)){
      // order drives compareTo; a missing or unreadable value leaves 0, and "2" converts to 2.
      instance.setOrder(jsonParser.getValueAsInt());
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("type".equals(fieldName)){
      // A missing type stays 0, and an unreadable value also gives 0.
      instance.setType(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(Field object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Field object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getField() != null) {
      jsonGenerator.writeStringField("field", object.getField());
    }
    if (object.getOptions() != null) {
      jsonGenerator.writeFieldName("options");
      FieldOptions$$JsonObjectMapper._serialize(object.getOptions(), jsonGenerator, true);
    }
    // order and type are primitives and always written, even as 0 when never set.
    jsonGenerator.writeNumberField("order", object.getOrder());
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    jsonGenerator.writeNumberField("type", object.getType());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
