/*
 * Converts a ValidateItem to and from JSON. "item_id" maps to id, "errors" is an array of strings,
 * and "substitutes" is an array of objects that Substitute's mapper handles one element at a time.
 * _parse reads one object key by key through parseField, and _serialize writes the three keys
 * alphabetically. parse and serialize only delegate to them.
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
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unsafe")
public final class ValidateItem$$JsonObjectMapper extends JsonMapper<ValidateItem> {
  @Override
  public ValidateItem parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static ValidateItem _parse(JsonParser jsonParser) throws IOException {
    ValidateItem instance = new ValidateItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, JSON null included, yields null instead of an item.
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

  public static void parseField(ValidateItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errors".equals(fieldName)) {
      // Only an array fills the list. Null or any other value sets errors to null, which
      // ValidateItem.getErrors turns back into an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value1;
          // A JSON null element is kept as a null entry, and a numeric element is stored as its
          // text.
          value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        instance.setErrors(collection1);
      } else{
        instance.setErrors(null);
      }
    } else if ("item_id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("substitutes".equals(fieldName)){
      // A fresh list is built from the array. An absent key leaves substitutes null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Substitute> collection1 = new ArrayList<Substitute>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Substitute value1;
          // Substitute's _parse consumes the whole element object, so the loop's nextToken lands
          // on the next element or on END_ARRAY.
          value1 = Substitute$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setSubstitutes(collection1);
      } else{
        instance.setSubstitutes(null);
      }
    }
  }

  @Override
  public void serialize(ValidateItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(ValidateItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // getErrors never returns null, so "errors" is always written, as [] when there are none.
    final List<String> lslocalerrors = object.getErrors();
    if (lslocalerrors != null) {
      jsonGenerator.writeFieldName("errors");
      jsonGenerator.writeStartArray();
      for (String element1 : lslocalerrors) {
        // Null entries are dropped, so a list like [a, null] is written as a one-element array and
        // re-parses shorter.
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("item_id", object.getId());
    }
    final List<Substitute> lslocalsubstitutes = object.getSubstitutes();
    // A null substitutes list omits the key, while an empty list writes [].
    if (lslocalsubstitutes != null) {
      jsonGenerator.writeFieldName("substitutes");
      jsonGenerator.writeStartArray();
      for (Substitute element1 : lslocalsubstitutes) {
        if (element1 != null) {
          Substitute$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
