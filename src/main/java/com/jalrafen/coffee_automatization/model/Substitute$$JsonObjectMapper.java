/*
 * Converts a Substitute to and from JSON. The keys "item_id" and "auto_replace" map onto the
 * itemID and autoReplace properties, and "description" maps onto description. ValidateItem's
 * mapper calls the static _parse and _serialize for each element of its substitutes array, and
 * parse and serialize delegate to them as well.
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
public final class Substitute$$JsonObjectMapper extends JsonMapper<Substitute> {
  @Override
  public Substitute parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Substitute _parse(JsonParser jsonParser) throws IOException {
    Substitute instance = new Substitute();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, JSON null included, returns null. Inside ValidateItem's substitutes
    // array this puts a null element into the list.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past the subtree of an unknown key that holds an object or array, so the loop's next
      // token is the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Substitute instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("auto_replace".equals(fieldName)) {
      // A missing "auto_replace" leaves false in place, and a JSON null sets false. autoReplace is
      // true only when the JSON value converts to true.
      instance.setAutoReplace(jsonParser.getValueAsBoolean());
    } else if ("description".equals(fieldName)){
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("item_id".equals(fieldName)){
      instance.setItemID(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Substitute object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Substitute object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("auto_replace", object.isAutoReplace());
    // Null strings are left out, while auto_replace is always written.
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    if (object.getItemID() != null) {
      jsonGenerator.writeStringField("item_id", object.getItemID());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
