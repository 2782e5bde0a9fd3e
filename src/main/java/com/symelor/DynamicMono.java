package com.symelor;

/**
 * Calls an exported C function of a native library with one string argument.
 */
public class DynamicMono {

    static {
        System.loadLibrary("dynamicmono");
    }

    /**
     * @param libraryName the library, found as the dynamic linker finds it (e.g. "libmono.so")
     * @param functionName the exported function, void name(const char *)
     * @return false when the library or the function can't be found
     */
    public native boolean call(String libraryName, String functionName, String argument);

}
