/*
 * Response wrapper holding a list of AppType entries, empty by default.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class AppTypeResponse extends BaseModel{
	public ArrayList<AppType> apptype=new ArrayList<>();
}
