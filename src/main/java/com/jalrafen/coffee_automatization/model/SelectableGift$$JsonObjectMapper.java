/*
 * Converts a SelectableGift to and from {"amount": n, "items": [product, ...]}, passing each item
 * to Product's mapper. Parsing replaces the list only when the items key is present. Writing
 * always emits amount and, through getItems, an items array that is never null.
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
public final class SelectableGift$$JsonObjectMapper extends JsonMapper<SelectableGift> {
  @Override
  public SelectableGift parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static SelectableGift _parse(JsonParser jsonParser) throws IOException {
    SelectableGift instance = new SelectableGift();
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

  public static void parseField(SelectableGift instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("amount".equals(fieldName)) {
      instance.setAmount(jsonParser.getValueAsInt());
    } else if ("items".equals(fieldName)){
      // Any value that is not an array, null included, sets the list to null; getItems replaces it
      // with an empty list on first read, so the gift ends up with no items.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Product> collection1 = new ArrayList<Product>();
        // Each element, including a null one, is added in array order with whatever Product's
        // _parse returns for it.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Product value1;
          value1 = Product$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        // After the loop the parser sits on END_ARRAY, so the skipChildren that follows in _parse
        // does nothing.
        instance.setItems(collection1);
      } else{
        instance.setItems(null);
      }
    }
  }

  @Override
  public void serialize(SelectableGift object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(SelectableGift object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("amount", object.getAmount());
    final List<Product> lslocalitems = object.getItems();
    // getItems never returns null, so this branch always runs: a gift with no items writes
    // "items": [].
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (Product element1 : lslocalitems) {
        // Null entries are dropped, so a list holding one product and one null writes an array
        // with one object.
        if (element1 != null) {
          // Passing true makes each product its own braced object inside the array.
          Product$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
