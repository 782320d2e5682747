/*
 * Turns a JSON object into a Client and back with the Jackson streaming API used by LoganSquare.
 * _parse walks the object key by key and hands each value to parseField, which sets the matching
 * string property; _serialize writes the four properties back and leaves out any that are null.
 * The parse and serialize instance methods only delegate to the static forms, which
 * CurrentOrder$$JsonObjectMapper calls directly when a Client sits inside an order.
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

@SuppressWarnings("unsafe")
public final class Client$$JsonObjectMapper extends JsonMapper<Client> {
  @Override
  public Client parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Client _parse(JsonParser jsonParser) throws IOException {
    Client instance = new Client();
    // A fresh parser has no current token yet, so it is moved onto the first one; when an
    // enclosing mapper calls this, the parser already sits on this value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A JSON null, string or array in place of the object yields null, and skipChildren steps
      // over an array so the caller's parser stays in step.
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

  public static void parseField(Client instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("email".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or a nested object or array, and gives
      // the text of a number, so "id": 42 is stored as "42".
      instance.setEmail(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)){
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)){
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("phone".equals(fieldName)){
      instance.setPhone(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Client object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Client object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getEmail() != null) {
      jsonGenerator.writeStringField("email", object.getEmail());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getPhone() != null) {
      jsonGenerator.writeStringField("phone", object.getPhone());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
