/*
 * Maps one extra order field to and from JSON with Jackson's streaming API, covering its name,
 * title, type, order, options and the payment and delivery type id lists. parseField picks the
 * setter by key, reads the two id lists element by element and hands the options object to the
 * FieldOptions mapper's static _parse. _serialize writes the same keys back and delegates options
 * the same way. Group's mapper calls these static methods for each entry of a group's "fields"
 * array.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jalrafen.coffee_automatization.model.module.FieldOptions$$JsonObjectMapper;
import java.io.IOException;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unsafe")
public final class Field$$JsonObjectMapper extends JsonMapper<Field> {
  @Override
  public Field parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Field _parse(JsonParser jsonParser) throws IOException {
    Field instance = new Field();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, such as a JSON null entry in a group's fields array, returns null, and the
    // caller stores that null.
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

  public static void parseField(Field instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("delivery_types".equals(fieldName)) {
      // Any non-array value, including JSON null, sets deliveryTypes to null, which
      // Field.isRestricted treats like an empty list: the field is shown for every delivery type.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer value1;
          // JSON null elements become null entries, and other values go through getValueAsInt,
          // which gives 0 for text that is not a number; for example [1, null, "x"] becomes [1,
          // null, 0].
          value1 = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Integer.valueOf(jsonParser.getValueAsInt());
          collection1.add(value1);
        }
        instance.setDeliveryTypes(collection1);
      } else{
        instance.setDeliveryTypes(null);
      }
    } else if ("field".equals(fieldName)){
      instance.setField(jsonParser.getValueAsString(null));
    } else if ("options".equals(fieldName)){
      instance.setOptions(FieldOptions$$JsonObjectMapper._parse(jsonParser));
    } else if ("order".equals(fieldName)){
      // A missing or non-numeric order stays 0, and compareTo sorts fields by this value.
      instance.setOrder(jsonParser.getValueAsInt());
    } else if ("payment_types".equals(fieldName)){
      // Parsed the same way as delivery_types; a null or empty result means the field shows for
      // every payment type.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer value1;
          value1 = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Integer.valueOf(jsonParser.getValueAsInt());
          collection1.add(value1);
        }
        instance.setPaymentTypes(collection1);
      } else{
        instance.setPaymentTypes(null);
      }
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("type".equals(fieldName)){
      instance.setType(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(Field object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Field object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Integer> lslocaldelivery_types = object.getDeliveryTypes();
    if (lslocaldelivery_types != null) {
      jsonGenerator.writeFieldName("delivery_types");
      jsonGenerator.writeStartArray();
      // Null entries are dropped on output, so [1, null, 3] writes as [1, 3]; a null list omits
      // the key.
      for (Integer element1 : lslocaldelivery_types) {
        if (element1 != null) {
          jsonGenerator.writeNumber(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getField() != null) {
      jsonGenerator.writeStringField("field", object.getField());
    }
    if (object.getOptions() != null) {
      jsonGenerator.writeFieldName("options");
      FieldOptions$$JsonObjectMapper._serialize(object.getOptions(), jsonGenerator, true);
    }
    // order and type are primitives and are always written, whereas field, options and title are
    // omitted when null.
    jsonGenerator.writeNumberField("order", object.getOrder());
    final List<Integer> lslocalpayment_types = object.getPaymentTypes();
    if (lslocalpayment_types != null) {
      jsonGenerator.writeFieldName("payment_types");
      jsonGenerator.writeStartArray();
      for (Integer element1 : lslocalpayment_types) {
        if (element1 != null) {
          jsonGenerator.writeNumber(element1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    jsonGenerator.writeNumberField("type", object.getType());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
