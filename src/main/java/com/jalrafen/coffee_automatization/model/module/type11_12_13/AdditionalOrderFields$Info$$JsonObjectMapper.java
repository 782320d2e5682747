/*
 * Maps the module's info object, whose only key read is "groups", to AdditionalOrderFields.Info
 * and back. Each array element is handed to the Group mapper's static _parse, and serialization
 * writes each group through the Group mapper's _serialize, so the mappers nest as module object,
 * info, then groups.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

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
public final class AdditionalOrderFields$Info$$JsonObjectMapper extends JsonMapper<AdditionalOrderFields.Info> {
  @Override
  public AdditionalOrderFields.Info parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static AdditionalOrderFields.Info _parse(JsonParser jsonParser) throws IOException {
    AdditionalOrderFields.Info instance = new AdditionalOrderFields.Info();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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

  public static void parseField(AdditionalOrderFields.Info instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("groups".equals(fieldName)) {
      // A groups value that is not an array, such as JSON null, replaces the default empty list
      // with null; AdditionalOrderFields.getGroups later swaps that null for an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Group> collection1 = new ArrayList<Group>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Group value1;
          // A non-object element makes the Group mapper return null, and that null is kept; for
          // example [{...}, null] parses to a two-entry list whose second entry is null.
          value1 = Group$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setGroups(collection1);
      } else{
        instance.setGroups(null);
      }
    }
  }

  @Override
  public void serialize(AdditionalOrderFields.Info object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(AdditionalOrderFields.Info object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Group> lslocalgroups = object.getGroups();
    // A null list omits the key entirely, while null entries are dropped, so the example above
    // writes back as a one-element array.
    if (lslocalgroups != null) {
      jsonGenerator.writeFieldName("groups");
      jsonGenerator.writeStartArray();
      for (Group element1 : lslocalgroups) {
        if (element1 != null) {
          Group$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
