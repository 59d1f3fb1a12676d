package com.dev.common.utils.custom

/**
 * One search result: the text shown for it and the item it stands for.
 */
data class SearchModel<T>(val title: String?, val item: T?)
