package com.alremex.common.utils

import android.content.Context

/**
 * The net sheet service of the default flavour: the reports come back ready to show.
 */
class NetSheetService(context: Context) : AbstractNetSheetService(context)
