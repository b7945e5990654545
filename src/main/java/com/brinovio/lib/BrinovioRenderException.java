/*
 * Holds only a private serialVersionUID constant and declares no methods.
 */
package com.brinovio.lib;

public class BrinovioRenderException {

    private static final long serialVersionUID = 7234796519009099506L;
}
