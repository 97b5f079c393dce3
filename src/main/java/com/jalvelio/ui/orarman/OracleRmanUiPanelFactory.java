/*
 * Spring component that assembles a complete backup panel for one controller: the injected string,
 * style, image and precondition services are shared by every panel it builds, while each create
 * call builds a new table and custom view tied to that controller.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.tt.TreeTableUiDetailView;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class OracleRmanUiPanelFactory {

    private final StringResource strRes;
    private final UiStyles uiStyles;
    private final UiImages uiImages;
    private final UiPreconditions uiPreconditions;
    private final OracleRmanUiTableFactory tableFactory;

    @Autowired
    OracleRmanUiPanelFactory(
            final StringResource strRes,
            final UiStyles uiStyles,
            final UiImages uiImages,
            final UiPreconditions uiPreconditions,
            final OracleRmanUiTableFactory tableFactory
    ) {
        this.strRes = strRes;
        this.uiStyles = uiStyles;
        this.uiImages = uiImages;
        this.uiPreconditions = uiPreconditions;
        this.tableFactory = tableFactory;
    }

    public OracleRmanUiPanel create(final OracleRmanUiController controller,
                                    final TreeTableUiDetailView... detailViews) {
        // The controller is passed three times, to the table factory, to the custom view and to
        // the panel itself, so all three act on the same controller. detailViews may be empty
        // because it is varargs.
        return new OracleRmanUiPanel(
                strRes,
                uiStyles,
                uiImages,
                uiPreconditions,
                tableFactory.create(controller),
                new OracleRmanUiCustomView(strRes, controller, uiImages),
                controller,
                detailViews
        );
    }

}
