/*
 * Answers two bridge calls about biometric unlock: one reports whether the device can authenticate
 * with weak biometrics, the other shows the system biometric sheet and reports its outcome later
 * as an event. Prompt returns at once and posts the sheet to the main thread. The outcome then
 * flows from the authentication callback through finish, which dispatches the caller's id and a
 * success flag to the named event. Both calls use the same authenticator set, so a true
 * availability answer matches what the prompt will accept.
 */
package com.normevo.plugins.biometrics

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.nativephp.mobile.bridge.BridgeFunction
import com.nativephp.mobile.bridge.BridgeResponse
import com.nativephp.mobile.utils.NativeActionCoordinator
import org.json.JSONObject

/**
 * Fingerprint / face unlock through the native biometric sheet.
 */
object BiometricFunctions {

    // Any biometric the device offers, weak ones included.
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    /**
     * Biometrics.Available
     *
     * @return BridgeResponse {available: boolean}
     */
    class Available(private val activity: FragmentActivity) : BridgeFunction {
        override fun execute(parameters: Map<String, Any>): Map<String, Any> {
            val can = BiometricManager.from(activity).canAuthenticate(AUTHENTICATORS)
            // Any other result, such as missing hardware or nothing enrolled, reports false.
            return BridgeResponse.success(mapOf("available" to (can == BiometricManager.BIOMETRIC_SUCCESS)))
        }
    }

    /**
     * Biometrics.Prompt
     *
     * Parameters:
     * - id: String
     * - event: String
     * - title, subtitle: String
     */
    class Prompt(private val activity: FragmentActivity) : BridgeFunction {
        override fun execute(parameters: Map<String, Any>): Map<String, Any> {
            // An absent or non-string id falls back to the default and is echoed unchanged, so
            // callers need distinct ids to tell overlapping prompts apart.
            val id = parameters["id"] as? String ?: ""
            val event = parameters["event"] as? String ?: "Native\\Mobile\\Events\\Biometric\\Completed"
            val title = parameters["title"] as? String ?: "Sign in"
            val subtitle = parameters["subtitle"] as? String ?: "Use your fingerprint to continue"

            // The prompt is built and shown on the main thread. Because execute returns before
            // that happens, the outcome only ever arrives through the event, never in this return
            // map.
            Handler(Looper.getMainLooper()).post {
                try {
                    show(title, subtitle) { success -> finish(event, id, success) }
                } catch (e: Exception) {
                    Log.e("BiometricFunctions", "Could not show biometric prompt", e)
                    // A failure to show still sends a false event, so the page is never left
                    // waiting without an answer.
                    finish(event, id, false)
                }
            }
            return BridgeResponse.success(mapOf("started" to true))
        }

        private fun show(title: String, subtitle: String, done: (Boolean) -> Unit) {
            val executor = ContextCompat.getMainExecutor(activity)

            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    done(true)
                }

                // Cancel, lockout or no enrolment all land here as a plain "no".
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    done(false)
                }

                // A wrong fingerprint is retried by the sheet itself; no event is owed yet.
                override fun onAuthenticationFailed() {}
            }

            // Pressing the negative button ends in onAuthenticationError, so it also reports
            // false.
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText("Use password")
                .setAllowedAuthenticators(AUTHENTICATORS)
                .build()

            BiometricPrompt(activity, executor, callback).authenticate(info)
        }

        private fun finish(event: String, id: String, success: Boolean) {
            // For example, {"success":true,"id":"a1"} for a match on id "a1".
            val data = JSONObject()
                .put("success", success)
                .put("id", id)
                .toString()
            NativeActionCoordinator.dispatchEvent(activity, event, data)
        }
    }
}
