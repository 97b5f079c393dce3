package com.jalvelio.dump;

import com.jalvelio.common.IndexCustomizer;
import com.jalvelio.common.SelectionModelCustomizer;
import com.jalvelio.common.StringResource;

import java.util.Optional;

/**
 * The files a feature has dumped for one backup run: how they join the run's selection and index,
 * and the cleanup once the run has backed them up.
 */
public interface Dump {

    /**
     * Adds the dumped files to the selection of a run that reads the files.
     */
    SelectionModelCustomizer getFileSelectionModelCustomizer();

    /**
     * Adds what stands in for dumps that failed, for a run that can't reach their source.
     */
    SelectionModelCustomizer getOfflineSelectionModelCustomizer();

    /**
     * The customizer through which the dumped files join the run's index, next to the two
     * selection customizers above.
     */
    IndexCustomizer getIndexCustomizer();

    /**
     * The status text shown while the dump is closed.
     */
    String status(StringResource strRes);

    /**
     * The status text shown once the dump is closed, if any.
     */
    Optional<String> closeStatus(StringResource strRes);

    /**
     * Cleans up after the run has backed up the dumped files.
     */
    void close();
}
