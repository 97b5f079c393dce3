package com.jalvelio.validation.response;

/**
 * An element of the invalid-params list of an ErrorInfo.
 */
public class InvalidParameter {
}
