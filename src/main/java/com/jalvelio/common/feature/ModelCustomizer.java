/*
 * Callback that receives a transfer model of type T and may fail with an IOException.
 */
package com.jalvelio.common.feature;

import java.io.IOException;

public interface ModelCustomizer<T> {
    void setTransferModel(T model) throws IOException;
}
