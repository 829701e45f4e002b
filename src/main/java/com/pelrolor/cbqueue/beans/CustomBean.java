package com.pelrolor.cbqueue.beans;

/**
 * Base of CookieBean; it holds no fields of its own.
 */
public abstract class CustomBean {
}
