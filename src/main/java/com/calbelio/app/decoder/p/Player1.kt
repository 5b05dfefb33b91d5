/*
 * Loads the native library "op" on first use of the class; init returns a Long handle that put,
 * mute, duck and destroy then take.
 */
package com.calbelio.app.decoder.p

class Player1 {
    companion object {
        init {
            System.loadLibrary("op")
        }
    }



    external fun init(sampleRate: Int, channels: Int, bytes: Int, bfrMs: Int): Long
    external fun put(handle: Long, buffer: ByteArray, timestamp: Int)
    external fun mute(handle: Long, enabled: Boolean)
    external fun duck(handle: Long, enabled: Boolean)
    external fun destroy(handle: Long): Int

}
