/*
 * List model carrying the member's receivers as a list that starts null.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallReceiverResponse extends ListModel {
	public ArrayList<MallReceiver> receivers;
}
