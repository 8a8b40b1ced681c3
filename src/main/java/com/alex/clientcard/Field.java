package com.alex.clientcard;

/**
 * A field definition. The id and type are fixed, but the name can change.
 */
class Field {
    final int fieldId;
    final String fieldType;
    String fieldName;

    Field(int fieldId, String fieldName, String fieldType) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }
}
