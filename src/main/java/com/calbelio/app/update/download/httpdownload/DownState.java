/*
 * Lists the states a resumable download can be in.
 */
package com.calbelio.app.update.download.httpdownload;

/**
 * 断点下载：下载状态
 */
public enum DownState {
    START,
    DOWN,
    PAUSE,
    STOP,
    ERROR,
    FINISH;
}
