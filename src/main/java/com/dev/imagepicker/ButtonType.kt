/*
 * Enumerates the three button styles a picker option may take.
 */
package com.dev.imagepicker

enum class ButtonType {
    None, Button , Tile
}
