/*
 * A function object that passes each DongleMessage it receives straight to the controller's
 * messageDataListener.
 */
package com.calbelio.app

import com.calbelio.b.protocol.DongleMessage

internal class MessageDataRef(private var receiver:Controller) : (DongleMessage) -> Unit{
    override fun invoke(msg: DongleMessage) {
        receiver.messageDataListener(msg)
    }
}
