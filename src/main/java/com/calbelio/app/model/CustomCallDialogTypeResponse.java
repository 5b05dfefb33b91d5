/*
 * Response with a service type, a store id and an initially empty list of image entries.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class CustomCallDialogTypeResponse extends BaseModel{
	public int serviceType;
	public long storeId;
	public ArrayList<CustomCallDialogType> produtList=new ArrayList<>();
}
