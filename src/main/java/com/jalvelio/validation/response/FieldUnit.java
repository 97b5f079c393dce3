/*
 * Names four byte-size units followed by four other field kinds.
 */
package com.jalvelio.validation.response;

public enum FieldUnit {
    BYTES,
    KILOBYTES,
    MEGABYTES,
    GIGABYTES,

    SIZE,
    DATE,
    STRING,
    FIELD,
}
