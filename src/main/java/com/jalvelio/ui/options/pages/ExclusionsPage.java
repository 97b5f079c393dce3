/*
 * Puts the user's name filters in one titled section of the options dialog. The constructor builds
 * a filters view on the model's filters service and places it under a description line. Loading
 * the page hands off to that view. Save and validate do nothing, so the dialog's OK stores nothing
 * from this page.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.UiInfoLabel;
import com.jalvelio.ui.filters.FiltersUiView;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.models.ExclusionsUiModel;

import net.miginfocom.swing.MigLayout;

/**
 * The exclusions page: the user's name filters, which leave the items they match out of every
 * backup. Their changes go to the service at once, not on the dialog's OK.
 */
public class ExclusionsPage extends AbstractOptionsPage {

    /**
     * Built in the constructor and kept for the page's life, so load always reaches the view that
     * is on screen.
     */
    private final FiltersUiView filtersView;

    private ExclusionsPage(final AsyncRequestService asyncRequestService, final StringResource strRes,
                           final ExclusionsUiModel exclusionsUiModel) {
        super(asyncRequestService);
        filtersView = new FiltersUiView(exclusionsUiModel.getFiltersUiService(), asyncRequestService, strRes);
        // One column and one row that fill the page with no insets, so the section takes the whole
        // page.
        setLayout(new MigLayout("fill, ins 0", "[fill]", "[fill]"));
        // Two rows: the first sized to the description, the second growing to take the rest of the
        // height for the filters view.
        final var filtersPanel = new SectionPanel(strRes, "ui.options.exclusions.filters", new MigLayout("fill", "[fill]", "[][fill, grow]"));
        filtersPanel.add(new UiInfoLabel(strRes.getString("ui.options.exclusions.filters.description")), "wrap");
        filtersPanel.add(filtersView.getUI(), "grow");
        add(filtersPanel, "grow");
    }

    @Override
    protected void saveContentsToUiModel() {
    }

    @Override
    protected void validateUiModel() {
    }

    @Override
    public void load() {
        // The filters are read through the view, not through the settings transaction the dialog
        // commits.
        filtersView.load();
    }

    @Override
    public void enableControls() {
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final StringResource strRes,
                                                final ExclusionsUiModel exclusionsUiModel) {
        return new AbstractOptionPageFactory(OptionPageId.EXCLUSIONS_PAGE, strRes.getString("ui.options.exclusions.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new ExclusionsPage(asyncRequestService, strRes, exclusionsUiModel);
            }
        };
    }
}
