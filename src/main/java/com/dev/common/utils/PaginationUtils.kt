/*
 * Computes the next page number, or null when there is none.
 */
package com.dev.common.utils

class PaginationUtils {
    companion object {
        fun getNextPage(currentPage: Int?, lastPage: Int?): Int? {
            // For example, current 3 and last 5 give 4, and current 5 and last 5 give null. A null
            // lastPage never equals a non-null current page, so that case always advances.
            return if (currentPage == lastPage || currentPage == null) {
                null
            } else {
                currentPage.plus(1)
            }
        }
    }
}
