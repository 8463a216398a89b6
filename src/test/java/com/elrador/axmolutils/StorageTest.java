/*
 * Checks SM's storage entry points: the preference dump as JSON, and the manifest delivered
 * through the cFHAU callback. The manifest maps each root to paths. Directories map to "", and
 * files map to their HMAC-SHA256 under KEY, or to "" without hashing. A local HttpServer receives
 * the file that uploadFiles asks for.
 */
package com.elrador.axmolutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.axmol.lib.AxmolEngine;
import org.json.JSONObject;
import org.junit.Test;

public class StorageTest extends WithActivity {
    private static final byte[] KEY = "secret".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SAVE = "level=3".getBytes(StandardCharsets.UTF_8);

    /**
     * Asks for the manifest and waits for its answer through cFHAU.
     */
    private static String manifest(boolean computeHash, List<String> stableRoots, Map<String, Map<String, String>> uploadFiles) throws Exception {
        // The answer arrives asynchronously, so this polls up to 100 times 50 ms, about 5 s. If
        // nothing arrived, get(0) throws.
        SM.cpp_fHAU(KEY, true, computeHash, stableRoots, uploadFiles, "cb");
        for (int i = 0; i < 100 && received("cFHAU").isEmpty(); i++) {
            Thread.sleep(50);
        }
        String call = received("cFHAU").get(0);
        // Clearing lets a second call in the same test find its own answer rather than this one.
        NativeSide.calls.clear();
        // Strips the "cFHAU(cb, " prefix and the final ")", leaving the manifest JSON.
        return call.substring("cFHAU(cb, ".length(), call.length() - 1);
    }

    @Test
    public void preferencesDumpAsJson() throws Exception {
        activity.getSharedPreferences("AXPrefsFile", 0).edit().putString("player", "Ada").putInt("level", 3).commit();
        JSONObject dump = new JSONObject(SM.cpp_aDS());
        assertEquals("Ada", dump.getString("player"));
        assertEquals(3, dump.getInt("level"));
        // Exactly the two stored entries, so nothing else is mixed into the dump.
        assertEquals(2, dump.length());
    }

    @Test
    public void manifestHashesTheWritableFilesAndUploadsTheAskedOne() throws Exception {
        File saves = new File(AxmolEngine.getWritablePath(), "saves");
        saves.mkdirs();
        Files.write(new File(saves, "slot.dat").toPath(), SAVE);
        CompletableFuture<byte[]> uploaded = new CompletableFuture<>();
        // Port 0 lets the system choose a free port, read back when building the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is kept only for a PUT; any other method completes with null and fails the
            // array check.
            uploaded.complete(exchange.getRequestMethod().equals("PUT") ? exchange.getRequestBody().readAllBytes() : null);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slot";
            JSONObject manifest = new JSONObject(manifest(true, List.of("writable"), Map.of("writable", Map.of("saves/slot.dat", url))));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            // The expected value is a Base64 encoding, without line breaks, of the HMAC-SHA256
            // over the file bytes with KEY.
            String hmac = Base64.encodeToString(mac.doFinal(SAVE), Base64.NO_WRAP);
            JSONObject writable = manifest.getJSONObject("writable");
            // Only the writable root appears, holding "" for itself, "" for the saves directory,
            // and the file's HMAC.
            assertEquals(List.of(1, 3, "", "", hmac), List.of(manifest.length(), writable.length(),
                    writable.getString(""), writable.getString("saves"), writable.getString("saves/slot.dat")));
            assertArrayEquals(SAVE, uploaded.get(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rootsHashesAndFailure() throws Exception {
        Files.write(new File(AxmolEngine.getWritablePath(), "slot.dat").toPath(), SAVE);
        JSONObject all = new JSONObject(manifest(false, List.of(), Map.of()));
        // With no stable roots given, the assets root is still listed.
        assertTrue(all.has("assets"));
        // Hashing is off, so the file maps to "".
        assertEquals("", all.getJSONObject("writable").getString("slot.dat"));
        // A null upload map yields the empty manifest "{}".
        assertEquals("{}", manifest(true, List.of(), null));
    }
}
