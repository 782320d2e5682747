/*
 * Converts Address objects to and from JSON for LoganSquare over Jackson's streaming parser and
 * generator. _parse walks one JSON object and hands each field to parseField, which matches the
 * name against the five string fields and the customFields array; it passes each array element to
 * the CustomFieldsInAddress mapper. _serialize writes only non-null values, in a fixed order. Both
 * methods are static, so other mappers can nest an Address without an instance.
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
public final class Address$$JsonObjectMapper extends JsonMapper<Address> {
  @Override
  public Address parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Address _parse(JsonParser jsonParser) throws IOException {
    Address instance = new Address();
    // At the top level nothing has been read yet; when the call is nested, the parent has already
    // moved onto START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other value, such as JSON null or a number, yields null; skipChildren passes over it
    // when it is an array.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value that parseField left unread, such as an unknown field's,
      // so that the loop stays on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Address instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("city".equals(fieldName)) {
      // getValueAsString turns scalars into text, so "home": 12 gives "12"; JSON null, objects and
      // arrays give null.
      instance.setCity(jsonParser.getValueAsString(null));
    } else if ("comment".equals(fieldName)){
      instance.setComment(jsonParser.getValueAsString(null));
    } else if ("customFields".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CustomFieldsInAddress> collection1 = new ArrayList<CustomFieldsInAddress>();
        // Elements are added exactly as the nested mapper returns them, with no filtering.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CustomFieldsInAddress value1;
          value1 = CustomFieldsInAddress$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setCustomFields(collection1);
      } else{
        instance.setCustomFields(null);
      }
    } else if ("flat".equals(fieldName)){
      instance.setFlat(jsonParser.getValueAsString(null));
    } else if ("home".equals(fieldName)){
      instance.setHome(jsonParser.getValueAsString(null));
    } else if ("street".equals(fieldName)){
      instance.setStreet(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Address object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Address object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // False lets a caller write these fields into an object that it opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCity() != null) {
      jsonGenerator.writeStringField("city", object.getCity());
    }
    if (object.getComment() != null) {
      jsonGenerator.writeStringField("comment", object.getComment());
    }
    final List<CustomFieldsInAddress> lslocalcustomFields = object.getCustomFields();
    // An empty list is still written as []; only a null list is left out, and null elements are
    // dropped, so a list [null, x] is written as [x].
    if (lslocalcustomFields != null) {
      jsonGenerator.writeFieldName("customFields");
      jsonGenerator.writeStartArray();
      for (CustomFieldsInAddress element1 : lslocalcustomFields) {
        if (element1 != null) {
          CustomFieldsInAddress$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getFlat() != null) {
      jsonGenerator.writeStringField("flat", object.getFlat());
    }
    if (object.getHome() != null) {
      jsonGenerator.writeStringField("home", object.getHome());
    }
    if (object.getStreet() != null) {
      jsonGenerator.writeStringField("street", object.getStreet());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
