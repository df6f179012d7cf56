/*
 * Integer ids for bindable data binding variables; the BR name lookup in DataBinderMapperImpl must
 * mirror these values.
 */
package com.alremex.common;

public class BR {
    public static final int _all = 0;
    public static final int farm = 5;
    public static final int fragment = 2;
    public static final int name = 4;
    public static final int property = 3;
    public static final int settings = 1;
}
