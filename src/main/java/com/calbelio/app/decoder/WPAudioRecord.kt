/*
 * Captures microphone PCM on its own thread and delivers it to a callback in the format the caller
 * asked for, optionally dumping raw and processed audio to files. startRecording picks a capture
 * format (recordConfig) against the requested one (sourceConfig), then builds the resampler, the
 * two ResampleBuffer stages and the AudioProcessor, and starts the AudioRecord. beginRun starts
 * the thread, whose loop reads buffers and pushes them through the resampler, the frame stage, the
 * processor and the output stage. Far-end audio arrives separately through enqueueData, and the
 * frame stage takes one queued block per frame. stopRecording comes last: it ends the loop, waits
 * for the thread, then releases everything and finishes the dumps.
 */
package com.calbelio.app.decoder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Environment
import audio.AudioProcessor
import audio.DumpStorage
import audio.ResampleBuffer
import audio.Resampler
import audio.WavWriter
import com.calbelio.b.BaseApplication
import logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/**
 * 音频流采集 录制线程，实例化后调用 startRecording 方法传入音频参数对录制音频进行采集录制
 * 调用 beginRun 开始录制
 * 调用 stopRecording 停止录制线程
 */
class WPAudioRecord : Thread() {

    /**
     * Far-end blocks from enqueueData, at most 32; offer on a full queue drops the new block
     * instead of blocking the caller.
     */
    private val pcmQueue: LinkedBlockingQueue<ByteArray> = LinkedBlockingQueue(32)

    /**
     * Receives each output-sized block and its length, but only while recording is true.
     */
    private var dataCallback: ((ByteArray, Int) -> Unit)? = null

    // 是否正在录制
    private var recording = false
    private var audioRecord: AudioRecord? = null
    /**
     * Format actually opened on the microphone; it can differ from sourceConfig after the
     * fixRecorder setting or the sample-rate search.
     */
    private var recordConfig: AudioConfig? = null

    // 重采样
    private var resampler: Resampler? = null
    /**
     * Set when recordConfig differs from the request; chooses the resampler path in run and tells
     * stopRecording to stop the resampler.
     */
    private var needsResample = false
    /**
     * Format requested by the caller; its bufferSize is the size of every block handed to
     * dataCallback.
     */
    private var sourceConfig: AudioConfig? = null

    // 音频增强
    private var encoder: ResampleBuffer? = null
    /**
     * Regroups bytes into blocks of sourceConfig.bufferSize and passes each to the dump files and
     * the callback.
     */
    private var secondaryEncoder: ResampleBuffer? = null
    /**
     * Never reassigned here, so the frame stage and the processor are always built.
     */
    private var usePrimary = true // 是否使用音频增强
    private var frameSize = 0  // 音频帧大小
    private var fixedFrame = true
    private var compatFlag = false
    private var flagP = true // 与 fixedFrame 一样控制
    private val useAec = true
    private val convertToWav = true
    private var audioProcessor: AudioProcessor? = null

    /**
     * Resampler callback: converted bytes go into the same stage that run uses when no resampling
     * is needed.
     */
    private fun getResampledData(rawData: ByteArray?, length: Int) {
        val encoder = if (usePrimary) this.encoder else this.secondaryEncoder
        encoder?.write(rawData!!, length)
    }

    /**
     * Read from the save_record setting; enables the origin and target dumps in run and WAV
     * conversion in stopRecording.
     */
    private var saveRecord = false
    // origin 原始格式采集
    private var originStream: FileOutputStream? = null
    // target 重采样数据采集
    private var targetStream: FileOutputStream? = null
    private var originFileName: String? = null
    private var targetFileName: String? = null

    /**
     * Tries the rates from lowest to highest with the capture channel and encoding, and returns
     * the first one for which isSupported is false; 0 means every rate tested true, which
     * startRecording treats as failure.
     */
    private fun findSupportedSampleRate(): Int {
        for (rate in intArrayOf(8000, 16000, 32000, 44100, 48000)) {
            if (!DumpStorage.support.isSupported(rate, recordConfig!!.channelConfig, recordConfig!!.audioFormat)) {
                return rate
            }
        }
        return 0
    }

    /**
     * Must run after sourceConfig is set and before the thread writes, because run feeds encoder
     * or secondaryEncoder directly.
     */
    private fun setupEncoders() {
        if (usePrimary) {
            val src = sourceConfig!!
            // Bytes in 10 ms, with integer division: 16000 Hz, 16 bit, mono gives
            // 16000*16/8*1/1000 = 32, times 10 = 320; 44100 Hz gives 88 and then 880.
            frameSize = (src.sampleRate * src.bitDepth / 8 * src.channels / 1000) * 10
            Logger.info("WAR rtc size:${frameSize}")
            // True only for 10 ms of 16-bit mono at 8000 or 16000 Hz (160 or 320 bytes).
            fixedFrame = frameSize == 160 || frameSize == 320
            flagP = fixedFrame;
            // For each full frame, take one far-end block (null if the queue is empty), process it
            // against the near-end data, or pass the data unchanged when there is no processor,
            // then forward it to the output stage.
            encoder = ResampleBuffer(frameSize) { data ->
                val farEnd = pcmQueue.poll()
                val result = audioProcessor?.process(farEnd, data) ?: data
                secondaryEncoder!!.write(result, result.size)
            }
        }

        val secondarySize = sourceConfig!!.bufferSize
        secondaryEncoder = ResampleBuffer(secondarySize) { data ->
            try {
                targetStream?.write(data, 0, data.size)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                pcmStream?.apply {
                    write(data, 0, data.size)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // After stopRecording clears recording, flushed blocks still reach the files but no
            // longer reach the callback.
            if (recording) {
                dataCallback?.invoke(data, data.size)
            }
        }
    }

    private fun resampleData(data: ByteArray, length: Int) {
        resampler?.process(data, length)
    }

    /**
     * Streams are closed before conversion so the files WavWriter reads are complete; a single try
     * covers all three, so an exception on an earlier close skips the later ones.
     */
    private fun convertPcmToWav() {
        // 关闭文件流
        try {
            originStream?.apply {
                flush()
                close()
            }
            originStream = null

            targetStream?.apply {
                flush()
                close()
            }
            targetStream = null

            pcmStream?.let {
                it.flush()
                it.close()
            }
            pcmStream = null
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (!convertToWav) {
            return
        }

        // For example, a name ending _origin.pcm becomes _origin.wav; the caller's pcmFileName
        // file is not converted.
        val wavOriginFileName = originFileName?.replace(".pcm", ".wav")
        val wavTargetFileName = targetFileName?.replace(".pcm", ".wav")
        // The origin file holds raw capture, so its header uses recordConfig; the target file
        // below holds the output stage's bytes and uses sourceConfig.
        originFileName?.let {
            val wavWriter = WavWriter(
                recordConfig!!.sampleRate,
                recordConfig!!.channels,
                recordConfig!!.bitDepth
            )
            wavWriter.convert(
                DumpStorage.support.directory() + File.separator + it,
                DumpStorage.support.directory() + File.separator + wavOriginFileName
            )
        }

        targetFileName?.let {
            val wavWriter = WavWriter(
                sourceConfig!!.sampleRate, sourceConfig!!.channels,
                sourceConfig!!.bitDepth
            )
            wavWriter.convert(
                DumpStorage.support.directory() + File.separator + it,
                DumpStorage.support.directory() + File.separator + wavTargetFileName
            )
        }
    }

    private var pcmFileName: String? = null
    private var pcmStream: FileOutputStream? = null

    // 初始化并开始采集
    fun startRecording(
        enableAdjustBuffer: Boolean,
        sampleRate: Int,
        channels: Int,
        bitDepth: Int,
        targetBufferSize: Int,
        processorFrameSize: Int,
        dataCallback: ((ByteArray, Int) -> Unit)?,
        pcmFileName: String? = null,
        isSpecifySampleRate: Boolean = false
    ): Boolean {
        // Returns false when the format is rejected or AudioRecord fails to start; a true result
        // leaves recording set, which beginRun needs.
        name = "AR_$sampleRate"
        this.dataCallback = dataCallback
        this.pcmFileName = pcmFileName
        sourceConfig = AudioConfig(sampleRate, channels, bitDepth).apply {
            bufferSize = targetBufferSize
        }
        recordConfig = AudioConfig(sampleRate, channels, bitDepth)
        val app = BaseApplication.getInstance()
        saveRecord = app.getBoolean("save_record", false)
        val micCompatible = app.getBoolean("micCompatible", false)
        // With a specified rate the request is used as is and the call fails when isSupported
        // returns true for it.
        if (isSpecifySampleRate) {
            if (DumpStorage.support.isSupported(
                    sourceConfig!!.sampleRate, sourceConfig!!.channelConfig,
                    sourceConfig!!.audioFormat
                )
            ) {
                Logger.warn("Not support $sampleRate $channels $bitDepth")
                app.setChannel("Not support $sampleRate $channels $bitDepth")
                return false
            }
        } else {
            // fixRecorder 0 gives 8000 mono, 1 gives 8000 stereo, 2 gives 16000 mono, 3 or higher
            // gives 16000 with channels chosen by parity; always 16 bit.
            val fixRecord = app.getInt("fixRecorder", -1)
            if (fixRecord >= 0) {
                // 强制使用固定的录制参数
                val fixSampleRate = if (fixRecord < 2) 8000 else 16000
                val fixChannels = if (fixRecord % 2 == 0) 1 else 2
                if (fixSampleRate != sampleRate || fixChannels != channels || sourceConfig?.bitDepth != 16) {
                    recordConfig?.apply {
                        this.sampleRate = fixSampleRate
                        this.channels = fixChannels
                        this.bitDepth = 16
                    }
                    needsResample = true
                }
            } else if (micCompatible || DumpStorage.support.isSupported(
                    recordConfig!!.sampleRate, recordConfig!!.channelConfig,
                    recordConfig!!.audioFormat
                )
            ) {
                // 根据音频源是否支持进行录制参数选择
                recordConfig!!.sampleRate = findSupportedSampleRate()
                Logger.info("support recorder:${recordConfig!!.sampleRate}")
                // A zero rate from the search aborts before any AudioRecord is created.
                if (recordConfig!!.sampleRate == 0) {
                    app.setChannel("Not support record audio");
                    return false
                }
                Logger.info("AR-RSF:${recordConfig!!.sampleRate}")
                // Only the rate changes in this branch; channels and bit depth stay as requested.
                if (recordConfig!!.sampleRate != sourceConfig!!.sampleRate) {
                    needsResample = true
                }
            }
        }
        // 设置录制buffer大小
        recordConfig?.apply {
            // The larger of the caller's size and the platform minimum; a negative error code from
            // getMinBufferSize leaves targetBufferSize.
            this.bufferSize = targetBufferSize.coerceAtLeast(
                AudioRecord.getMinBufferSize(this.sampleRate, channelConfig, audioFormat)
            )
        }
        Logger.info(
            "record ${sourceConfig!!.sampleRate} ${sourceConfig!!.channels} ${sourceConfig!!.bitDepth} ${sourceConfig!!.bufferSize}" +
                    "\n            ${recordConfig!!.sampleRate} ${recordConfig!!.channels} ${recordConfig!!.bitDepth} ${recordConfig?.bufferSize}" +
                    "\n            $needsResample $enableAdjustBuffer $processorFrameSize"
        )
        if (needsResample) {
            resampler = Resampler()
            // Passes the input (recordConfig) then output (sourceConfig) format as channel count 1
            // or 2, a 1/0 flag for 16-bit depth, and the rate.
            resampler?.start(if (recordConfig!!.channels == 1) 1 else 2,
                if (recordConfig!!.bitDepth == 16) 1 else 0,
                recordConfig!!.sampleRate,
                if (sourceConfig!!.channels == 1) 1 else 2,
                if (sourceConfig!!.bitDepth == 16) 1 else 0,
                sourceConfig!!.sampleRate,
                { data, length ->
                    getResampledData(data, length)
                })
        }
        // Runs before the processor is set up because fixedFrame and flagP come from it.
        setupEncoders()
        if (usePrimary) {
            audioProcessor = AudioProcessor()
            // Without enableAdjustBuffer the three frame-related flags go in as false; the rate is
            // sourceConfig's, since frames reach the processor after resampling.
            audioProcessor!!.init(
                if (enableAdjustBuffer) fixedFrame else false,
                useAec,
                if (enableAdjustBuffer) compatFlag else false,
                if (enableAdjustBuffer) flagP else false,
                // frames reach the processor after resampling, at the caller's rate
                sourceConfig!!.sampleRate,
                processorFrameSize
            )
        }
        if (audioRecord != null) {
            stopRecording();
        }
        // Opened with recordConfig, not the requested format; the resampler bridges the two.
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, recordConfig!!.sampleRate, recordConfig!!.channelConfig,
            recordConfig!!.audioFormat, recordConfig!!.bufferSize
        )
        try {
            audioRecord!!.startRecording()
        } catch (e: Exception) {
            Logger.error(e)
            BaseApplication.getInstance().setChannel("Not support record audio");
            return false
        }
        audioRecord!!.audioSessionId
        // Set only after startRecording succeeded, so a failed start never lets beginRun start the
        // thread.
        recording = true
        return true
    }

    /**
     * Never blocks; offer's result is ignored, so blocks are dropped while the queue is full.
     */
    fun enqueueData(data: ByteArray) {
        pcmQueue.offer(data)
    }

    /**
     * A Thread can be started once only; a second start throws IllegalThreadStateException.
     */
    fun beginRun() {
        if (recording) {
            start()
        }
    }

    // 录制线程停止
    fun stopRecording() {
        // Cleared before interrupting so the loop condition fails even if the interrupt lands
        // outside a blocking read.
        recording = false
        interrupt()
        // The recording thread finishes its frame before the record, encoders and streams go.
        if (Thread.currentThread() !== this) join()
        // Runs after join, so the loop is no longer reading from the record being released.
        audioRecord?.run {
            try {
                if (state == AudioRecord.STATE_INITIALIZED) {
                    stop()
                }
                release()
            } catch (e: Exception) {
                Logger.error(e)
            } finally {
                audioRecord = null
            }
        }
        try {
            encoder?.release()
        } catch (e: Exception) {
            Logger.error(e)
        } finally {
            encoder = null
        }
        try {
            secondaryEncoder?.release()
            secondaryEncoder = null
        } catch (e: Exception) {
            secondaryEncoder = null
        }
        // The flag is reset here so a repeated stopRecording does not stop the resampler twice.
        if (needsResample) {
            needsResample = false
            resampler?.stop()
        }
        // Drops far-end blocks left unread when the loop ended.
        pcmQueue.clear()
        if (saveRecord) {
            convertPcmToWav()
        }
        if (usePrimary) {
            audioProcessor?.release()
        }
    }

    /**
     * Dump streams are opened on the recording thread; if external storage is not mounted, no
     * origin or target file is written.
     */
    override fun run() {
        if (saveRecord && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            try {
                val timeStamp: String = SimpleDateFormat(
                    "HH_mm_ss",
                    Locale.getDefault()
                ).format(Date())
                // Names encode rate, channels and bit depth plus an hour_minute_second stamp, for
                // example R_16000_1_16_<time>_origin.pcm.
                originFileName =
                    "R_" + recordConfig?.sampleRate + "_" + recordConfig?.channels + "_" + recordConfig?.bitDepth + "_" + (timeStamp + "_origin.pcm")
                targetFileName =
                    "R_" + sourceConfig?.sampleRate + "_" + sourceConfig?.channels + "_" + sourceConfig?.bitDepth + "_" + (timeStamp + "_target.pcm")
                originStream =
                    FileOutputStream(File(DumpStorage.support.directory(), originFileName!!))
                targetStream =
                    FileOutputStream(File(DumpStorage.support.directory(), targetFileName!!))
            } catch (e: FileNotFoundException) {
                Logger.error(e)
            }
        }

        pcmFileName?.let {
            try {
                pcmStream = FileOutputStream(File(DumpStorage.support.directory(), it))
            } catch (e: Exception) {
                Logger.error(e)
            }
        }

        Logger.info("record start")
        try {
            // Sized to recordConfig.bufferSize, which is at least the platform minimum.
            val buffer = ByteArray(recordConfig!!.bufferSize)
            while (recording && !isInterrupted) {
                // A null record yields 0, which the check below skips.
                val len = audioRecord?.read(buffer, 0, recordConfig!!.bufferSize) ?: 0
                try {
                    originStream?.write(buffer, 0, len)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Only positive counts go on; zero or negative read results are not forwarded.
                if (len > 0) {
                    if (needsResample) {
                        resampleData(buffer, len)
                    } else {
                        val encoder: ResampleBuffer? =
                            if (usePrimary) this.encoder else this.secondaryEncoder
                        encoder?.write(buffer, len)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(e)
            e.printStackTrace()
        }
        Logger.info("record stop")
    }

    /**
     * Mutable capture format; the channels and bitDepth setters keep channelConfig and audioFormat
     * in step.
     */
    class AudioConfig(
        var sampleRate: Int,
        channels: Int,
        bitDepth: Int
    ) {
        var channels: Int = channels
            set(value) {
                field = value
                // Any channel count other than 1 maps to stereo.
                channelConfig = if (value == 1) {
                    AudioFormat.CHANNEL_IN_MONO
                } else {
                    AudioFormat.CHANNEL_IN_STEREO
                }
            }

        var bitDepth: Int = bitDepth
            set(value) {
                field = value
                // Any depth other than 16 maps to 8-bit PCM.
                audioFormat = if (bitDepth == 16) {
                    AudioFormat.ENCODING_PCM_16BIT
                } else {
                    AudioFormat.ENCODING_PCM_8BIT
                }
            }

        /**
         * Initial values are computed here, since setters do not run for the constructor's initial
         * values.
         */
        var channelConfig = if (channels == 1) {
            AudioFormat.CHANNEL_IN_MONO
        } else {
            AudioFormat.CHANNEL_IN_STEREO
        }
            private set

        var audioFormat = if (bitDepth == 16) {
            AudioFormat.ENCODING_PCM_16BIT
        } else {
            AudioFormat.ENCODING_PCM_8BIT
        }
            private set

        /**
         * Stays 0 until startRecording assigns it.
         */
        var bufferSize: Int = 0
    }
}
