/*
 * Single-method contract answering whether a back step is possible.
 */
package com.elrivel.web;

public interface WebBackHandler {
    boolean canGoBack();
}
