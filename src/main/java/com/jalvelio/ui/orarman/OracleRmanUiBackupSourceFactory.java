/*
 * A Spring bean that hands out the single backup panel. create builds a root container from the
 * given model through the service and sets it on the panel, so each call replaces the model of the
 * same panel instance it returns.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.dto.orarman.OracleRmanModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OracleRmanUiBackupSourceFactory {

    private final OracleRmanUiBackupPanel view;
    private final OracleRmanUiBackupService service;

    @Autowired
    public OracleRmanUiBackupSourceFactory(OracleRmanUiBackupPanel view, OracleRmanUiBackupService service) {
        this.view = view;
        this.service = service;
    }

    public OracleRmanUiBackupPanel create(OracleRmanModel model) {
        view.setModel(service.getUiRoot(model));
        return view;
    }

}
