package com.pelrolor.cbqueue.beans;

/**
 * The operator held by SMSBillBean; no field of it is read yet.
 */
public class OperatorBean {
}
