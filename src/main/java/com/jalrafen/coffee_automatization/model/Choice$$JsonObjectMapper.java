/*
 * Reads a Choice from a JSON object and writes one back, using Jackson's streaming parser and
 * generator under LoganSquare's JsonMapper. _parse walks the object's keys and hands each value to
 * parseField. parseField maps known keys to setters and reads "prices" element by element through
 * Price's mapper. _serialize writes the same keys, with "prices" only when the list is non-null.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Choice$$JsonObjectMapper extends JsonMapper<Choice> {
  /**
   * The instance methods delegate to the static ones, so other mappers can call _parse and
   * _serialize directly.
   */
  public Choice parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Choice _parse(JsonParser jsonParser) throws IOException {
    Choice instance = new Choice();
    // A fresh parser has no current token yet, so it is advanced once onto the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as a JSON null or an array, is skipped and gives null instead
    // of a Choice.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was an object or array that parseField did not consume, skipChildren steps
      // over it so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Keys other than the ten listed are ignored, and fields they would set keep their defaults.
   */
  public static void parseField(Choice instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("count".equals(fieldName)) {
      instance.setCount(jsonParser.getValueAsInt());
    } else if ("default".equals(fieldName)) {
      instance.setDefaultChoice(jsonParser.getValueAsBoolean());
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("max_value".equals(fieldName)) {
      instance.setMaxAmount(jsonParser.getValueAsInt());
    } else if ("min_value".equals(fieldName)) {
      instance.setMinAmount(jsonParser.getValueAsInt());
    } else if ("order".equals(fieldName)) {
      instance.setOrder(jsonParser.getValueAsInt());
    } else if ("price".equals(fieldName)) {
      instance.setPrice(jsonParser.getValueAsDouble());
    } else if ("prices".equals(fieldName)) {
      // A "prices" value that is not an array, including null, sets the list to null rather than
      // leaving the empty default.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<Price> collection1 = new java.util.ArrayList<Price>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Price item1;
          item1 = Price$$JsonObjectMapper._parse(jsonParser);

          // Elements that are not objects parse to null and are dropped, so the list can be
          // shorter than the JSON array.
          if (item1 != null) {
            collection1.add(item1);
          }
        }
        instance.setPrices(collection1);
      } else {
        instance.setPrices(null);
      }
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  public void serialize(Choice object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  /**
   * With writeStartAndEnd false, only the fields are written, for a caller that has already opened
   * the enclosing object.
   */
  public static void _serialize(Choice object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    jsonGenerator.writeNumberField("count", object.getCount());
    jsonGenerator.writeBooleanField("default", object.isDefaultChoice());
    jsonGenerator.writeStringField("id", object.getId());
    jsonGenerator.writeNumberField("max_value", object.getMaxAmount());
    jsonGenerator.writeNumberField("min_value", object.getMinAmount());
    jsonGenerator.writeNumberField("order", object.getOrder());
    jsonGenerator.writeNumberField("price", object.getPrice());

    java.util.List<Price> lists = object.getPrices();
    // A null list omits the "prices" key entirely, and null elements are skipped, so parsing the
    // output back gives no null entries.
    if (lists != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();

      for (Price listItem : lists) {
        if (listItem != null) {
          Price$$JsonObjectMapper._serialize(listItem, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeStringField("title", object.getTitle());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
