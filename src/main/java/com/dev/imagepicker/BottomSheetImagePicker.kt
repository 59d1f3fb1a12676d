/*
 * The Builder stores the authority, button choices, title, peek height and request tag as
 * arguments. The sheet reads these to build a vertical list of buttons. A camera shot is written
 * straight to a cache file, and a gallery pick is copied into one. Either way select hands the
 * file Uri and tag to the listener and dismisses the sheet. The pending camera Uri is kept in the
 * instance state because the result arrives after another app has run.
 */
package com.dev.imagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/**
 * A bottom sheet offering the camera and the gallery. The image taken (written through the
 * FileProvider of the Builder's authority) or picked (copied) lands under the cache's images/
 * folder and is handed as a file Uri, whose path PettyCashRepository uploads, to the parent
 * fragment's, else the activity's, OnImagesSelectedListener with the request tag; the sheet closes.
 */
class BottomSheetImagePicker : BottomSheetDialogFragment() {

    /**
     * Receives a one-element list and the request tag, or null when no tag was set.
     */
    interface OnImagesSelectedListener {
        fun onImagesSelected(uris: List<Uri>, tag: String?)
    }

    /**
     * Holds the file Uri of the pending shot, so onActivityResult knows where the camera wrote.
     */
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraUri = savedInstanceState?.getParcelable(KEY_CAMERA_URI)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_CAMERA_URI, cameraUri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val sheet = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        // A title of 0 means none was set.
        if (args.getInt(KEY_TITLE) != 0) sheet.addView(TextView(context).apply { setText(args.getInt(KEY_TITLE)) })
        fun addButton(key: String, label: String, tile: ClickedTile) {
            // A key with no stored value defaults to Button, so each button shows unless set to
            // None.
            if (args.getString(key, ButtonType.Button.name) != ButtonType.None.name)
                sheet.addView(Button(context).apply { text = label; setOnClickListener { onTileClicked(tile) } })
        }
        addButton(KEY_CAMERA, "Camera", ClickedTile.CameraTile)
        addButton(KEY_GALLERY, "Gallery", ClickedTile.GalleryTile)
        return sheet
    }

    override fun onStart() {
        super.onStart()
        // A value of 0 leaves the sheet's default peek height; any other value is resolved as a
        // dimension in pixels.
        val peek = requireArguments().getInt(KEY_PEEK)
        if (peek != 0) (dialog as? BottomSheetDialog)?.behavior?.peekHeight = resources.getDimensionPixelSize(peek)
    }

    private fun onTileClicked(tile: ClickedTile) {
        when (tile) {
            ClickedTile.CameraTile -> {
                val file = cacheFile("camera")
                // The authority must name a FileProvider whose paths cover cache/images, or
                // getUriForFile throws.
                val uri = FileProvider.getUriForFile(requireContext(), requireArguments().getString(KEY_AUTHORITY)!!, file)
                // The camera app gets the content Uri with a write grant, while the listener later
                // gets the plain file Uri of the same file.
                cameraUri = Uri.fromFile(file)
                startActivityForResult(
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA
                )
            }
            ClickedTile.GalleryTile ->
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
            is ClickedTile.ImageTile -> select(tile.uri)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick delivers nothing and does not dismiss the sheet.
        if (resultCode != Activity.RESULT_OK) return
        // Any request code other than the camera's is handled as a gallery pick. The picked
        // content is copied so the listener receives a local file.
        val uri = if (requestCode == REQUEST_CAMERA) cameraUri else data?.data?.let { picked ->
            val file = cacheFile("picked")
            requireContext().contentResolver.openInputStream(picked)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            Uri.fromFile(file)
        }
        // Nothing is delivered when no Uri is known, for example when a pick returns no data.
        uri?.let { select(it) }
    }

    /**
     * Names are the prefix, an underscore and the current milliseconds, e.g. camera_1234.jpg;
     * mkdirs creates images/ on first use.
     */
    private fun cacheFile(prefix: String) =
        File(File(requireContext().cacheDir, "images").apply { mkdirs() }, "${prefix}_${System.currentTimeMillis()}.jpg")

    private fun select(uri: Uri) {
        // The parent fragment is tried before the activity. If neither implements the listener,
        // the sheet still closes without delivering anything.
        val listener = parentFragment as? OnImagesSelectedListener ?: activity as? OnImagesSelectedListener
        listener?.onImagesSelected(listOf(uri), requireArguments().getString(KEY_TAG))
        // Results can arrive after the host has saved its state, and a plain dismiss would throw
        // then.
        dismissAllowingStateLoss()
    }

    /**
     * The authority given here is the one the camera button passes to FileProvider.
     */
    class Builder(authority: String) {
        private val args = Bundle().apply { putString(KEY_AUTHORITY, authority) }

        fun cameraButton(type: ButtonType) = apply { args.putString(KEY_CAMERA, type.name) }
        fun galleryButton(type: ButtonType) = apply { args.putString(KEY_GALLERY, type.name) }
        fun singleSelectTitle(@StringRes title: Int) = apply { args.putInt(KEY_TITLE, title) }
        fun peekHeight(@DimenRes peekHeight: Int) = apply { args.putInt(KEY_PEEK, peekHeight) }
        fun requestTag(tag: String) = apply { args.putString(KEY_TAG, tag) }

        fun show(fragmentManager: FragmentManager) {
            // The request tag also serves as the fragment's tag in the manager.
            BottomSheetImagePicker().apply { arguments = args }.show(fragmentManager, args.getString(KEY_TAG))
        }
    }

    private companion object {
        const val KEY_AUTHORITY = "authority"
        const val KEY_CAMERA = "camera"
        const val KEY_GALLERY = "gallery"
        const val KEY_TITLE = "title"
        const val KEY_PEEK = "peekHeight"
        const val KEY_TAG = "requestTag"
        const val KEY_CAMERA_URI = "cameraUri"
        const val REQUEST_CAMERA = 1
        const val REQUEST_GALLERY = 2
    }
}
