/*
 * Checks whether the device can decode HEVC at the profile and minimum level set in BuildConfig.
 * The H264 and H265 profile enums give the choices that BuildConfig can name.
 */
package cz.garrolix.android.formatsupport

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCodecList
import cz.garrolix.android.BuildConfig
import javax.inject.Inject
import javax.inject.Singleton

class H264FormatSupport {
    enum class Profile { MAIN }
}

class H265FormatSupport {
    enum class Profile(val codecProfile: Int) {
        MAIN(CodecProfileLevel.HEVCProfileMain)
    }
}

/**
 * Whether the device has a decoder for the profile and level the streams need.
 */
@Singleton
class FormatSupport @Inject constructor() {

    /**
     * For HEVC, the required profile comes from the enum's codecProfile, and the required level
     * comes straight from BuildConfig.
     */
    fun isH265Supported(): Boolean =
        hasDecoder("video/hevc", BuildConfig.H265_REQUIRED_PROFILE.codecProfile, BuildConfig.H265_REQUIRED_LEVEL)

    /**
     * Scans the regular codecs for decoders of the mime type. One decoder that lists the exact
     * profile at or above the required level is enough. Level constants grow with the level, so >=
     * accepts higher levels.
     */
    private fun hasDecoder(mime: String, profile: Int, level: Int): Boolean =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { !it.isEncoder && mime in it.supportedTypes }
            .any { info -> info.getCapabilitiesForType(mime).profileLevels.any { it.profile == profile && it.level >= level } }
}
