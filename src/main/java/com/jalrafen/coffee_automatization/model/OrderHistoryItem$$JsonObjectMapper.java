/*
 * Reads and writes OrderHistoryItem JSON for LoganSquare. _parse moves over an object's fields,
 * and parseField stores scalars by key, such as item_id into id. It builds the group_modifiers and
 * single_modifiers lists by running OrderHistoryModifier's _parse on each array element. Both
 * lists share that element type and differ only in their key. _serialize writes the keys in
 * alphabetical order and nests each modifier through OrderHistoryModifier's _serialize.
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
public final class OrderHistoryItem$$JsonObjectMapper extends JsonMapper<OrderHistoryItem> {
  @Override
  public OrderHistoryItem parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static OrderHistoryItem _parse(JsonParser jsonParser) throws IOException {
    OrderHistoryItem instance = new OrderHistoryItem();
    // Moves a parser with no current token to its first one. When OrderHistory's mapper calls this
    // for an array element, the parser is already on it.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value yields null, so a null entry in an order's items array becomes a null
    // element.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Passes over object or array values that parseField did not read, such as those of unknown
      // keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(OrderHistoryItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("group_modifiers".equals(fieldName)) {
      // A non-array value, JSON null included, sets the list to null. Unlike in OrderHistory, the
      // getters here keep that null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OrderHistoryModifier> collection1 = new ArrayList<OrderHistoryModifier>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OrderHistoryModifier value1;
          value1 = OrderHistoryModifier$$JsonObjectMapper._parse(jsonParser);
          // Null elements that come from JSON nulls are stored as they are.
          collection1.add(value1);
        }
        instance.setGroupModifiers(collection1);
      } else{
        instance.setGroupModifiers(null);
      }
    } else if ("item_id".equals(fieldName)){
      // The JSON key item_id is stored in the id field.
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("pic".equals(fieldName)){
      instance.setPic(jsonParser.getValueAsString(null));
    } else if ("points".equals(fieldName)){
      instance.setPoints(jsonParser.getValueAsInt());
    } else if ("price".equals(fieldName)){
      // Non-numeric values read as 0.0; quantity and points read as 0 in the same case.
      instance.setPrice(jsonParser.getValueAsDouble());
    } else if ("quantity".equals(fieldName)){
      instance.setQuantity(jsonParser.getValueAsInt());
    } else if ("single_modifiers".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OrderHistoryModifier> collection1 = new ArrayList<OrderHistoryModifier>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OrderHistoryModifier value1;
          value1 = OrderHistoryModifier$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setSingleModifiers(collection1);
      } else{
        instance.setSingleModifiers(null);
      }
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(OrderHistoryItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(OrderHistoryItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Read into a local once, so the null check and the loop see the same list.
    final List<OrderHistoryModifier> lslocalgroup_modifiers = object.getGroupModifiers();
    // A null list omits the key entirely, so parsing the output gives null again rather than an
    // empty list.
    if (lslocalgroup_modifiers != null) {
      jsonGenerator.writeFieldName("group_modifiers");
      jsonGenerator.writeStartArray();
      for (OrderHistoryModifier element1 : lslocalgroup_modifiers) {
        // Null entries are skipped, so they do not survive a write and a later read.
        if (element1 != null) {
          OrderHistoryModifier$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("item_id", object.getId());
    }
    if (object.getPic() != null) {
      jsonGenerator.writeStringField("pic", object.getPic());
    }
    // points, price and quantity are always written, 0 included.
    jsonGenerator.writeNumberField("points", object.getPoints());
    jsonGenerator.writeNumberField("price", object.getPrice());
    jsonGenerator.writeNumberField("quantity", object.getQuantity());
    final List<OrderHistoryModifier> lslocalsingle_modifiers = object.getSingleModifiers();
    if (lslocalsingle_modifiers != null) {
      jsonGenerator.writeFieldName("single_modifiers");
      jsonGenerator.writeStartArray();
      for (OrderHistoryModifier element1 : lslocalsingle_modifiers) {
        if (element1 != null) {
          OrderHistoryModifier$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
