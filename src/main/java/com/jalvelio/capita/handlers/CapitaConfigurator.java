package com.jalvelio.capita.handlers;

import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaTransferModel;
import com.jalvelio.dto.capita.CapitaUserModuleModel;

import java.util.Map;

/**
 * Makes changed copies of a model.
 */
public class CapitaConfigurator {

    public CapitaModel setTransferModules(CapitaModel model, Map<CapitaModule, CapitaTransferModel> transferModules) {
        // The given map becomes the transfer part of the new model. The other parts come from the
        // builder started on the given model.
        return CapitaModel.builder(model).transfer(transferModules).build();
    }

    /**
     * The user's settings of the module replace the ones the model has.
     */
    public CapitaModel setModule(CapitaModel model, CapitaModule module, CapitaUserModuleModel moduleModel) {
        // Only this module's user settings are replaced. The other modules' settings and the found
        // servers come from the given model.
        return CapitaModel.builder(model).user(module, moduleModel).build();
    }
}
