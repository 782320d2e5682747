/*
 * Maps a CustomAddressField to and from a JSON object keyed field, order, required, title,
 * title_short and type. _parse walks the object's fields and dispatches each by key to a setter;
 * _serialize writes them back in alphabetical key order, omitting null strings. The overridden
 * parse and serialize only delegate to these static methods, which an enclosing mapper can call
 * for each entry of a list.
 */
package com.jalrafen.coffee_automatization.model.module.type18;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings("unsafe")
public final class CustomAddressField$$JsonObjectMapper extends JsonMapper<CustomAddressField> {
  @Override
  public CustomAddressField parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static CustomAddressField _parse(JsonParser jsonParser) throws IOException {
    CustomAddressField instance = new CustomAddressField();
    // A fresh parser has no current token, so it is advanced once; a nested caller is already on
    // START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value returns null, after skipChildren steps over an array so the caller
    // stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array value that parseField left unread, keeping the loop on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(CustomAddressField instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("field".equals(fieldName)) {
      // Jackson returns the given null for a JSON null or a nested value.
      instance.setField(jsonParser.getValueAsString(null));
    } else if ("order".equals(fieldName)){
      // getValueAsInt converts text too: "3" gives 3, while "abc" or null gives 0.
      instance.setOrder(jsonParser.getValueAsInt());
    } else if ("required".equals(fieldName)){
      instance.setRequired(jsonParser.getValueAsBoolean());
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("title_short".equals(fieldName)){
      instance.setTitleShort(jsonParser.getValueAsString(null));
    } else if ("type".equals(fieldName)){
      // A missing or unreadable type stays 0, which the model's own comment treats as text.
      instance.setType(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(CustomAddressField object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(CustomAddressField object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getField() != null) {
      jsonGenerator.writeStringField("field", object.getField());
    }
    // order, required and type are primitives, so they are always written; unset they appear as 0
    // and false.
    jsonGenerator.writeNumberField("order", object.getOrder());
    jsonGenerator.writeBooleanField("required", object.isRequired());
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.getTitleShort() != null) {
      jsonGenerator.writeStringField("title_short", object.getTitleShort());
    }
    jsonGenerator.writeNumberField("type", object.getType());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
