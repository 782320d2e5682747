/*
 * Converts SocialNetworks to and from a JSON object whose social_networks array holds
 * SocialNetworkItem objects. _parse walks the outer object's fields; parseField builds a new list
 * by calling the item mapper's _parse once per array element, sharing the same parser. _serialize
 * writes the list back through the item mapper's _serialize. The overridden parse and serialize
 * only delegate to the static methods.
 */
package com.jalrafen.coffee_automatization.model.module.type20;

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
public final class SocialNetworks$$JsonObjectMapper extends JsonMapper<SocialNetworks> {
  @Override
  public SocialNetworks parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static SocialNetworks _parse(JsonParser jsonParser) throws IOException {
    SocialNetworks instance = new SocialNetworks();
    // A fresh parser has no current token yet, so it is advanced once before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value returns null instead of an empty SocialNetworks, after stepping over any
    // array.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After the array loop the token is END_ARRAY, so nothing is skipped; for an unknown key
      // with a nested value this moves past it.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(SocialNetworks instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("social_networks".equals(fieldName)) {
      // Only an array builds a list; a duplicate key replaces the earlier list instead of adding
      // to it.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SocialNetworkItem> collection1 = new ArrayList<SocialNetworkItem>();
        // Each nextToken moves onto the next element's first token, which the item mapper expects
        // to be START_OBJECT.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          SocialNetworkItem value1;
          // A non-object element yields null and is still added, so [{"icon":"a"},5] gives a list
          // of two with a null second entry.
          value1 = SocialNetworkItem$$JsonObjectMapper._parse(jsonParser);
          collection1.add(value1);
        }
        instance.setSocialNetworks(collection1);
      } else{
        // getSocialNetworks later replaces this null with an empty list.
        instance.setSocialNetworks(null);
      }
    }
  }

  @Override
  public void serialize(SocialNetworks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(SocialNetworks object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<SocialNetworkItem> lslocalsocial_networks = object.getSocialNetworks();
    // getSocialNetworks never returns null, so the array is always written, as [] when empty.
    if (lslocalsocial_networks != null) {
      jsonGenerator.writeFieldName("social_networks");
      jsonGenerator.writeStartArray();
      for (SocialNetworkItem element1 : lslocalsocial_networks) {
        // Null entries are dropped, so the two-entry list above is written back as a one-element
        // array.
        if (element1 != null) {
          SocialNetworkItem$$JsonObjectMapper._serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
