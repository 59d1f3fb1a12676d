/*
 * Models which picker tile was tapped: a given image, camera, or gallery.
 */
package com.dev.imagepicker

import android.net.Uri

sealed class ClickedTile {
    data class ImageTile(val uri: Uri) : ClickedTile()

    object CameraTile : ClickedTile()
    object GalleryTile : ClickedTile()
}
