package com.alremex.common.utils

import android.util.Base64

/**
 * Base64 of the UTF-8 bytes of a string (standard alphabet, padded, on one line); the web service
 * takes passwords in this form.
 */
class RedShedBase64 {

    fun encode(value: String): String {
        return Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
