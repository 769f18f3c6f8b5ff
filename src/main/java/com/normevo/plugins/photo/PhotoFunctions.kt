package com.normevo.plugins.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.nativephp.mobile.bridge.BridgeFunction
import com.nativephp.mobile.bridge.BridgeResponse
import com.nativephp.mobile.utils.NativeActionCoordinator
import java.io.ByteArrayOutputStream
import org.json.JSONObject

/**
 * Pick or take a picture and return it to the page as base64.
 */
object PhotoFunctions {

    private const val TAG = "PhotoFunctions"

    // Longest edge of a returned photograph, in pixels.
    private const val MAX_SIZE = 1600
    /**
     * This cap applies to the bytes actually returned. For photographs that is the re-encoded
     * JPEG, not the source file.
     */
    private const val MAX_BYTES = 10 * 1024 * 1024

    /**
     * Photo.Pick
     *
     * Parameters:
     * - id: String
     * - event: String
     * - source: String   "gallery" | "camera" | "file"
     * - mime: String     honoured only for "file"
     */
    class Pick(private val activity: FragmentActivity) : BridgeFunction {
        override fun execute(parameters: Map<String, Any>): Map<String, Any> {
            val id = parameters["id"] as? String ?: ""
            val event = parameters["event"] as? String ?: "Normevo\\Photo\\Picked"
            val source = parameters["source"] as? String ?: "gallery"
            val mime = (parameters["mime"] as? String)?.ifBlank { null } ?: "*/*"

            Handler(Looper.getMainLooper()).post {
                try {
                    // A fragment bridges the activity-result API, whose launchers must be
                    // registered before the host is started.
                    val picker = PickerFragment().apply {
                        this.source = source
                        this.mime = mime
                        onDone = { uri -> handle(uri, event, id) }
                    }
                    // commitNow runs the fragment's onCreate and onStart before returning, so its
                    // launchers are registered and the picker is launched within this try. The
                    // state-loss variant avoids throwing once the activity has saved its state.
                    activity.supportFragmentManager.beginTransaction()
                        .add(picker, "photo-picker")
                        .commitNowAllowingStateLoss()
                } catch (e: Exception) {
                    Log.e(TAG, "Could not open the picker", e)
                    send(event, id, null, "Could not open the camera or files.")
                }
            }
            return BridgeResponse.success(mapOf("started" to true))
        }

        private class Picked(val bytes: ByteArray, val name: String, val mime: String)

        // Photographs are decoded, scaled down and re-encoded as JPEG; anything else is passed
        // through untouched.
        private fun read(uri: Uri): Picked {
            val resolver = activity.contentResolver
            /**
             * An unknown type is treated as JPEG, so it goes through decoding and fails there with
             * "Not an image" if it is not one.
             */
            val mime = resolver.getType(uri) ?: "image/jpeg"
            val name = resolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getString(0) else null } ?: "photo.jpg"

            val isPhoto = mime == "image/jpeg" || mime == "image/png" || mime == "image/heic" || mime == "image/webp"
            if (!isPhoto) {
                // Reading stops once past MAX_BYTES, so a larger file is never held whole.
                val bytes = resolver.openInputStream(uri)?.use { input ->
                    val out = ByteArrayOutputStream()
                    val buffer = ByteArray(64 * 1024)
                    var count = 0
                    while (out.size() <= MAX_BYTES && input.read(buffer).also { count = it } >= 0) out.write(buffer, 0, count)
                    out.toByteArray()
                } ?: throw IllegalStateException("Unreadable")
                return Picked(bytes, name, mime)
            }

            // Read the bounds first, then decode with a power-of-two sample size.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }

            var scale = 1
            /**
             * The sample size stays a power of two and keeps both edges at or above MAX_SIZE. For
             * 6400x4800, scale becomes 2 (6400/4 = 1600 but 4800/4 = 1200), giving 3200x2400. For
             * 4000x3000 it stays 1, since 3000/2 = 1500.
             */
            while (bounds.outWidth / (scale * 2) >= MAX_SIZE && bounds.outHeight / (scale * 2) >= MAX_SIZE) scale *= 2

            val decoded = resolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = scale })
            } ?: throw IllegalStateException("Not an image")

            // Camera frames carry their rotation in EXIF rather than in the pixels.
            val orientation = resolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
            val rotation = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }

            /**
             * This finishes the resize the sample size started. 3200x2400 gives factor 0.5 and
             * ends at 1600x1200, while images already within MAX_SIZE keep factor 1.
             */
            val factor = minOf(1f, MAX_SIZE.toFloat() / maxOf(decoded.width, decoded.height))
            val bitmap = if (rotation != 0f || factor < 1f) {
                val matrix = Matrix().apply { postScale(factor, factor); postRotate(rotation) }
                Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            } else decoded

            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            /**
             * The result is always JPEG, so the extension is swapped: "scan.png" becomes
             * "scan.jpg", and "photo" becomes "photo.jpg".
             */
            return Picked(out.toByteArray(), name.substringBeforeLast('.') + ".jpg", "image/jpeg")
        }

        private fun handle(uri: Uri?, event: String, id: String) {
            // A cancel reports success false with a null message, which is how the page tells it
            // apart from a failure.
            if (uri == null) return send(event, id, null, null) // Deliberate cancel is not an error.

            // Off the main thread: decoding a full-resolution camera frame is not free.
            Thread {
                val picked = try { read(uri) } catch (e: Exception) {
                    Log.e(TAG, "Could not read the file", e)
                    null
                }
                // Results are dispatched back on the main thread.
                Handler(Looper.getMainLooper()).post {
                    when {
                        picked == null -> send(event, id, null, "Could not read that file. Try another one.")
                        // For non-photos, a file over the cap was read only to just past it.
                        picked.bytes.size > MAX_BYTES -> send(event, id, null, "That file is too large (10 MB at most).")
                        else -> send(event, id, picked, null)
                    }
                }
            }.start()
        }

        private fun send(event: String, id: String, picked: Picked?, message: String?) {
            val data = JSONObject()
                .put("id", id)
                .put("success", picked != null)
                .put("data", picked?.let { Base64.encodeToString(it.bytes, Base64.NO_WRAP) } ?: JSONObject.NULL)
                .put("name", picked?.name ?: JSONObject.NULL)
                .put("mime", picked?.mime ?: JSONObject.NULL)
                .put("message", message ?: JSONObject.NULL)
                .toString()

            NativeActionCoordinator.dispatchEvent(activity, event, data)
        }
    }
}
