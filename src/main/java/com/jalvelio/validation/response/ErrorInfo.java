/*
 * Holds an RFC 7807 problem-details error body that Jackson turns into JSON. An instance comes
 * from the nested builder, the all-args constructor, or the no-arg constructor plus setters, which
 * Jackson uses when reading JSON back. The class-level NON_EMPTY setting leaves out null or empty
 * strings and lists when writing.
 */
package com.jalvelio.validation.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * RFC7807 json model
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ErrorInfo {
    private String type;
    private String title;
    private String detail;

    /**
     * NON_NULL here overrides the class-wide NON_EMPTY, so an empty list is still written as []
     * while a null list is left out.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<FieldProperty> properties;

    /**
     * Same override as properties; the JSON key is "invalid-params" instead of the Java field
     * name.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("invalid-params")
    private List<InvalidParameter> invalidParams;

    public ErrorInfo() {
    }

    /**
     * Keeps the given list references as they are, so later changes the caller makes to those
     * lists show up in this object.
     */
    public ErrorInfo(String type, String title, String detail, List<FieldProperty> properties, List<InvalidParameter> invalidParams) {
        this.type = type;
        this.title = title;
        this.detail = detail;
        this.properties = properties;
        this.invalidParams = invalidParams;
    }

    public static ErrorInfoBuilder builder(){
        return new ErrorInfoBuilder();
    }

    /**
     * Fields start null; any part whose setter is never called stays null and is left out of the
     * JSON.
     */
    public static class ErrorInfoBuilder {
        private String type;
        private String title;
        private String detail;
        private List<FieldProperty> properties;
        private List<InvalidParameter> invalidParams;

        /**
         * Private, so a builder can only be obtained through ErrorInfo.builder().
         */
        private ErrorInfoBuilder() {
        }

        public ErrorInfoBuilder type(String type) {
            this.type = type;
            return this;
        }

        public ErrorInfoBuilder title(String title) {
            this.title = title;
            return this;
        }

        public ErrorInfoBuilder detail(String detail) {
            this.detail = detail;
            return this;
        }

        public ErrorInfoBuilder properties(List<FieldProperty> properties) {
            this.properties = properties;
            return this;
        }

        public ErrorInfoBuilder invalidParams(List<InvalidParameter> invalidParams) {
            this.invalidParams = invalidParams;
            return this;
        }

        /**
         * Each call makes a new ErrorInfo, and every result shares the same list references held
         * by this builder.
         */
        public ErrorInfo build() {
            return new ErrorInfo(type, title, detail, properties, invalidParams);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public List<FieldProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<FieldProperty> properties) {
        this.properties = properties;
    }

    public List<InvalidParameter> getInvalidParams() {
        return invalidParams;
    }

    public void setInvalidParams(List<InvalidParameter> invalidParams) {
        this.invalidParams = invalidParams;
    }
}
