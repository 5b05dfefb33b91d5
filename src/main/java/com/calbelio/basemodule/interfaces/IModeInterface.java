/*
 * Contract for one connection mode. Implementations are named, started, stopped and reset. They
 * accept text, keys, input events, coordinates, touches and raw bytes from the caller. They can be
 * switched on or off for mute, recording, visibility and enabled state, and they report values
 * back through a ValueListener.
 */
package com.calbelio.basemodule.interfaces;

/**
 * 模式接口
 */
public interface IModeInterface {
    public void setName(String name);

    public void start();

    public void stop();

    public void sendText(final String text);

    public void setCallback(final ValueListener cb);

    public void sendKey(final int key);

    public void setRemote(final IModeReceiver recv);

    public void sendEvent(final int event, final int code, final int value);

    public void sendCoordinates(final int x, final int y);

    public void sendTouch(final int count, final int bytes);

    public String getName();

    public void reset();

    public boolean isConnected();

    public void setMuted(final boolean enable);

    public void setRecording(final boolean enable);

    public void setVisible(final boolean enable);

    public void setEnabled(final boolean enabled);

    public void sendData(final byte[] data);

    /**
     * Logical keys a caller can map to sendKey codes.
     */
    public enum Key {
        VOICE,
        ANSWER,
        DROP,
        PAUSE,
        PLAY,
        PAUSEPLAY,
        NEXT,
        PREV,
        FLASH,
        BACK;
    }

    /**
     * Callback through which a mode reports volume, channel, status, progress and error, each as a
     * plain integer.
     */
    public interface ValueListener {
        public void onVolume(final int volume);

        public void onChannel(final int channel);

        public void onStatus(final int status);

        public void onProgress(final int progress);

        public void onError(final int error);
    }

    /**
     * Has no methods, so setRemote accepts any implementer.
     */
    public interface IModeReceiver {
    }
}
