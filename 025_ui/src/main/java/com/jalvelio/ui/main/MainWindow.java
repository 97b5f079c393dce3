package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.orarman.OracleRmanModel;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.orarman.OracleRmanUiBackupSourceFactory;
import com.jalvelio.ui.tt.TreeTableUiPanel;

import java.awt.Dimension;
import java.util.Optional;

import javax.swing.JFrame;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The UI's main window, which holds its screens. Lazy, so that it is made on the event thread when
 * the UI asks for it. Closing it ends the UI.
 */
@Lazy
@Component
public class MainWindow extends JFrame {

    @Autowired
    public MainWindow(StringResource strRes, RestService restService, AsyncRequestService asyncRequestService,
            OracleRmanUiBackupSourceFactory oracleRmanSourceFactory) {
        super(strRes.getString("ui.main.window.title"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(800, 600));
        setLocationByPlatform(true);
        // The Oracle RMAN panel, once the service hands out the feature's selection; it has none
        // (404) where Oracle is not installed and nothing is selected.
        asyncRequestService.doRequestForObject(
                () -> getOracleRmanModel(restService),
                model -> model.ifPresent(oracleRmanModel -> {
                    TreeTableUiPanel<?, ?, ?, ?, ?> panel = oracleRmanSourceFactory.create(oracleRmanModel);
                    getContentPane().add(panel.getUI());
                    getContentPane().revalidate();
                }),
                t -> LoggerFactory.getLogger(MainWindow.class).error("Could not load the Oracle RMAN selection", t));
    }

    private static Optional<OracleRmanModel> getOracleRmanModel(RestService restService) {
        try {
            return Optional.ofNullable(restService.getForObject("oracle-rman/model", OracleRmanModel.class));
        } catch (HttpClientErrorException.NotFound e) {
            return Optional.empty();
        }
    }
}
