package com.brinovio.lib;

/**
 * Implementations decide how a native library is found and linked. Callers must handle both errors
 * listed.
 */
interface BrinovioLibLoader {

    /**
     * Loads and links the library specified by the argument.
     * @param libName the name of the library to load and link
     * @throws java.lang.UnsatisfiedLinkError No library is found
     * @throws SecurityException Permission denied.
     */
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;

}
