/*
 * Unchecked exception used when a requested resource cannot be found.
 */
package com.nornetec.arielle.util;

public class ResourceNotFoundException extends RuntimeException {
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
