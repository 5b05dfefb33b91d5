/*
 * Plays PCM audio on its own thread, through either an Android AudioTrack or a Player1 sink. The
 * init block turns the input format into a channel mask, encoding and playback rate, switches to a
 * Resampler when the device rejects the rate or a preference asks for it, and then builds the sink
 * in initAudioTrack. Callers push buffers with write, which queues them for run and can also copy
 * them to a ResampleBuffer that feeds an attached WPAudioRecord. run drains the queue, can dump
 * raw PCM, and plays each chunk directly or through the resampler's callback. startPlayback must
 * follow construction, and stopPlayback tears everything down and turns any dump into a WAV file.
 */
package com.calbelio.app.decoder

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.Environment
import com.calbelio.app.decoder.p.Player1
import com.calbelio.b.BaseApplication
import com.calbelio.b.constants.Constants.CARPLAY_VOLUME
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import audio.DumpStorage
import audio.ResampleBuffer
import audio.Resampler
import audio.WavWriter
import util.DongleUtils
import util.Logger

/**
 * Extends Thread so that run is the consumer loop; the whole setup happens in the init block,
 * which runs after every property initializer above it.
 */
class WPAudioTrack(
    channels: Int,
    sampleRate: Int,
    channelConfig: Int,
    audioFormat: Int,
    bufferSize: Int,
    resampleMode: Int,
    resampleEnabled: Boolean,
    carplayAudioType: CARPLAY_VOLUME
) : Thread() {
    private var audioTrack: AudioTrack? = null
    private var altPlayer: Player1? = null
    private val volumeType: CARPLAY_VOLUME
    private var record: WPAudioRecord? = null
    private var streamType = AudioManager.STREAM_MUSIC
    /**
     * Last duck factor applied by applyDuck; it starts at 1.0, which means full volume.
     */
    private var duckVolume = 1.0f
    private var audioManager: AudioManager? = null
    private var running = false
    private var useAltPlayer = false
    /**
     * Handle returned by Player1.init and passed to every Player1 call; only a value above zero
     * counts as success.
     */
    private var altPlayerHandle = 0L
    /**
     * Rate the sink runs at; it equals sampleRate unless resolveBufferSize picks another rate for
     * the resampler.
     */
    private var playbackRate = 0
    private var channelMask = 0
    private var encoding = 0
    /**
     * When true, writeToTrack drops data, which is how muting works on the AudioTrack path.
     */
    private var muted = false
    private val sampleRate: Int
    private val channelConfig: Int
    private val audioFormat: Int
    /**
     * Result of resolveBufferSize; -1 (AudioTrack.ERROR) means no usable rate was found.
     */
    private var minBufferSize = 0

    /**
     * Holds the caller's array itself, not a copy, together with its valid byte count, so later
     * changes to that array by the caller reach the queued data.
     */
    private class AudioChunk(val data: ByteArray, val length: Int)

    /**
     * Capacity 32; write uses offer, so once 32 chunks are pending new chunks are dropped instead
     * of blocking the caller.
     */
    private val chunkQueue = LinkedBlockingQueue<AudioChunk>(32)
    private var resampler: Resampler? = null
    private var resampleBuffer: ResampleBuffer? = null

    /**
     * Set once resolveBufferSize chooses resampling; from then on run feeds chunks to the
     * resampler instead of the sink.
     */
    private var usesResampler = false
    private var resampleEnabled = false
    /**
     * Used only for the A_ or M_ marker in the dump file name.
     */
    private var stereoInput = false

    private var dumpStream: FileOutputStream? = null
    private var dumpFileName: String? = null
    private var saveToFile = false

    /**
     * Picks a stream type from preferences keyed by volume type, using the _H keys when use27
     * holds. It then tries Player1 and returns early on success; otherwise it falls back to an
     * AudioTrack built with either the attribute builder or the legacy constructor.
     */
    private fun initAudioTrack() {
        if (audioManager == null) {
            audioManager = BaseApplication.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        val application = BaseApplication.instance
        val use27 =
            application.getBoolean("highAudioApi", false) && !DongleUtils.supportsHighAudio()
        if (volumeType == CARPLAY_VOLUME.ALT) {
            streamType =
                application.getInt(if (use27) "altStreamType_H" else "altStreamType", streamType)
        } else if (volumeType == CARPLAY_VOLUME.PHONE) {
            // Switches the device to communication mode for phone audio; stopPlayback sets it back
            // to MODE_NORMAL.
            audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
            streamType =
                application.getInt(if (use27) "phoneStreamType_H" else "phoneStreamType", 0)
        } else {
            streamType =
                application.getInt(if (use27) "audioStreamType_H" else "audioStreamType", streamType)
        }

        useAltPlayer = application.getBoolean("audioPlayer1", useAltPlayer)
        val alsaDevice = application.getInt("audioDevice", 0)
        if (useAltPlayer) {
            altPlayer = Player1()
            Logger.info("before init")
            altPlayerHandle = altPlayer?.init(alsaDevice, playbackRate, channelConfig, audioFormat) ?: 0L
            Logger.info("after init")
            // On success the AudioTrack is never created, and every later call goes to Player1
            // through the handle.
            if (altPlayerHandle > 0L) {
                running = true
                return
            } else {
                application.setChannel("Failed to play audio by AltPlayer,$playbackRate,$channelConfig,$audioFormat")
                useAltPlayer = false
            }
        }

        var localAudioTrack: AudioTrack?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && use27) {
            Logger.info("use high level audio api")
            // Usage starts as the configured stream type number and becomes USAGE_MEDIA only when
            // the matching *UseMedia preference is set.
            var usage = streamType
            var contentType = AudioAttributes.CONTENT_TYPE_SPEECH
            if (volumeType == CARPLAY_VOLUME.ALT) {
                usage = if (application.getBoolean(
                        "naviUseMedia",
                        false
                    )
                ) AudioAttributes.USAGE_MEDIA else streamType
                contentType = if (application.getBoolean("naviUseMedia", false)) {
                    AudioAttributes.CONTENT_TYPE_MUSIC
                } else if (Build.MODEL == "MSM8996 for arm64") {
                    20
                } else {
                    AudioAttributes.CONTENT_TYPE_SPEECH
                }
            } else if (volumeType == CARPLAY_VOLUME.PHONE) {
                usage = if (application.getBoolean(
                        "phoneUseMedia",
                        false
                    )
                ) AudioAttributes.USAGE_MEDIA else streamType
                contentType = if (application.getBoolean(
                        "phoneUseMedia",
                        false
                    )
                ) AudioAttributes.CONTENT_TYPE_MUSIC else AudioAttributes.CONTENT_TYPE_SPEECH
            }
            Logger.info("usage : $usage")
            val audioAttrs = AudioAttributes.Builder()
                .setUsage(usage)
                .setContentType(contentType)
                .build()
            // This local AudioFormat object hides the audioFormat field inside this block.
            val audioFormat = AudioFormat.Builder()
                .setSampleRate(playbackRate)
                .setChannelMask(channelMask)
                .setEncoding(encoding)
                .build()
            val audioTrackBuilder =
                AudioTrack.Builder().setAudioAttributes(audioAttrs).setAudioFormat(audioFormat)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low-latency mode exists only from API 26.
                audioTrackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
            }
            localAudioTrack = audioTrackBuilder.build()
        } else {
            Logger.info("use low level audio api")
            // A constructor failure is logged and leaves audioTrack null, so writeToTrack then
            // drops all data.
            localAudioTrack =
                try {
                    AudioTrack(
                        streamType, playbackRate, channelMask,
                        encoding, minBufferSize, AudioTrack.MODE_STREAM
                    )
                } catch (e: Exception) {
                    Logger.exception(e)
                    null
                }
        }

        this.audioTrack = localAudioTrack
        // Only an initialized track is started, at full volume; setTrackVolume applies the 0.95
        // scale.
        if (localAudioTrack != null && localAudioTrack.state == AudioTrack.STATE_INITIALIZED) {
            setTrackVolume(AudioTrack.getMaxVolume())
            audioTrack?.play()
        }
    }

    private fun bufferSizeFor(rate: Int): Int =
        AudioTrack.getMinBufferSize(rate, channelMask, encoding)

    /**
     * getMinBufferSize reports an unsupported rate as ERROR or ERROR_BAD_VALUE instead of a size.
     */
    private fun isRateUnsupported(rate: Int): Boolean {
        val bs = bufferSizeFor(rate)
        return bs == AudioTrack.ERROR || bs == AudioTrack.ERROR_BAD_VALUE
    }

    /**
     * Example: an 11025 Hz input whose rate is rejected tries 48000 first; if 48000 is accepted it
     * becomes playbackRate, and the resampler links 11025 and 48000. The compatiblePhoneAudio
     * preference forces this path even for accepted rates. The resampler gets the same channel
     * count (1 when the mask is CHANNEL_OUT_MONO, value 4) and sample-format code (0 for 8-bit, 1
     * otherwise) twice, along with getResampledData as its output callback.
     */
    private fun resolveBufferSize(): Int {
        val application = BaseApplication.instance
        if (isRateUnsupported(playbackRate) || application.getBoolean("compatiblePhoneAudio", false)) {
            usesResampler = true
            playbackRate = findSupportedRate()
            if (playbackRate == 0) {
                application.setChannel("Not support play")
                // -1 matches AudioTrack.ERROR, which the init block checks to report failure.
                return -1
            }
            resampler = Resampler().apply {
                configure(
                    if (channelMask == 4) 1 else 2,
                    if (encoding == AudioFormat.ENCODING_PCM_8BIT) 0 else 1,
                    playbackRate,
                    if (channelMask == 4) 1 else 2,
                    if (encoding == AudioFormat.ENCODING_PCM_8BIT) 0 else 1,
                    sampleRate,
                    ::getResampledData
                )
            }
            Logger.info("AT-RSP")
        }
        return bufferSizeFor(playbackRate)
    }

    /** Called by resampler output */
    private fun getResampledData(bs: ByteArray, i: Int) {
        // Goes through dispatchData so that resampled output after stopPlayback is dropped.
        dispatchData(bs, i)
    }

    private fun findSupportedRate(): Int {
        // Candidates are tried from highest to lowest, and the first one accepted wins; 0 means
        // none was accepted.
        for (candidate in intArrayOf(48000, 44100, 32000, 24000, 16000, 8000)) {
            if (!isRateUnsupported(candidate)) return candidate
        }
        return 0
    }

    /** Actually hand data to the AudioTrack hardware sink */
    private fun writeToTrack(bs: ByteArray, i: Int) {
        if (!running || muted) return
        if (useAltPlayer) {
            altPlayer?.put(altPlayerHandle, bs, i)
            return
        }
        if (audioTrack != null && audioTrack!!.state == AudioTrack.STATE_INITIALIZED) {
            val written = audioTrack?.write(bs, 0, i)
            // A short write, an error code, or null (track already cleared) is only logged; the
            // rest of the buffer is not retried.
            if (written != i) {
                Logger.warn("play maybe err $volumeType")
            }
        }
    }

    private fun setTrackVolume(inVolume: Float) {
        // Full volume is capped at 95% of the maximum; before API 21 only setStereoVolume is
        // available.
        val vol = inVolume * 0.95f
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioTrack?.setStereoVolume(vol, vol)
        } else {
            audioTrack?.setVolume(vol)
        }
    }

    private fun dispatchData(bs: ByteArray?, i: Int) {
        if (running && bs != null) {
            writeToTrack(bs, i)
        }
    }

    // -------- Public API --------

    fun applyDuck() {
        val pref = BaseApplication.instance
        if (!pref.getBoolean("audioDuck", true)) return
        if (useAltPlayer) {
            altPlayer?.duck(altPlayerHandle, true)
            return
        }
        if (audioTrack == null || !running || audioTrack!!.state != AudioTrack.STATE_INITIALIZED) return
        // duckFactor is stored in tenths.
        val targetFactor = pref.getInt("duckFactor", 3) * 0.1f
        val maxVol = AudioTrack.getMaxVolume()
        if (targetFactor != 1.0f || duckVolume == targetFactor) {
            setTrackVolume(maxVol * targetFactor)
            duckVolume = targetFactor
        } else {
            restoreVolume()
        }
    }

    /**
     * On the AudioTrack path the flag changes only while the track is running and initialized; at
     * other times the call is ignored.
     */
    fun setMuted(muted: Boolean) {
        if (useAltPlayer) {
            altPlayer?.mute(altPlayerHandle, muted)
            return
        }
        if (audioTrack != null && running && audioTrack!!.state == AudioTrack.STATE_INITIALIZED) {
            this.muted = muted
        }
    }

    fun pause() {}

    fun resumePlayback() {}

    /**
     * Null, empty or non-positive-length input is ignored. Player1 data skips the queue and the
     * resampler. Otherwise the chunk may be copied into resampleBuffer, then queued; if the queue
     * is full, offer returns false and the chunk is lost.
     */
    fun write(bs: ByteArray?, i: Int) {
        if (!running) return
        if (bs == null || bs.isEmpty() || i <= 0) return
        if (useAltPlayer) {
            altPlayer?.put(altPlayerHandle, bs, i)
            return
        }
        resampleBuffer?.let { buf ->
            if (resampleEnabled) buf.push(bs, i)
        }
        chunkQueue.offer(AudioChunk(bs, i))
    }

    /**
     * The record receives 10 ms chunks from resampleBuffer while running, but only if the buffer
     * was created in init.
     */
    fun attachRecord(record: WPAudioRecord) {
        Logger.info("WAT SR")
        this.record = record
    }

    fun startPlayback() {
        // Thread.start may be called only once; a second call throws IllegalThreadStateException.
        start()
    }

    override fun run() {
        val app = BaseApplication.instance
        // Example dump name for 16000 Hz mono 16-bit resampled to 48000:
        // T_M_16000_R_48000__4_2_12_30_05.pcm.
        saveToFile = app.getBoolean("save_play", saveToFile)
        if (saveToFile) {
            try {
                // Dumping needs mounted external storage; otherwise it is turned off for this run.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val stamp =
                        SimpleDateFormat("HH_mm_ss", Locale.getDefault()).format(Date())
                    dumpFileName = "T_${if (stereoInput) "A_" else "M_"}" + sampleRate +
                        (if (usesResampler) "_R_$playbackRate" else "") +
                        "__${channelMask}_$encoding" + "_$stamp.pcm"
                    dumpStream = FileOutputStream(File(DumpStorage.directory(), dumpFileName!!))
                } else saveToFile = false
            } catch (e: FileNotFoundException) {
                Logger.error(e.message)
                saveToFile = false
            }
        }

        try {
            while (running && !isInterrupted) {
                val chunk: AudioChunk? = try {
                    // take blocks until data arrives; the interrupt sent by stopPlayback ends the
                    // thread here.
                    chunkQueue.take()
                } catch (e: InterruptedException) {
                    Logger.info("AudioTrack interrupted!!")
                    return
                }
                // Skips the chunk if an interrupt came in while take was returning.
                if (chunk == null || isInterrupted) continue

                if (saveToFile) {
                    try {
                        // Raw input is dumped before resampling, so the file holds sampleRate
                        // data, which matches the WAV header written in stopPlayback.
                        dumpStream?.write(chunk.data, 0, chunk.length)
                    } catch (e: IOException) {
                        Logger.exception(e)
                    }
                }

                if (!usesResampler) {
                    dispatchData(chunk.data, chunk.length)
                } else {
                    // Resampled output comes back through getResampledData.
                    resampler?.feed(chunk.data, chunk.length)
                }
            }
        } catch (e: Exception) {
            Logger.exception(e)
        }
    }

    /**
     * Synchronized so that teardown steps from concurrent callers do not interleave. running is
     * cleared first so that write and dispatchData stop. The thread is interrupted before the
     * resampler and track are released, and pending chunks are cleared so they are never played.
     */
    @Synchronized
    fun stopPlayback() {
        Logger.info("AudioStop $volumeType")
        running = false
        if (volumeType == CARPLAY_VOLUME.PHONE) {
            audioManager?.mode = AudioManager.MODE_NORMAL
        }
        if (useAltPlayer) {
            altPlayer?.destroy(altPlayerHandle)
        }
        interrupt()
        resampler?.release()
        try {
            audioTrack?.stop()
            audioTrack?.release()
            audioTrack = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        chunkQueue.clear()
        if (saveToFile) {
            try {
                // The PCM stream is closed before WavWriter reads it, and the .wav is written
                // beside the .pcm using sampleRate, the channel count and the bit depth.
                dumpStream?.let { os ->
                    os.flush()
                    os.close()
                    dumpStream = null
                    dumpFileName?.let { name ->
                        val wavName = name.replace(".pcm", ".wav")
                        WavWriter(
                            sampleRate,
                            if (channelMask == 4) 1 else 2,
                            if (encoding == AudioFormat.ENCODING_PCM_8BIT) 8 else 16
                        ).write(
                            DumpStorage.directory() + File.separator + dumpFileName,
                            DumpStorage.directory() + File.separator + wavName
                        )
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gated by the same audioDuck preference as applyDuck. It leaves duckVolume unchanged.
     */
    fun restoreVolume() {
        if (!BaseApplication.instance.getBoolean("audioDuck", true)) return
        if (useAltPlayer) {
            altPlayer?.duck(altPlayerHandle, false)
            return
        }
        if (audioTrack == null || !running || audioTrack!!.state != AudioTrack.STATE_INITIALIZED) return
        setTrackVolume(AudioTrack.getMaxVolume())
    }

    init {
        this.sampleRate = sampleRate
        this.channelConfig = channelConfig
        this.audioFormat = audioFormat
        volumeType = carplayAudioType
        streamType = AudioManager.STREAM_MUSIC
        duckVolume = 1.0f
        if (running && sampleRate != playbackRate) {
            stopPlayback()
            running = false
        }
        if (!running) {
            // channels affects only stereoInput; the mask comes from channelConfig (1 means mono)
            // and the encoding from audioFormat (8 means 8-bit, anything else 16-bit).
            stereoInput = channels == 2
            playbackRate = sampleRate
            channelMask = if (channelConfig == 1)
                AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
            encoding = if (audioFormat == 8)
                AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
            this.resampleEnabled = resampleEnabled

            // May switch to resampling and change playbackRate before the sink is built.
            minBufferSize = resolveBufferSize()
            name = "AT_$sampleRate"

            if (minBufferSize != AudioTrack.ERROR) {
                Logger.info(
                    "init AudioTrack type:$volumeType," + "frequency=" + sampleRate +
                        " channel=" + channelConfig + " format=" + audioFormat +
                        " buffSize=" + bufferSize + " minBufferSize:$minBufferSize"
                )
                if (audioTrack != null) stopPlayback()
                running = true

                // A resampleMode of 2 turns off the buffer that feeds the attached record.
                if (resampleEnabled && resampleMode != 2) {
                    val bpc = if (encoding == AudioFormat.ENCODING_PCM_16BIT) 16 else 8
                    val channelCount = if (channelMask == AudioFormat.CHANNEL_OUT_STEREO) 2 else 1
                    // bytes for 10 ms of audio as write() gets it, before any resampling
                    val chunkSize = sampleRate * bpc / 8 * channelCount / 1000 * 10
                    // Example: 44100 Hz, 16-bit stereo gives 44100*16/8*2 = 176400; dividing by
                    // 1000 truncates to 176, so chunkSize is 1760 rather than 1764.
                    resampleBuffer = ResampleBuffer(chunkSize) { buf ->
                        if (running) record?.enqueueData(buf)
                    }
                }
                initAudioTrack()
            } else {
                // Reports the failure, then stopPlayback releases whatever exists and restores
                // normal mode for phone audio.
                BaseApplication.instance.setChannel(
                    "Failed to play audio,$sampleRate,$channelConfig,$audioFormat"
                )
                stopPlayback()
            }
        }
    }
}
