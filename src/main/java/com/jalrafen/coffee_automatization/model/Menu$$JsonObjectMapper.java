/*
 * Reads and writes Menu as JSON of the form {"menu": [...]} through LoganSquare's JsonMapper,
 * whose instance methods hand off to the static _parse and _serialize. _parse walks the object
 * field by field and passes each value to parseField, which builds the category list by calling
 * Category's mapper once per element. _serialize writes the list back through that same mapper.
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
public final class Menu$$JsonObjectMapper extends JsonMapper<Menu> {
  @Override
  public Menu parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Menu _parse(JsonParser jsonParser) throws IOException {
    Menu instance = new Menu();
    // A fresh parser has no current token yet, so it is moved to the first one. A nested call
    // arrives already on its element and is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as a JSON null, gives null. skipChildren steps over an array so
    // the caller's loop resumes after it.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an object or array value that parseField left unread, so the next nextToken lands on
      // a field name. After a parsed list the parser sits on END_ARRAY, and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Menu instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("menu".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Category> collection1 = new ArrayList<Category>();
        // A null element parses to null and is kept in the list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Category value1;
          value1 = Category$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setMenu(collection1);
      } else{
        instance.setMenu(null);
      }
    }
  }

  @Override
  public void serialize(Menu object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Menu object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Menu.getMenu turns a null list into an empty one, so "menu" is written even when there are
    // no categories, as [].
    final List<Category> lslocalmenu = object.getMenu();
    if (lslocalmenu != null) {
      jsonGenerator.writeFieldName("menu");
      jsonGenerator.writeStartArray();
      for (Category element1 : lslocalmenu) {
        // Null categories are dropped on output, so a list parsed with null entries comes back
        // shorter.
        if (element1 != null) {
          Category$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
