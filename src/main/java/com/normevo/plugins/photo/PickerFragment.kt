package com.normevo.plugins.photo

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import java.util.UUID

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
    private var key = UUID.randomUUID().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A host recreated while the picker or camera is open brings this fragment back to wait for it.
        if (savedInstanceState != null) {
            key = savedInstanceState.getString("key", key)
            cameraUri = savedInstanceState.getParcelable("cameraUri")
            launched = savedInstanceState.getBoolean("launched")
            onDone = waiting.remove(key)
        }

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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("key", key)
        outState.putParcelable("cameraUri", cameraUri)
        outState.putBoolean("launched", launched)
        // A callback can't be saved in the bundle, so it waits here for the recreated fragment.
        onDone?.let { waiting[key] = it }
    }

    private fun finish(uri: Uri?) {
        // onDone is cleared before it is invoked, so at most one result is ever delivered.
        val callback = onDone
        onDone = null
        waiting.remove(key)
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        callback?.invoke(uri)
    }

    companion object {
        private val waiting = HashMap<String, (Uri?) -> Unit>()
    }
}
