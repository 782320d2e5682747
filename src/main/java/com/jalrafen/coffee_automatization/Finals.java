package com.jalrafen.coffee_automatization;

public class Finals {

    /**
     * Constants imports com.jalrafen.Finals, so its URLs never read this field.
     */
    public static String BASE_URL = "https://beta.api.example";
}
