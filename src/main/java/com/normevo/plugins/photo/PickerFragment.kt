package com.normevo.plugins.photo

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Holds the activity result launchers, which must be registered before the fragment starts,
 * launches the one asked for, hands the outcome over as a URI, and removes itself again.
 */
class PickerFragment : Fragment() {

    var source: String = "gallery"
    var mime: String = "*/*"
    var onDone: ((Uri?) -> Unit)? = null

    private lateinit var pickPhoto: ActivityResultLauncher<PickVisualMediaRequest>
    private lateinit var takePhoto: ActivityResultLauncher<Uri>
    private lateinit var pickFile: ActivityResultLauncher<String>
    private var cameraUri: Uri? = null
    /**
     * onStart runs again when the host returns from the picker or camera. This flag keeps it from
     * launching a second time.
     */
    private var launched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pickPhoto = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { finish(it) }
        takePhoto = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
            finish(if (ok) cameraUri else null)
        }
        pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { finish(it) }
    }

    override fun onStart() {
        super.onStart()
        if (launched) return
        launched = true

        when (source) {
            "camera" -> {
                // The fixed name means each camera shot overwrites the last one. getUriForFile
                // throws unless a FileProvider with this authority covers the cache directory.
                val file = File(requireContext().cacheDir, "picked-camera.jpg")
                cameraUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
                takePhoto.launch(cameraUri!!)
            }
            "file" -> pickFile.launch(mime)
            else -> pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    private fun finish(uri: Uri?) {
        // onDone is cleared before it is invoked, so at most one result is ever delivered.
        val callback = onDone
        onDone = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        callback?.invoke(uri)
    }
}
