package com.jalvelio.capita;

/**
 * The Capita settings contradict themselves, for example a server without a name of its own refers to no found server.
 */
public class InvalidCapitaModelConfigurationException extends RuntimeException {

    /**
     * Unchecked. Thrown when a nameless user server has no found server with its id.
     */
    public InvalidCapitaModelConfigurationException(String message) {
        super(message);
    }
}
