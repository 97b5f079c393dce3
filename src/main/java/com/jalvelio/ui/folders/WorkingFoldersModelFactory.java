package com.jalvelio.ui.folders;

import java.util.function.Consumer;

/**
 * Makes the working folders model of a page.
 */
public class WorkingFoldersModelFactory {

    /**
     * A new model, handed to the binder to be bound to the page's models.
     */
    public WorkingFoldersModel create(Consumer<WorkingFoldersModel> binder) {
        WorkingFoldersModel model = new WorkingFoldersModel();
        // The binder runs before the model is returned, so callers always receive a bound model.
        binder.accept(model);
        return model;
    }
}
