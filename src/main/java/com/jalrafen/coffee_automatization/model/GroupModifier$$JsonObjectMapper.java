/*
 * Maps GroupModifier to and from JSON, including its nested list of Choice objects and its list of
 * selected indexes. Each Choice element is read and written by Choice's own mapper on the same
 * parser or generator. The parser moves through the fields one by one and dispatches on the JSON
 * name, so "max_value" and "min_value" land in maxAmount and minAmount. Writing leaves out null
 * strings and null lists, but every run writes the numeric and boolean fields.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unsafe")
public final class GroupModifier$$JsonObjectMapper extends JsonMapper<GroupModifier> {
  @Override
  public GroupModifier parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static GroupModifier _parse(JsonParser jsonParser) throws IOException {
    GroupModifier instance = new GroupModifier();
    // Moves a parser that has not started onto its first token. A parser that the caller has
    // already positioned is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or any other value that is not an object gives null instead of an empty group.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips object or array values that parseField did not read. After parseField reads a whole
      // array, the parser stands on END_ARRAY, where skipping does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(GroupModifier instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("choices".equals(fieldName)) {
      // Any value other than an array, JSON null included, leaves choices null rather than empty.
      // An explicit [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Choice> collection1 = new ArrayList<Choice>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Choice value1;
          // Each element begins at the token that nextToken has just reached, and Choice's mapper
          // reads that whole element before the loop moves on.
          value1 = Choice$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setChoices(collection1);
      } else{
        instance.setChoices(null);
      }
    } else if ("max_value".equals(fieldName)){
      // getValueAsInt gives 0 for a JSON null or for text it cannot convert, so such a limit reads
      // the same as a field that is missing.
      instance.setMaxAmount(jsonParser.getValueAsInt());
    } else if ("min_value".equals(fieldName)){
      instance.setMinAmount(jsonParser.getValueAsInt());
    } else if ("modifier_id".equals(fieldName)){
      instance.setModifierId(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)){
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("required".equals(fieldName)){
      // getValueAsBoolean gives false for a JSON null or for a value it cannot convert.
      instance.setRequired(jsonParser.getValueAsBoolean());
    } else if ("selected_choice".equals(fieldName)){
      instance.setSelectedChoice(jsonParser.getValueAsInt());
    } else if ("selected_choices".equals(fieldName)){
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Integer value1;
          // JSON null elements are kept as null entries, so [2,null,2] becomes the list 2, null,
          // 2.
          value1 = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : Integer.valueOf(jsonParser.getValueAsInt());
          collection1.add(value1);
        }
        instance.setSelectedChoices(collection1);
      } else{
        instance.setSelectedChoices(null);
      }
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GroupModifier object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(GroupModifier object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Choice> lslocalchoices = object.getChoices();
    if (lslocalchoices != null) {
      jsonGenerator.writeFieldName("choices");
      jsonGenerator.writeStartArray();
      for (Choice element1 : lslocalchoices) {
        // Null Choice entries are dropped on write, so the written array can be shorter than the
        // list.
        if (element1 != null) {
          Choice$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("max_value", object.getMaxAmount());
    jsonGenerator.writeNumberField("min_value", object.getMinAmount());
    if (object.getModifierId() != null) {
      jsonGenerator.writeStringField("modifier_id", object.getModifierId());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    jsonGenerator.writeBooleanField("required", object.isRequired());
    // getSelectedChoice returns the first entry of selectedChoices when there is one. With
    // selectedChoices [3,3] and a stored selectedChoice of 0, this writes 3, not 0.
    jsonGenerator.writeNumberField("selected_choice", object.getSelectedChoice());
    final List<Integer> lslocalselected_choices = object.getSelectedChoices();
    if (lslocalselected_choices != null) {
      jsonGenerator.writeFieldName("selected_choices");
      jsonGenerator.writeStartArray();
      for (Integer element1 : lslocalselected_choices) {
        // Null entries are skipped, so the list 2, null, 2 is written as [2,2], and a later parse
        // sees only two indexes.
        if (element1 != null) {
          jsonGenerator.writeNumber(element1);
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
