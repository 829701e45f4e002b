package com.pelrolor.cbqueue.postbill;

public class Idea54767Success {

}
