/*
 * Maps StopListPositions to and from JSON, reading and writing only its products list of strings.
 * _parse follows the same steps as the Product mapper. It returns null when the value is not an
 * object, feeds each field to parseField and skips the rest of any value left unread. venueId is
 * never touched, so it stays null after parsing and is never written.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.List;

public final class StopListPositions$$JsonObjectMapper extends JsonMapper<StopListPositions> {
    @Override
    public StopListPositions parse(JsonParser jsonParser) throws IOException {
        return _parse(jsonParser);
    }

    public static StopListPositions _parse(JsonParser jsonParser) throws IOException {
        StopListPositions instance = new StopListPositions();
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

    /**
     * Only "products" is recognised. Any value other than an array, JSON null included, stores
     * null. Null elements are dropped, so an array of "a", null and "b" yields a list of "a" and
     * "b".
     */
    public static void parseField(StopListPositions instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("products".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                java.util.ArrayList<String> collection1 = new java.util.ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    String item1 = (String) jsonParser.getValueAsString(null);
                    if (item1 != null) {
                        collection1.add(item1);
                    }
                }
                instance.products = collection1;
            } else {
                instance.products = null;
            }
        }
    }

    @Override
    public void serialize(StopListPositions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        _serialize(object, jsonGenerator, writeStartAndEnd);
    }

    /**
     * With writeStartAndEnd false only the products field is written, into an object the caller
     * has already opened.
     */
    public static void _serialize(StopListPositions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // A null list leaves the products key out, and an empty one writes []. Elements are
        // written as they are, so a null entry becomes JSON null here, though parsing drops it
        // again.
        List<String> lsitMapped1 = object.getProducts();
        if (lsitMapped1 != null){
            jsonGenerator.writeFieldName("products");
            jsonGenerator.writeStartArray();

            for (String listItem1 : lsitMapped1) {
                jsonGenerator.writeString(listItem1);
            }

            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
