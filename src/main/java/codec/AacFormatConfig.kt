/*
 * Builds an AAC MediaFormat from audio settings and keeps the sample rate, channel count and AAC
 * profile it used, so a codec-specific config can be made from them later. createMediaFormat and
 * the two apply overrides write those fields, and createCodecConfig reads them. Because of that,
 * createCodecConfig(null) must run after one of the writers, or it builds its data from zeros.
 */
package codec

import android.media.MediaCodecInfo
import android.media.MediaFormat

import encoder.BaseEncoderConfig
import holder.DataHolder
import options.AudioSettings
import specific.AacSpecificData
import specific.CodecSpecificData

/**
 * Configuration for AAC audio format.
 * Handles MediaFormat creation and codec config generation.
 */
class AacFormatConfig(defaultBitrate: Int) : BaseEncoderConfig(defaultBitrate) {

    /**
     * Stays 0 until createMediaFormat or applySampleRate runs. createCodecConfig reads it when no
     * config string is given.
     */
    var sampleRate: Int = 0
    var channelCount: Int = 0
    var aacProfile: Int = 0

    override fun getMimeType(): String = MediaFormat.MIMETYPE_AUDIO_AAC

    override fun isPassthrough(): Boolean = false

    override fun applySampleRate(mediaFormat: MediaFormat, sampleRate: Int) {
        super.applySampleRate(mediaFormat, sampleRate)
        // Stored so that a later createCodecConfig(null) describes the rate that was actually
        // applied to the format.
        this.sampleRate = sampleRate
    }

    override fun applyChannelCount(mediaFormat: MediaFormat, channelCount: Int) {
        super.applyChannelCount(mediaFormat, channelCount)
        this.channelCount = channelCount
    }

    override fun createMediaFormat(config: AudioSettings): MediaFormat {
        val newFormat = MediaFormat()
        newFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
        newFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, config.sampleRate)
        newFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, config.channelCount)
        newFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate)
        // Any other profile name leaves the AAC profile unset.
        when (config.profile) {
            "aacLc" -> newFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC
            )
            "aacHe" -> newFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectHE
            )
            "aacEld" -> newFormat.setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectELD
            )
        }

        // Read back from the format just built, so the values match the config that was written a
        // few lines above.
        sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        // Defaults to 0 when the key was never set. For example, profile "aacMain" matches no
        // branch, so aacProfile becomes 0.
        aacProfile = newFormat.getInteger(MediaFormat.KEY_AAC_PROFILE, 0)

        return newFormat
    }

    /**
     * A null string gives AAC specific data built from the stored fields. Any other string is
     * wrapped unchanged in a DataHolder with 0 as its second argument.
     */
    override fun createCodecConfig(codecConfigStr: String?): CodecSpecificData {
        return if (codecConfigStr == null) {
            AacSpecificData(sampleRate, channelCount, aacProfile)
        } else {
            DataHolder(codecConfigStr, 0)
        }
    }
}
