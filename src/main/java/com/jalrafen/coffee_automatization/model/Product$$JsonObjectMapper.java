/*
 * Converts a Product to and from JSON with Jackson's streaming parser and generator, one field at
 * a time. The instance methods parse and serialize hand off to the static _parse and _serialize,
 * which other mappers can also call directly to nest a Product. _parse walks the object's fields
 * and routes each name through parseField to a Product setter. Nested lists and the restrictions
 * object go to the GroupModifier, Price, SingleModifier and Restriction mappers. _serialize writes
 * the same JSON names back from the getters, in alphabetical order.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.List;

public final class Product$$JsonObjectMapper extends JsonMapper<Product> {
  @Override
  public Product parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  /**
   * Returns null, not an empty Product, when the current value is not an object, such as a JSON
   * null or a number. skipChildren first moves past that value if it is an array or object, so the
   * caller's parser stays in step.
   */
  public static Product _parse(JsonParser jsonParser) throws IOException {
    Product instance = new Product();
    // A fresh parser has no current token yet, so it is advanced once. A parser that a parent
    // mapper has already placed on a value is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, steps onto its value and lets parseField consume it. The
    // skipChildren that follows discards the whole value of any field parseField ignored, such as
    // an unknown name holding an object or array. For scalars and for arrays already read to their
    // end it does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Names are matched exactly and case-sensitively, and an unmatched name leaves the instance
   * unchanged. getValueAsDouble and getValueAsInt give 0 for a JSON null, and
   * getValueAsString(null) gives null for a JSON null or an object or array value.
   */
  public static void parseField(Product instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("carbohydrate".equals(fieldName)) {
      instance.setCarbohydrate((double) jsonParser.getValueAsDouble());
    } else if ("description".equals(fieldName)) {
      instance.setDescription((String) jsonParser.getValueAsString(null));
    } else if ("energy".equals(fieldName)) {
      instance.setEnergy((double) jsonParser.getValueAsDouble());
    } else if ("fat".equals(fieldName)) {
      instance.setFat((double) jsonParser.getValueAsDouble());
    } else if ("fiber".equals(fieldName)) {
      instance.setFiber((double) jsonParser.getValueAsDouble());
    } else if ("group_modifiers".equals(fieldName)) {
      // Any value other than an array, JSON null included, stores null in place of the empty list
      // Product starts with. Elements that parse to null are left out, so an array holding a null
      // and one object yields a one-item list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<GroupModifier> collection1 = new java.util.ArrayList<GroupModifier>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          GroupModifier item1 = GroupModifier$$JsonObjectMapper._parse(jsonParser);
          if (item1 != null) {
            collection1.add(item1);
          }
        }
        instance.setGroupModifiers(collection1);
      } else {
        instance.setGroupModifiers((List<GroupModifier>) null);
      }
    } else if ("id".equals(fieldName)) {
      instance.setId((String) jsonParser.getValueAsString(null));
    } else if ("kal".equals(fieldName)) {
      instance.setKal((double) jsonParser.getValueAsDouble());
    } else if ("order".equals(fieldName)) {
      instance.setOrder((int) jsonParser.getValueAsInt());
    } else if ("pic".equals(fieldName)) {
      instance.setPic((String) jsonParser.getValueAsString(null));
    } else if ("pic_background".equals(fieldName)) {
      instance.setPic_background((String) jsonParser.getValueAsString(null));
    } else if ("pic_resize".equals(fieldName)) {
      instance.setPic_resize((int) jsonParser.getValueAsInt());
    } else if ("points".equals(fieldName)) {
      instance.setPoints((int) jsonParser.getValueAsInt());
    } else if ("price".equals(fieldName)) {
      instance.setPrice((double) jsonParser.getValueAsDouble());
    } else if ("prices".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<Price> collection1 = new java.util.ArrayList<Price>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Price item1 = Price$$JsonObjectMapper._parse(jsonParser);
          if (item1 != null) {
            collection1.add(item1);
          }
        }
        instance.setPrices(collection1);
      } else {
        instance.setPrices((List<Price>) null);
      }
    } else if ("restrictions".equals(fieldName)) {
      // Whatever the Restriction mapper returns for this value is stored as is.
      instance.setRestrictions((Restriction) Restriction$$JsonObjectMapper._parse(jsonParser));
    } else if ("single_modifiers".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<SingleModifier> collection1 = new java.util.ArrayList<SingleModifier>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          SingleModifier item1 = SingleModifier$$JsonObjectMapper._parse(jsonParser);
          if (item1 != null) {
            collection1.add(item1);
          }
        }
        instance.setSingleModifiers(collection1);
      } else {
        instance.setSingleModifiers((List<SingleModifier>) null);
      }
    } else if ("title".equals(fieldName)) {
      instance.setTitle((String) jsonParser.getValueAsString(null));
    } else if ("volume".equals(fieldName)) {
      instance.setVolume((double) jsonParser.getValueAsDouble());
    } else if ("weight".equals(fieldName)) {
      instance.setWeight((double) jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(Product object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * With writeStartAndEnd false only the fields are written, so a caller that has already opened
   * an object can add them to it and must close it itself.
   */
  public static void _serialize(Product object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Scalars are always written, numbers as their primitive values. writeStringField emits JSON
    // null for a null string, so every scalar read by parseField has a matching key in the output.
    jsonGenerator.writeNumberField("carbohydrate", object.getCarbohydrate());
    jsonGenerator.writeStringField("description", object.getDescription());
    // energy is written through getEnergy. A product with energy 0 and kal 120 is therefore
    // written with energy 120, and parsing that output stores 120 in energy.
    jsonGenerator.writeNumberField("energy", object.getEnergy());
    jsonGenerator.writeNumberField("fat", object.getFat());
    jsonGenerator.writeNumberField("fiber", object.getFiber());

    // A null list leaves the key out entirely, while an empty list writes []. Null elements are
    // skipped, and each remaining element is written as a complete object.
    List<GroupModifier> lsitMapped1 = object.getGroupModifiers();
    if (lsitMapped1 != null){
      jsonGenerator.writeFieldName("group_modifiers");
      jsonGenerator.writeStartArray();

      for (GroupModifier listItem1 : lsitMapped1) {
        if (listItem1 != null) {
          GroupModifier$$JsonObjectMapper._serialize(listItem1, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeStringField("id", object.getId());
    jsonGenerator.writeNumberField("kal", object.getKal());
    jsonGenerator.writeNumberField("order", object.getOrder());
    jsonGenerator.writeStringField("pic", object.getPic());
    jsonGenerator.writeStringField("pic_background", object.getPic_background());
    jsonGenerator.writeNumberField("pic_resize", object.getPic_resize());
    jsonGenerator.writeNumberField("points", object.getPoints());
    // Only the base price field is written here; per-venue prices go out separately under
    // "prices".
    jsonGenerator.writeNumberField("price", object.getPrice());

    List<Price> lsitMapped3 = object.getPrices();
    if (lsitMapped3 != null){
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();

      for (Price listItem3 : lsitMapped3) {
        if (listItem3 != null) {
          Price$$JsonObjectMapper._serialize(listItem3, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // restrictions is left out when null rather than written as JSON null.
    if (object.getRestrictions() != null) {
      jsonGenerator.writeFieldName("restrictions");
      Restriction$$JsonObjectMapper._serialize(object.getRestrictions(), jsonGenerator, true);
    }

    List<SingleModifier> lsitMapped5 = object.getSingleModifiers();
    if (lsitMapped5 != null){
      jsonGenerator.writeFieldName("single_modifiers");
      jsonGenerator.writeStartArray();

      for (SingleModifier listItem5 : lsitMapped5) {
        if (listItem5 != null) {
          SingleModifier$$JsonObjectMapper._serialize(listItem5, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeStringField("title", object.getTitle());
    jsonGenerator.writeNumberField("volume", object.getVolume());
    jsonGenerator.writeNumberField("weight", object.getWeight());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
