package com.bh.commonutil;

/**
 * Stand-in for the maker's base runtime exception.
 */
public class CyBaseRuntimeException extends RuntimeException {

    public CyBaseRuntimeException(String message) {
        super(message);
    }
}
