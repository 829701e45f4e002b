/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelrolor.cbqueue.postbill;

public class Idea54767Success {

}
