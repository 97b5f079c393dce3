package com.jalvelio.ui.rest;

import com.jalvelio.dto.model.MutationCommand;
import com.jalvelio.dto.model.MutationCommandResult;
import com.jalvelio.ui.RestService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Changes what a feature holds in the service: POST &lt;basePath&gt;/&lt;action&gt; with the
 * entries, answered with those the action failed for.
 */
public class UiMutationService {

    private final RestService restService;
    private final String basePath;

    /**
     * Package-private; instances come from Factory, which supplies the shared RestService.
     */
    UiMutationService(RestService restService, String basePath) {
        this.restService = restService;
        this.basePath = basePath;
    }

    /**
     * The action is forget.
     */
    public MutationCommandResult mutate(String action, List<MutationCommand.Entry> entries) {
        // The action is joined without encoding: base path "oracle-rman/mutation" and "forget"
        // give "oracle-rman/mutation/forget".
        return restService.postForEntity(basePath + "/" + action, new MutationCommand(entries),
                MutationCommandResult.class).getBody();
    }

    /**
     * Spring bean; each create call returns a new service, and all of them share one RestService.
     */
    @Component
    public static class Factory {

        private final RestService restService;

        @Autowired
        public Factory(RestService restService) {
            this.restService = restService;
        }

        /**
         * The service of the feature whose mutation calls lie under the base path, such as
         * "oracle-rman/mutation".
         */
        public UiMutationService create(String basePath) {
            return new UiMutationService(restService, basePath);
        }
    }
}
