package com.alretix.msdk;

/**
 * An MSDK enum value that has a native (core) int value.
 */
public interface INativeEnum {
    int getNative();
}
