/*
 * Reads and writes the options of a choice field, the "default" index and the "variants" strings,
 * with Jackson's streaming API in the LoganSquare JsonMapper form. parse and serialize delegate to
 * the static _parse and _serialize, which other mappers can call directly for nested options.
 */
package com.jalrafen.coffee_automatization.model.module;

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
public final class FieldOptions$$JsonObjectMapper extends JsonMapper<FieldOptions> {
  @Override
  public FieldOptions parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static FieldOptions _parse(JsonParser jsonParser) throws IOException {
    FieldOptions instance = new FieldOptions();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, such as JSON null, yields null instead of a FieldOptions.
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

  public static void parseField(FieldOptions instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("default".equals(fieldName)) {
      // A non-numeric value gives 0, which points at the first variant; a missing key also leaves
      // 0.
      instance.setDefaultVariant(jsonParser.getValueAsInt());
    } else if ("variants".equals(fieldName)){
      // A null or non-array value replaces the initial empty list with null, and getVariants
      // returns that null as it is.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value1;
          value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        instance.setVariants(collection1);
      } else{
        instance.setVariants(null);
      }
    }
  }

  @Override
  public void serialize(FieldOptions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(FieldOptions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // default is always written, even when it is 0; variants is left out when null, and its null
    // entries are dropped.
    jsonGenerator.writeNumberField("default", object.getDefaultVariant());
    final List<String> lslocalvariants = object.getVariants();
    if (lslocalvariants != null) {
      jsonGenerator.writeFieldName("variants");
      jsonGenerator.writeStartArray();
      for (String element1 : lslocalvariants) {
        if (element1 != null) {
          jsonGenerator.writeString(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
