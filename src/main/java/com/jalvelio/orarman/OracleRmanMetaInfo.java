/*
 * Exposes the JSON model file name as an implicitly public static final constant.
 */
package com.jalvelio.orarman;

public interface OracleRmanMetaInfo {
    String MODEL_NAME = "OracleRmanModel.json";
}
