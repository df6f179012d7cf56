package com.alremex.common.utils.collections

import java.util.TreeMap

/**
 * A map whose keys match regardless of case: after map["Alabama"] = "AL", map["ALABAMA"] is "AL".
 * Keys are compared by their text.
 */
class CaseInsensitiveMap<K, V> : TreeMap<K, V>(Comparator<Any?> { a, b ->
    a.toString().compareTo(b.toString(), ignoreCase = true)
})
