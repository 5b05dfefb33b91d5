/*
 * Order items grouped under one store; viewType stays 0 unless it is set.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class MallOrderItemGroup extends ListModel {
	
	public MallStore store;
	public ArrayList<MallOrderItem> items;

	
}
