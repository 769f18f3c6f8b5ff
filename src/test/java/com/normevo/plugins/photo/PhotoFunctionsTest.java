/*
 * Checks Photo.Pick from the user's side: which picker it starts for each source, and the event it
 * logs once the picker answers. The pick helper calls the function, answers the started picker
 * with a FileProvider content URI (or cancels), and returns the event's JSON payload. Images come
 * back as base64 JPEG, scaled down and turned as their EXIF orientation says. Other files come
 * back unchanged, and unreadable or oversized files give a failure message. setUp empties
 * FileProvider's static cache, because each test's activity has a different cache directory.
 */
package com.normevo.plugins.photo;

import static com.normevo.plugins.HostEvents.answer;
import static com.normevo.plugins.HostEvents.count;
import static com.normevo.plugins.HostEvents.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoFunctionsTest {
    /**
     * Kept as a controller so one test can recreate the activity while the camera is open.
     */
    ActivityController<FragmentActivity> host;
    FragmentActivity activity;
    /**
     * The last picker intent pick() answered, kept so a test can check its MIME type afterwards.
     */
    Intent picker;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        // FileProvider keeps the roots it read for the process, and each test gets a new cache directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private File cached(String name) {
        return new File(activity.getCacheDir(), name);
    }

    /**
     * Builds content URIs under the app's FileProvider authority; the file must sit in the cache
     * directory for getUriForFile to accept it.
     */
    private Uri uri(File file) {
        return FileProvider.getUriForFile(activity, "com.velrafen.normevo.fileprovider", file);
    }

    private File image(String name, String format, int width, int height) throws Exception {
        File file = cached(name);
        // The image is blank; only its width, height and format matter to the assertions.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    // Calls Photo.Pick, checks the picker it opens, answers it as the user would (a null uri: cancel)
    // and returns the event's payload.
    private JSONObject pick(Map<String, Object> parameters, String action, Uri chosen) throws Exception {
        assertEquals(true, answer(new PhotoFunctions.Pick(activity).execute(parameters), "started"));
        shadowOf(Looper.getMainLooper()).idle();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The source picks the action: no source gives ACTION_PICK_IMAGES, "camera" gives
        // ACTION_IMAGE_CAPTURE, and "file" gives ACTION_GET_CONTENT.
        assertEquals(action, picker.getAction());
        int before = count();
        // A null choice is a cancel: RESULT_CANCELED with no data intent, as a dismissed picker
        // returns.
        shadowOf(activity).receiveResult(picker, chosen == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                chosen == null ? null : new Intent().setData(chosen));
        String event = next(before);
        // With no "event" parameter the event is logged under the default name, so the payload
        // starts after that name and one space.
        String name = parameters.containsKey("event") ? (String) parameters.get("event") : "Normevo\\Photo\\Picked";
        assertTrue(event, event.startsWith(name + " "));
        return new JSONObject(event.substring(name.length() + 1));
    }

    private static BufferedImage decoded(JSONObject payload) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.decode(payload.getString("data"), Base64.NO_WRAP)));
    }

    @Test
    public void galleryPhotoIsScaledTo1600PixelsAndReturnedAsJpeg() throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", "p1");
        // 3200x2400 comes back at 1600x1200: the width is halved and the 4:3 ratio kept. The
        // name's png extension becomes jpg, because the output is JPEG.
        JSONObject payload = pick(parameters, MediaStore.ACTION_PICK_IMAGES, uri(image("scan.png", "png", 3200, 2400)));
        assertEquals("p1", payload.getString("id"));
        assertTrue(payload.getBoolean("success"));
        assertEquals("scan.jpg", payload.getString("name"));
        assertEquals("image/jpeg", payload.getString("mime"));
        BufferedImage photo = decoded(payload);
        assertEquals(1600, photo.getWidth());
        assertEquals(1200, photo.getHeight());
    }

    @Test
    public void cameraShotIsTurnedAsItsExifSays() throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("source", "camera");
        parameters.put("event", "App\\Shot");
        // The camera writes its frame to the file the picker handed it.
        File frame = image("picked-camera.jpg", "jpg", 400, 200);
        ExifInterface exif = new ExifInterface(frame.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The 400x200 frame is tagged ROTATE_90, so the returned image is 200 wide and 400 high.
        // The name already ends in jpg and is kept.
        JSONObject payload = pick(parameters, MediaStore.ACTION_IMAGE_CAPTURE, uri(frame));
        assertTrue(payload.getBoolean("success"));
        assertEquals("picked-camera.jpg", payload.getString("name"));
        BufferedImage photo = decoded(payload);
        assertEquals(200, photo.getWidth());
        assertEquals(400, photo.getHeight());
    }

    @Test
    public void cameraShotArrivesWhenTheHostWasRecreatedMeanwhile() throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("source", "camera");
        new PhotoFunctions.Pick(activity).execute(parameters);
        shadowOf(Looper.getMainLooper()).idle();
        // The request code is kept so the result can be dispatched to the recreated activity,
        // which has a different ActivityResultRegistry instance.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        host.recreate();
        // The recreated activity does not start the camera a second time.
        assertNull(shadowOf(host.get()).getNextStartedActivityForResult());
        // The frame is written only after the recreate, so the event can only come from reading
        // the file at result time. The data intent is null, as a camera result can be.
        image("picked-camera.jpg", "jpg", 400, 200);
        int before = count();
        host.get().getActivityResultRegistry().dispatchResult(requestCode, Activity.RESULT_OK, null);
        JSONObject payload = new JSONObject(next(before).substring("Normevo\\Photo\\Picked ".length()));
        assertTrue(payload.getBoolean("success"));
        assertEquals(400, decoded(payload).getWidth());
    }

    @Test
    public void otherFileIsPassedThroughUnchanged() throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("source", "file");
        parameters.put("mime", "text/plain");
        File notes = cached("notes.txt");
        Files.write(notes.toPath(), "Term dates".getBytes("UTF-8"));
        JSONObject payload = pick(parameters, Intent.ACTION_GET_CONTENT, uri(notes));
        // The "mime" parameter becomes the picker intent's type and is reported back; the bytes
        // arrive without any change.
        assertEquals("text/plain", picker.getType());
        assertEquals("notes.txt", payload.getString("name"));
        assertEquals("text/plain", payload.getString("mime"));
        assertArrayEquals("Term dates".getBytes("UTF-8"), Base64.decode(payload.getString("data"), Base64.NO_WRAP));
    }

    @Test
    public void cancelUnreadableAndTooLargeFilesReportFailure() throws Exception {
        // An empty parameter map opens the image picker. A cancel gives success false with neither
        // a message nor data.
        JSONObject payload = pick(new HashMap<>(), MediaStore.ACTION_PICK_IMAGES, null);
        assertEquals(false, payload.getBoolean("success"));
        assertTrue(payload.isNull("message"));
        assertTrue(payload.isNull("data"));

        // The URI is valid but no file exists behind it, so the read fails.
        payload = pick(new HashMap<>(), MediaStore.ACTION_PICK_IMAGES, uri(cached("missing.jpg")));
        assertEquals(false, payload.getBoolean("success"));
        assertEquals("Could not read that file. Try another one.", payload.getString("message"));

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("source", "file");
        File big = cached("archive.zip");
        // One byte over 10 MiB, just past the limit named in the message.
        Files.write(big.toPath(), new byte[10 * 1024 * 1024 + 1]);
        payload = pick(parameters, Intent.ACTION_GET_CONTENT, uri(big));
        assertEquals(false, payload.getBoolean("success"));
        assertEquals("That file is too large (10 MB at most).", payload.getString("message"));
    }
}
