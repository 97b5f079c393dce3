package com.jalvelio.validation.response;

/**
 * An element of the properties list of an ErrorInfo.
 */
public class FieldProperty {
}
