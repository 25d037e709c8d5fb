/*
 * Registers one H.264 encoder with Robolectric's ShadowMediaCodecList and checks that
 * UnityMediaInfoHelper.getH264MediaInfo turns its capabilities into a JSON string of alignment and
 * width and height ranges. With no encoder registered, the helper returns an empty string instead
 * of JSON.
 */
package com.selranor.sdk.encode;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class UnityMediaInfoHelperTest
{
    /**
     * Registers an H.264 encoder as a phone offers it (also used by the Unity host example).
     */
    public static void registerPhoneEncoder()
    {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // Robolectric parses "32x32-1920x1088" as width 32 to 1920 and height 32 to 1088, which
        // are the four range values the test expects.
        format.setString("size-range", "32x32-1920x1088");
        // Gives the 16 used for both widthAlignment and heightAlignment in the expected JSON.
        format.setString("alignment", "16x16");
        // A single High profile at level 4.1 is enough to make the shadow build valid AVC encoder
        // capabilities.
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel41;
        // The encoder flag is set on both the codec info and its capabilities, so the codec is
        // listed as an encoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.phone.avc.encoder")
                .setIsEncoder(true).setCapabilities(CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    @Test
    public void registeredEncoderGivesItsSizeRangesAndAlignment() throws Exception
    {
        registerPhoneEncoder();
        // The result is compared as one whole string, so the helper's key order and integer
        // formatting must match exactly.
        assertEquals("{\"widthAlignment\":16,\"heightAlignment\":16,\"widthRangeLower\":32,"
                + "\"widthRangeUpper\":1920,\"heightRangeLower\":32,\"heightRangeUpper\":1088}",
                UnityMediaInfoHelper.getH264MediaInfo());
    }

    @Test
    public void noEncoderGivesEmpty()
    {
        // Passes only if no encoder from another test is still registered in the codec list.
        assertEquals("", UnityMediaInfoHelper.getH264MediaInfo());
    }
}
