package com.jalvelio.ui.throttle;

import org.springframework.stereotype.Component;

/**
 * The model of the throttling page.
 */
@Component
public class UiThrottleModel {
}
