/*
 * A function object that forwards each integer it receives to the controller's usbListener.
 */
package com.calbelio.app

internal class UsbListenerRef(private var receiver: Controller) : (Int) -> Unit {

    override fun invoke(arg: Int) {
        receiver.usbListener(arg);
    }
}
