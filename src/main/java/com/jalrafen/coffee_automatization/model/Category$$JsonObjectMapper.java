/*
 * Converts Category trees to and from JSON for LoganSquare over Jackson's streaming API.
 * parseField handles the categories array by calling this class's own _parse for each element, so
 * subcategories may nest to any depth; info and items go to the Info and Product mappers.
 * _serialize mirrors this: it writes only non-null members and recurses into subcategories the
 * same way.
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
public final class Category$$JsonObjectMapper extends JsonMapper<Category> {
  @Override
  public Category parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Category _parse(JsonParser jsonParser) throws IOException {
    Category instance = new Category();
    // A top-level call starts before the first token; a nested call already sits on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, such as JSON null, gives null instead of a Category.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Leaves the parser at the end of any value that parseField did not consume, such as an
      // unknown field's object or array.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Category instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("categories".equals(fieldName)) {
      // An absent key leaves categories untouched, but JSON null or any other non-array value sets
      // it to null explicitly.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Category> collection1 = new ArrayList<Category>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Category value1;
          // Recursion: each element is parsed as a full Category, with its own categories, info
          // and items.
          value1 = Category$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setCategories(collection1);
      } else{
        instance.setCategories(null);
      }
    } else if ("info".equals(fieldName)){
      instance.setInfo(Info$$JsonObjectMapper._parse(jsonParser));
    } else if ("items".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Product> collection1 = new ArrayList<Product>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Product value1;
          value1 = Product$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setItems(collection1);
      } else{
        instance.setItems(null);
      }
    }
  }

  @Override
  public void serialize(Category object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Category object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // False lets the caller write these members into an object that it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Category> lslocalcategories = object.getCategories();
    if (lslocalcategories != null) {
      jsonGenerator.writeFieldName("categories");
      jsonGenerator.writeStartArray();
      // Null entries are skipped, so the written array can be shorter than the list; an empty list
      // is still written as [].
      for (Category element1 : lslocalcategories) {
        if (element1 != null) {
          Category$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getInfo() != null) {
      jsonGenerator.writeFieldName("info");
      Info$$JsonObjectMapper._serialize(object.getInfo(), jsonGenerator, true);
    }
    final List<Product> lslocalitems = object.getItems();
    if (lslocalitems != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (Product element1 : lslocalitems) {
        if (element1 != null) {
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
