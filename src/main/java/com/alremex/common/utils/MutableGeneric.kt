/*
 * Wraps one nullable value of type T behind the commons-lang Mutable interface. The untyped
 * getValue and setValue always throw, so the value is read and written only through genericValue.
 */
package com.alremex.common.utils

import org.apache.commons.lang.mutable.Mutable

class MutableGeneric<T>: Mutable {

    var genericValue: T? = null

    constructor() {}

    constructor(value: T) {
        genericValue = value
    }

    @Deprecated("")
    override fun getValue(): Any {
        throw UnsupportedOperationException("Use getGenericValue")
    }

    @Deprecated("")
    override fun setValue(value: Any) {
        throw UnsupportedOperationException("Use setGenericValue")
    }

    override fun equals(other: Any?): Boolean {
        // Any MutableGeneric is equal when the wrapped values are equal, whatever its type
        // argument. hashCode uses 0 for null so it stays consistent with this.
        val compareTo = when (other) {
            !is MutableGeneric<*> -> return false
            else -> other.genericValue
        }
        return genericValue == compareTo
    }

    override fun hashCode(): Int {
        return if (genericValue == null) 0 else genericValue!!.hashCode()
    }

    override fun toString(): String {
        return if (genericValue == null) "null" else genericValue!!.toString()
    }
}
