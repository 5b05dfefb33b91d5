/*
 * Grid row model whose view type 3 is the same value as ListModel.APP.
 */
package com.calbelio.app.model;

public class GridModel<T extends BaseModel> extends ListModel {
	
	public static final int VIEW_TYPE = 3;
	
	public int type;
	
	public GridModel() {

		this.viewType = 3;
	}
}
