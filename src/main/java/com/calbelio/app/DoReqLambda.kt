/*
 * Wraps one DongleMessage as a no-argument function that sends its command and payload slice
 * through sendDongleMessage with a leading 1.
 */
package com.calbelio.app

import com.calbelio.b.protocol.DongleMessage

internal class DoReqLambda(private val controller: Controller, private val msg: DongleMessage) : () -> Unit {

    override fun invoke() {
        controller.sendDongleMessage(
            1,
            msg.command(),
            msg.payload(), msg.payloadOffset(),
            msg.payloadLength()
        )
    }
}
