package com.jalrafen.coffee_automatization.model.module;

/**
 * What UniversalFields needs from a company-defined form field, shared by the extra profile
 * fields (module 4) and the extra order fields (modules 11-13).
 */
public interface ModuleField {

    /**
     * The key the value is stored and sent under, unique within its group.
     */
    String getField();

    /**
     * The label shown to the user.
     */
    String getTitle();

    /**
     * 0 text, 1 number, 2 counter, 3 date, 4 choice, 5 checkbox.
     */
    int getType();

    /**
     * The variants of a choice field; may be null for the other types.
     */
    FieldOptions getOptions();
}
