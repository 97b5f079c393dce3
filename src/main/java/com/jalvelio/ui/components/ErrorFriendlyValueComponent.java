package com.jalvelio.ui.components;

import java.util.Optional;

/**
 * A component whose typed-in value may not parse: the value is read either as an exception or as
 * an empty Optional when it is not valid.
 *
 * @param <T> the type of the value
 * @param <C> the type of the Swing component
 */
public interface ErrorFriendlyValueComponent<T, C> {

    /**
     * Both reads commit typed text first, so calling them can change the component's value.
     */
    T commitAndGetValue() throws InvalidValueException;

    Optional<T> commitAndGetOptionalValue();

    C getComponent();
}
