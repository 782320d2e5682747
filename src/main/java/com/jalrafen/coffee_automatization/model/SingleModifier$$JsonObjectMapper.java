/*
 * Converts a SingleModifier to and from a JSON object of scalar fields (count, max, min,
 * modifier_id, name, order, price, quantity, title) plus a prices array of per-venue Price
 * overrides. Parsing reads each known key by its type and passes each prices element to Price's
 * mapper. Writing always emits the six numeric fields, while the three strings and the prices
 * array appear only when not null.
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
public final class SingleModifier$$JsonObjectMapper extends JsonMapper<SingleModifier> {
  @Override
  public SingleModifier parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static SingleModifier _parse(JsonParser jsonParser) throws IOException {
    SingleModifier instance = new SingleModifier();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value yields null instead of a modifier, so callers that collect modifiers must
    // allow null results.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a prices array this does nothing, since the parser already sits on END_ARRAY; nested
      // values under unknown keys are skipped whole.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(SingleModifier instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("count".equals(fieldName)) {
      // Each int key reads 0 when its value is null or not a number; for example, "count": null
      // sets count to 0.
      instance.setCount(jsonParser.getValueAsInt());
    } else if ("max".equals(fieldName)){
      instance.setMax(jsonParser.getValueAsInt());
    } else if ("min".equals(fieldName)){
      instance.setMin(jsonParser.getValueAsInt());
    } else if ("modifier_id".equals(fieldName)){
      instance.setModifier_id(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)){
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("order".equals(fieldName)){
      instance.setOrder(jsonParser.getValueAsInt());
    } else if ("price".equals(fieldName)){
      instance.setPrice(jsonParser.getValueAsDouble());
    } else if ("prices".equals(fieldName)){
      // A prices value that is not an array, null included, sets prices to null, and the writer
      // then leaves the key out.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Price> collection1 = new ArrayList<Price>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Price value1;
          // An element that is not an object comes back null and stays in the list at its array
          // position.
          value1 = Price$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setPrices(collection1);
      } else{
        instance.setPrices(null);
      }
    } else if ("quantity".equals(fieldName)){
      instance.setQuantity(jsonParser.getValueAsInt());
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SingleModifier object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(SingleModifier object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("count", object.getCount());
    jsonGenerator.writeNumberField("max", object.getMax());
    jsonGenerator.writeNumberField("min", object.getMin());
    if (object.getModifier_id() != null) {
      jsonGenerator.writeStringField("modifier_id", object.getModifier_id());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    jsonGenerator.writeNumberField("order", object.getOrder());
    // The base price is always written, even when there are per-venue prices.
    jsonGenerator.writeNumberField("price", object.getPrice());
    final List<Price> lslocalprices = object.getPrices();
    if (lslocalprices != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();
      for (Price element1 : lslocalprices) {
        // Null Price entries are dropped on write, so a list read from [object, number] writes
        // back as a one-element array.
        if (element1 != null) {
          Price$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // quantity is written separately from count, and both are always present in the output.
    jsonGenerator.writeNumberField("quantity", object.getQuantity());
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
