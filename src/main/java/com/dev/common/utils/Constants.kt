package com.dev.common.utils

/**
 * Declaration order fixes each entry's ordinal, so reordering changes ordinal values.
 */
enum class Constants {
    Admin,
    Employee
}
