/*
 * Converts a Group to and from a JSON object with the keys fields, field and title. The fields
 * array is built by calling the Field mapper's _parse once per element on the shared parser, and
 * written back through the Field mapper's _serialize. The string key field maps to the model's
 * groupField, not to the fields list. The overridden parse and serialize only delegate to the
 * static methods, which the Info mapper calls for each group.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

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
public final class Group$$JsonObjectMapper extends JsonMapper<Group> {
  @Override
  public Group parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Group _parse(JsonParser jsonParser) throws IOException {
    Group instance = new Group();
    // Advances a fresh parser; a nested call is already on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object element yields null, and the Info mapper adds that null to its groups list.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After the fields array the token is END_ARRAY and nothing is skipped; for an unknown key
      // this steps over its nested value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Group instance, String fieldName, JsonParser jsonParser) throws IOException {
    // The plural key holds the array, while the singular field key below holds the group's own
    // string.
    if ("fields".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Field> collection1 = new ArrayList<Field>();
        // Each step lands on the next element's first token, which the Field mapper checks for
        // START_OBJECT.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Field value1;
          // A non-object element gives null and is still added, so [{"order":1},"x"] yields two
          // entries, the second null.
          value1 = Field$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setFields(collection1);
      } else{
        // Any non-array value, including JSON null, stores a null list instead of an empty one.
        instance.setFields(null);
      }
    } else if ("field".equals(fieldName)){
      // JSON null or a nested value gives null here.
      instance.setGroupField(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Group object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Group object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Field> lslocalfields = object.getFields();
    // A null list omits the fields key; an empty list writes "fields":[].
    if (lslocalfields != null) {
      jsonGenerator.writeFieldName("fields");
      jsonGenerator.writeStartArray();
      for (Field element1 : lslocalfields) {
        // Null entries are skipped, so the two-entry list above is written with one element.
        if (element1 != null) {
          Field$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Written under the singular key field, matching how parseField reads it into groupField.
    if (object.getGroupField() != null) {
      jsonGenerator.writeStringField("field", object.getGroupField());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
