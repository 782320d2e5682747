/*
 * Maps one ordered product line to and from JSON: scalar properties go straight to setters, and
 * three nested lists are built with the GroupModifier, SingleModifier and Price mappers.
 * CurrentOrder$$JsonObjectMapper calls _parse and _serialize here for every entry of its items,
 * gifts and order_gifts lists. Reading and writing follow the same key-by-key pattern as that
 * order mapper.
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
public final class CurrentOrderItem$$JsonObjectMapper extends JsonMapper<CurrentOrderItem> {
  @Override
  public CurrentOrderItem parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static CurrentOrderItem _parse(JsonParser jsonParser) throws IOException {
    CurrentOrderItem instance = new CurrentOrderItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // When the parser is on a JSON null, as for a null array element, this returns null without
    // moving, so the caller's array loop goes on from the next token.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Keys may arrive in any order; a key that appears twice calls its setter again with the later
    // value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(CurrentOrderItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("group_modifiers".equals(fieldName)) {
      // A group_modifiers value of null or of any non-array type passes null to setGroupModifiers,
      // replacing any list set earlier.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GroupModifier> collection1 = new ArrayList<GroupModifier>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          GroupModifier value1;
          value1 = GroupModifier$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setGroupModifiers(collection1);
      } else{
        instance.setGroupModifiers(null);
      }
    } else if ("id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("image".equals(fieldName)){
      instance.setImage(jsonParser.getValueAsString(null));
    } else if ("item_id".equals(fieldName)){
      instance.setItemID(jsonParser.getValueAsString(null));
    } else if ("pic".equals(fieldName)){
      instance.setPic(jsonParser.getValueAsString(null));
    } else if ("points".equals(fieldName)){
      // getValueAsInt truncates a fraction and parses numeric text, so 2.9 and "2" both give 2,
      // and a JSON null gives 0.
      instance.setPoints(jsonParser.getValueAsInt());
    } else if ("price".equals(fieldName)){
      // price is a single number while prices holds a list of Price objects; the two are read and
      // written independently of each other.
      instance.setPrice(jsonParser.getValueAsDouble());
    } else if ("prices".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Price> collection1 = new ArrayList<Price>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Price value1;
          value1 = Price$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setPrices(collection1);
      } else{
        instance.setPrices(null);
      }
    } else if ("quantity".equals(fieldName)){
      instance.setQuantity(jsonParser.getValueAsInt());
    } else if ("single_modifiers".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SingleModifier> collection1 = new ArrayList<SingleModifier>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          SingleModifier value1;
          value1 = SingleModifier$$JsonObjectMapper._parse(jsonParser);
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
  public void serialize(CurrentOrderItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(CurrentOrderItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Output keys come in alphabetical order, group_modifiers first and title last; parsing does
    // not depend on that order.
    final List<GroupModifier> lslocalgroup_modifiers = object.getGroupModifiers();
    if (lslocalgroup_modifiers != null) {
      jsonGenerator.writeFieldName("group_modifiers");
      jsonGenerator.writeStartArray();
      for (GroupModifier element1 : lslocalgroup_modifiers) {
        if (element1 != null) {
          GroupModifier$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getImage() != null) {
      jsonGenerator.writeStringField("image", object.getImage());
    }
    if (object.getItemID() != null) {
      jsonGenerator.writeStringField("item_id", object.getItemID());
    }
    if (object.getPic() != null) {
      jsonGenerator.writeStringField("pic", object.getPic());
    }
    // points, price and quantity are written every time, so an unset quantity goes out as 0.
    jsonGenerator.writeNumberField("points", object.getPoints());
    jsonGenerator.writeNumberField("price", object.getPrice());
    // Lists are written in the order they are held, skipping null entries; a null list leaves the
    // key out entirely, which the parser then treats as absent rather than empty.
    final List<Price> lslocalprices = object.getPrices();
    if (lslocalprices != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();
      for (Price element1 : lslocalprices) {
        if (element1 != null) {
          Price$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("quantity", object.getQuantity());
    final List<SingleModifier> lslocalsingle_modifiers = object.getSingleModifiers();
    if (lslocalsingle_modifiers != null) {
      jsonGenerator.writeFieldName("single_modifiers");
      jsonGenerator.writeStartArray();
      for (SingleModifier element1 : lslocalsingle_modifiers) {
        if (element1 != null) {
          SingleModifier$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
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
