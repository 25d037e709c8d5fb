/*
 * Creates an H.264 encoder, reads its supported width and height ranges and alignments, and
 * returns them as a JSON string. The keys are widthAlignment, heightAlignment, widthRangeLower,
 * widthRangeUpper, heightRangeLower and heightRangeUpper. The codec is released before the string
 * is returned.
 */
package com.selranor.sdk.encode;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Range;

import org.json.JSONObject;

public class UnityMediaInfoHelper {

    private static final String TAG = "UnityMediaInfoHelper";

    @SuppressLint("NewApi")
    public static String getH264MediaInfo() {
        try {
            // Takes whichever AVC encoder the platform picks for this MIME type; on a device
            // without one this throws and ends in the catch.
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            MediaCodecInfo info = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            Range<Integer> videoWidthRange = capabilities.getVideoCapabilities().getSupportedWidths();
            Range<Integer> videoHeightRange = capabilities.getVideoCapabilities().getSupportedHeights();
            int widthAlignment = capabilities.getVideoCapabilities().getWidthAlignment();
            int heightAlignment = capabilities.getVideoCapabilities().getHeightAlignment();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widthAlignment", widthAlignment);
            jsonObject.put("heightAlignment", heightAlignment);
            jsonObject.put("widthRangeLower", videoWidthRange.getLower());
            jsonObject.put("widthRangeUpper", videoWidthRange.getUpper());
            jsonObject.put("heightRangeLower", videoHeightRange.getLower());
            jsonObject.put("heightRangeUpper", videoHeightRange.getUpper());
            codec.release();
            return jsonObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An empty string marks failure, so callers should check for it before parsing the result
        // as JSON.
        return "";
    }

}
