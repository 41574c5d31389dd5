package com.syvonix.lib.applet.api.misc;

import android.graphics.Bitmap;
import android.util.Base64;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.appletdir.AppletTempDirProvider;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.host.Host;
import com.syvonix.lib.applet.utils.FileUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class Base64ToTempFileApi extends BaseApi {

    private final Host host;

    public Base64ToTempFileApi(Host host) {
        super(host.getActivity());
        this.host = host;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public String[] apis() {
        return new String[]{
                "base64ToTempFilePath"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        JSONObject ret;
        final String base64Data = param.optString("base64Data");
        // fileType defaults to png. The check ignores case, so JPG passes, but jpeg is rejected
        // before anything is decoded or written.
        final String fileType = param.optString("fileType", "png");
        if (!"jpg".equalsIgnoreCase(fileType) && !"png".equalsIgnoreCase(fileType)) {
            ret = new JSONObject();
            try {
                ret.put("errMsg", "base64ToTempFilePath:fail - fileType must be jpg or png");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onFail(ret);
            return;
        }
        String data = stripBase64Header(base64Data);
        final AppletTempDirProvider tempDirProvider = AppletTempDirProvider.createByAppConfig(getContext(), host.getAppConfig());
        // The name is tmp_ plus the 32-character MD5 hex of a random UUID plus the extension, so
        // each call gets its own file name.
        final String filename = "tmp_" + md5Hex(UUID.randomUUID().toString()) + "." + fileType;
        File outputFile = new File(tempDirProvider.getDirForWrite(), filename);
        byte[] bytes;
        try {
            // Malformed base64 throws IllegalArgumentException, which ends the call with onFail
            // before any file is created.
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.onFail();
            return;
        }
        try {
            outputFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(bytes);
            }

            Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(outputFile.getAbsolutePath());
            if (bitmap == null) {
                callback.onFail();
                return;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            if (w == 0 || h == 0) {
                callback.onFail();
                return;
            }

            // The crop rectangle is clamped to the bitmap. Negative offsets become 0, and width
            // and height default to what remains past the offset and are capped by it. For a
            // 100x80 image with x=30 and width=200, ow = min(70, 200) = 70. With x=150, w - ox is
            // -50, so ow is negative, cropping is skipped and the full bitmap is kept.
            int ox = Math.max(0, param.optInt("x", 0));
            int oy = Math.max(0, param.optInt("y", 0));
            int ow = Math.min(w - ox, Math.max(0, param.optInt("width", w - ox)));
            int oh = Math.min(h - oy, Math.max(0, param.optInt("height", h - oy)));
            if (ow > 0 && oh > 0) {
                try {
                    bitmap = Bitmap.createBitmap(bitmap, ox, oy, ow, oh);
                } catch (Throwable t) {
                    ret = new JSONObject();
                    ret.put("errMsg", "base64ToTempFilePath:fail - " + t.getMessage());
                    callback.onFail(ret);
                    return;
                }
            }
            if (bitmap == null) {
                callback.onFail();
                return;
            }

            w = bitmap.getWidth();
            h = bitmap.getHeight();
            if (w == 0 || h == 0) {
                callback.onFail();
                return;
            }

            int dw = Math.max(0, param.optInt("destWidth"));
            int dh = Math.max(0, param.optInt("destHeight"));
            // Scaling needs both destWidth and destHeight above zero; a missing value reads as 0
            // and leaves the size unchanged. When both are set, the bitmap is stretched to exactly
            // that size.
            if (dw > 0 && dh > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, dw, dh, true);
            }

            // The processed image overwrites the file that held the raw decoded bytes. It is
            // encoded in the requested format, whatever format the input data was in.
            FileUtils.saveBitmap(outputFile, bitmap, "jpg".equalsIgnoreCase(fileType)
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100);

            ret = new JSONObject();
            ret.put("errMsg", "base64ToTempFilePath:ok");
            ret.put("tempFilePath", String.format("%s%s", "finfile://", filename));
            callback.onSuccess(ret);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    /**
     * Returns the part after the "base64," marker, so a data URL such as
     * data:image/png;base64,<payload> yields just the payload. Input without the marker is
     * returned unchanged. If the marker appears twice, only the text between the two occurrences
     * is kept. A null argument throws inside the try and yields an empty string.
     */
    public static String stripBase64Header(String base64Data) {
        try {
            String[] split = base64Data.split("base64,");
            if (split.length > 1) {
                return split[1];
            }
            return base64Data;
        } catch (Exception ignored) {}
        return "";
    }

    private String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytesToHex(md.digest(message.getBytes(StandardCharsets.UTF_8)));
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder(2 * hash.length);
        for(int i = 0; i < hash.length; i++) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 gives ff. A single digit
            // such as a is padded to 0a, so each byte adds exactly two characters.
            String hex = Integer.toHexString(0xff & hash[i]);
            if(hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

}
