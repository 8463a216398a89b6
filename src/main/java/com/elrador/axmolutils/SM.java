/*
 * Builds an HMAC-SHA256 manifest of the app's files, can upload chosen files, and reports the
 * result to native code through cFHAU. cpp_fHAU works on a new thread and walks the assets, the
 * writable path, the APK source path, the native library dir and each split APK. It fills one
 * record map per root, keyed by relative path. Directories get an empty value; files get a Base64
 * digest, or an empty value when computeHash is false. Files whose path is in that root's upload
 * map are sent by HTTP PUT, each on its own thread. cpp_aDS separately returns all stored
 * preferences as JSON.
 */
package com.elrador.axmolutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.json.JSONObject;

public
class SM {

    /**
     * AssetManager.list returns a path's child names: a non-empty list is walked as a directory,
     * and an empty one is opened as a file. From the root "" the names carry no leading separator,
     * for example "fonts" and then "fonts/a.ttf".
     */
    private static
    void collectAssets( String relativePath, byte[] hmacKey, boolean collectRecords, boolean computeHash, Map<String, String> records, Map<String, String> uploadFiles)
    {
        try {
            String[] assets = AxmolActivity.getContext().getAssets().list(relativePath);
            if (assets.length > 0) {
                if (collectRecords) {
                    records.put(relativePath, "");
                }
                for (String asset : assets) {
                    if (!relativePath.isEmpty()) {
                        asset = relativePath + File.separator + asset;
                    }
                    collectAssets(asset, hmacKey, collectRecords, computeHash, records, uploadFiles);
                }
            }
            else {
                InputStream is = AxmolActivity.getContext().getAssets().open(relativePath);
                if (collectRecords) {
                    // The upload opens a second stream because the digest reads this one to its
                    // end.
                    records.put(relativePath, (computeHash ? hmacDigest(is, hmacKey) : ""));
                }
                if (uploadFiles != null && uploadFiles.containsKey(relativePath)) {
                    uploadFile(relativePath, AxmolActivity.getContext().getAssets().open(relativePath), uploadFiles.get(relativePath));
                }
                is.close();
            }
        } catch(Exception e) {Log.d("ERROR", e.getMessage());}
    }

    public static
    String cpp_aDS() {

        // Every stored preference is returned as one JSON object.
        SharedPreferences preferences = AxmolActivity.getContext().getSharedPreferences("AXPrefsFile", Context.MODE_PRIVATE);
        // JSONObject wraps the map from getAll, so each value keeps the type it was stored with.
        JSONObject jsonObject = new JSONObject(preferences.getAll());
        return jsonObject.toString();
    }

    /**
     * An empty stableRoots records every root, and a non-empty one records only the roots it
     * names. uploadFiles maps a root name to a map from relative path to URL. A root is walked if
     * it is recorded or has uploads. callbackId is passed back unchanged.
     */
    public static
    void cpp_fHAU(byte[] hmacKey, boolean collectRecords, boolean computeHash, List<String> stableRoots, Map<String, Map<String, String>> uploadFiles, String callbackId) {

        // cFHAU is called from this thread, with "{}" if anything throws that the per-file catches
        // do not catch.
        Thread integrityThread = new Thread() {
            public void run() {

                try {

                    String[] splitSourceDirs = AxmolActivity.getContext().getApplicationInfo().splitSourceDirs;
                    String sourceDir = AxmolActivity.getContext().getApplicationInfo().sourceDir;
                    String nativeLibDir = AxmolActivity.getContext().getApplicationInfo().nativeLibraryDir;

                    Map<String, Map<String, String>> manifest = new HashMap<String, Map<String, String>>();

                    // Assets manifest
                    if ((collectRecords && (stableRoots.isEmpty() || stableRoots.contains("assets")))
                        || uploadFiles.containsKey("assets")) {
                        Map<String,String> records = new HashMap<String,String>();
                        // Passes null when the root has no upload map, which makes collectAssets
                        // skip uploads.
                        collectAssets("", hmacKey, collectRecords, computeHash, records, uploadFiles.containsKey("assets") ? uploadFiles.get("assets") : null);
                        if (collectRecords) {
                            manifest.put("assets", records);
                        }
                    }

                    // Writable manifest
                    if ((collectRecords && (stableRoots.isEmpty() || stableRoots.contains("writable")))
                            || uploadFiles.containsKey("writable")) {
                        Map<String,String> records = new HashMap<String,String>();
                        String writablePath = AxmolEngine.getWritablePath();
                        collectFiles(writablePath, writablePath, hmacKey, collectRecords, computeHash, records, uploadFiles.containsKey("writable") ? uploadFiles.get("writable") : null);
                        if (collectRecords) {
                            manifest.put("writable", records);
                        }
                    }

                    // Source dir manifest
                    if ((collectRecords && (stableRoots.isEmpty() || stableRoots.contains("sourceDir")))
                            || uploadFiles.containsKey("sourceDir")) {
                        if (sourceDir != null) {
                            Map<String,String> records = new HashMap<String,String>();
                            collectFiles(sourceDir, sourceDir, hmacKey, collectRecords, computeHash, records, uploadFiles.containsKey("sourceDir") ? uploadFiles.get("sourceDir") : null);
                            if (collectRecords) {
                                manifest.put("sourceDir", records);
                            }
                        }
                    }

                    // Native lib dir manifest
                    if ((collectRecords && (stableRoots.isEmpty() || stableRoots.contains("nativeLibraryDir")))
                            || uploadFiles.containsKey("nativeLibraryDir")) {
                        if (nativeLibDir != null) {
                            Map<String,String> records = new HashMap<String,String>();
                            collectFiles(nativeLibDir, nativeLibDir, hmacKey, collectRecords, computeHash, records, uploadFiles.containsKey("nativeLibraryDir") ? uploadFiles.get("nativeLibraryDir") : null);
                            if (collectRecords) {
                                manifest.put("nativeLibraryDir", records);
                            }
                        }
                    }

                    // Split paths manifest
                    if ((collectRecords && (stableRoots.isEmpty() || stableRoots.contains("splitPaths")))
                            || uploadFiles.containsKey("splitPaths")) {
                        // Each split gets its own record map, keyed by its file name rather than
                        // by "splitPaths", but all splits share the "splitPaths" upload map.
                        if (splitSourceDirs != null) {
                            for (String splitSourceDir : splitSourceDirs) {
                                if (splitSourceDir != null) {
                                    Map<String,String> records = new HashMap<String,String>();
                                    collectFiles(splitSourceDir, splitSourceDir, hmacKey, collectRecords, computeHash, records, uploadFiles.containsKey("splitPaths") ? uploadFiles.get("splitPaths") : null);
                                    if (collectRecords) {
                                        manifest.put(new File(splitSourceDir).getName(), records);
                                    }
                                }
                            }
                        }
                    }

                    // The manifest maps each root name to its map from path to digest.
                    cFHAU(callbackId, new JSONObject(manifest).toString());
                }
                catch (Exception e) {
                    cFHAU(callbackId, "{}");
                }
            }
        };
        integrityThread.start();
    }

    public static native void cFHAU(String callbackId, String jsManifest);

    /**
     * relativePath is a full path under rootDir, and current strips the root from it. With rootDir
     * "/data/w", the path "/data/w/save/a.dat" uses the prefix "/data/w/" and gives "save/a.dat".
     * The root itself uses the prefix "/data/w" and gives "", which is how a single APK file is
     * recorded.
     */
    private static
    void collectFiles( String rootDir, String relativePath, byte[] hmacKey, boolean collectRecords, boolean computeHash, Map<String, String> records, Map<String, String> uploadFiles)
    {
        try {
            File file = new File(relativePath);
            String prefix = file.getPath().equals(rootDir) ? rootDir : rootDir + File.separator;
            String current = file.getPath().replaceFirst(prefix, "" );
            if (file.isDirectory()) {

                if (collectRecords) {
                    records.put(current, "");
                }
                File[] filesInDir = file.listFiles();
                for (File fileInDir : filesInDir) {
                    collectFiles(rootDir, fileInDir.getPath(), hmacKey, collectRecords, computeHash, records, uploadFiles);
                }
            } else {
                FileInputStream inputStream = new FileInputStream(file);
                if (collectRecords) {
                    records.put(current, (computeHash ? hmacDigest(inputStream, hmacKey): ""));
                }
                if (uploadFiles != null && uploadFiles.containsKey(current)) {
                    // The upload gets a fresh stream because the digest consumed this one;
                    // uploadFile closes the fresh stream itself.
                    uploadFile(current, new FileInputStream(file), uploadFiles.get(current));
                }
                inputStream.close();
            }
        } catch(Exception e) {Log.d("ERROR", e.getMessage());}
    }

    /**
     * Feeds the stream into HMAC-SHA256 under the key in blocks of 4096 bytes, then returns the
     * 32-byte result as 44 Base64 characters with no line breaks. On any exception it returns "",
     * the same value a directory gets. The caller closes the stream.
     */
    private static
    String hmacDigest(InputStream in, byte[] key) {
        String digest = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256" );
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            final int BUFFER_SIZE = 4096;
            byte[] buffer = new byte[BUFFER_SIZE];
            int numberOfBytesRead;

            while ((numberOfBytesRead = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                mac.update(buffer, 0, numberOfBytesRead);
            }

            byte[] bytes = mac.doFinal();
            digest = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {}
        return digest;
    }

    /**
     * Returns at once; a new thread PUTs the stream as octet-stream and logs the status and body,
     * and the finally block closes the stream whether or not the request succeeds.
     */
    private static
    void uploadFile(String fileName, InputStream in, String url) {

        Thread uploadThread = new Thread() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("PUT");

                    connection.setDoOutput(true);

                    connection.setRequestProperty("Content-Type", "application/octet-stream");

                    DataOutputStream request = new DataOutputStream(connection.getOutputStream());

                    byte[] buffer = new byte[ 4096 ];
                    int bytesRead = -1;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        request.write(buffer, 0, bytesRead);
                    }

                    request.flush();
                    request.close();

                    int responseCode = connection.getResponseCode();
                    // HttpURLConnection throws from getInputStream for status 400 and above, so in
                    // that case the IOException branch logs the error instead.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    StringBuffer response = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    Log.d("SM", "Upload file: " + fileName + " , code: " + responseCode + ", body: " + response.toString());

                } catch (IOException e) {
                    Log.d("SM", "Upload error + " + e.toString());
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {}
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        uploadThread.start();
    }
}
