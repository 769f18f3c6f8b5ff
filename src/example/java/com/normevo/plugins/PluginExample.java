/*
 * Registers three plug-in functions in a map by bridge name, calls them in a fixed order and
 * prints each immediate answer and each later event. Every asynchronous step follows the same
 * order: call the function (which also runs the main looper), read the host's event count, give
 * the user's answer, then wait for the first event logged after that count. printEvent shortens
 * image data to its byte count and pixel size so the printed output stays readable.
 */
package com.normevo.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.nativephp.mobile.bridge.BridgeFunction;
import com.normevo.plugins.biometrics.BiometricFunctions;
import com.normevo.plugins.photo.PhotoFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

// The plug-in example: does the NativePHP host's part (an activity, the functions by their bridge names),
// answers the biometric sheet and the photo picker as a user would, and prints each answer and event.
// Not part of the test run.
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    FragmentActivity activity;
    /**
     * call() looks names up here, so a name that was never registered makes get return null and
     * the execute call throw a NullPointerException.
     */
    Map<String, BridgeFunction> bridge = new HashMap<>();

    private void call(String name, Map<String, Object> parameters) {
        System.out.println(name + " " + parameters + " -> " + bridge.get(name).execute(parameters));
        // Idles the main looper so work the function queued, such as showing the prompt or
        // starting the picker, has run before the next step answers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printEvent(int before) throws Exception {
        String event = HostEvents.next(before);
        // The event name and its JSON payload are split at the first space, so an event name must
        // itself contain no space.
        int split = event.indexOf(' ');
        JSONObject payload = new JSONObject(event.substring(split + 1));
        if (!payload.isNull("data")) {
            byte[] data = Base64.decode(payload.getString("data"), Base64.NO_WRAP);
            BitmapFactory.Options size = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeByteArray only reads the header into outWidth and
            // outHeight and allocates no pixels; the base64 text is then replaced by its length
            // and size.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, size);
            payload.put("data", data.length + " bytes, " + size.outWidth + "x" + size.outHeight);
        }
        System.out.println("event " + event.substring(0, split) + " " + payload);
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        bridge.put("Biometrics.Available", new BiometricFunctions.Available(activity));
        bridge.put("Biometrics.Prompt", new BiometricFunctions.Prompt(activity));
        bridge.put("Photo.Pick", new PhotoFunctions.Pick(activity));

        call("Biometrics.Available", new HashMap<String, Object>());

        Map<String, Object> prompt = new HashMap<>();
        prompt.put("id", "login-1");
        call("Biometrics.Prompt", prompt);
        // Counted before the prompt is answered, so printEvent waits for the event that this
        // answer causes and not for one logged earlier.
        int before = HostEvents.count();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        printEvent(before);

        Map<String, Object> pick = new HashMap<>();
        pick.put("id", "photo-1");
        pick.put("source", "gallery");
        call("Photo.Pick", pick);
        File photo = new File(activity.getCacheDir(), "class-photo.png");
        // The file only has to exist by the time the result arrives, so it can be written after
        // Photo.Pick has already started the picker. PhotoFunctionsTest expects a 3200x2400
        // gallery image back at 1600x1200, so the size printed here is that of the scaled image.
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "png", photo);
        System.out.println("picking " + photo.getName() + ", 4000x3000");
        before = HostEvents.count();
        // The intent Photo.Pick started for a result; answering it with RESULT_OK and a
        // FileProvider content URI is the user's choice of this file.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "com.velrafen.normevo.fileprovider", photo)));
        printEvent(before);
    }
}
