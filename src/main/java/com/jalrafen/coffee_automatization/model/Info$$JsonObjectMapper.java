/*
 * Reads and writes Info's category id, title, picture, picture background and pic_resize as JSON
 * with the Jackson streaming API. parse checks that the parser stands on an object, then reads
 * each field name, steps onto its value and lets parseField set the matching property. serialize
 * writes the four strings only when they are not null, but writes pic_resize every time.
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
public final class Info$$JsonObjectMapper extends JsonMapper<Info> {
  @Override
  public Info parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  public static Info _parse(JsonParser jsonParser) throws IOException {
    Info instance = new Info();
    // Moves a parser that has not started onto its first token. A parser that an enclosing mapper
    // has already placed is not moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or a scalar in place of the object gives null rather than an empty Info.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value that parseField did not read, so an unknown nested field
      // is passed over whole.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void parseField(Info instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("pic".equals(fieldName)){
      instance.setPic(jsonParser.getValueAsString(null));
    } else if ("pic_background".equals(fieldName)){
      instance.setPic_background(jsonParser.getValueAsString(null));
    } else if ("pic_resize".equals(fieldName)){
      // getValueAsInt gives 0 for a JSON null or for text that is not a number, the same value a
      // missing field leaves behind.
      instance.setPic_resize(jsonParser.getValueAsInt());
    } else if ("title".equals(fieldName)){
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Info object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }

  public static void _serialize(Info object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getPic() != null) {
      jsonGenerator.writeStringField("pic", object.getPic());
    }
    if (object.getPic_background() != null) {
      jsonGenerator.writeStringField("pic_background", object.getPic_background());
    }
    // Written even when never set, so an Info parsed without pic_resize is written back out with
    // "pic_resize":0.
    jsonGenerator.writeNumberField("pic_resize", object.getPic_resize());
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
