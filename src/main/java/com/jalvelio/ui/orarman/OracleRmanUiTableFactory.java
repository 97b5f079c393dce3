/*
 * Spring component that builds backup tables from shared string, style, image and precondition
 * services. It also makes sure each table is initialised before it is returned.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.tt.TreeTableUiView;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class OracleRmanUiTableFactory {

    private final StringResource strRes;
    private final UiStyles uiStyles;
    private final UiImages uiImages;
    private final UiPreconditions uiPreconditions;

    @Autowired
    public OracleRmanUiTableFactory(
            final StringResource strRes,
            final UiStyles uiStyles,
            final UiImages uiImages,
            final UiPreconditions uiPreconditions
    ) {
        this.strRes = strRes;
        this.uiStyles = uiStyles;
        this.uiImages = uiImages;
        this.uiPreconditions = uiPreconditions;
    }

    /**
     * Accepts a controller bound to any view type. Each call builds a new table for that
     * controller.
     */
    OracleRmanUiTable create(
            final OracleRmanUiTableController<? extends TreeTableUiView> controller
    ) {
        final OracleRmanUiTable table =
                new OracleRmanUiTable(
                        strRes,
                        uiStyles,
                        uiImages,
                        uiPreconditions,
                        controller
                );
        // init runs after the constructor has finished. Code that builds OracleRmanUiTable
        // directly must call it as well.
        table.init();
        return table;
    }

}
