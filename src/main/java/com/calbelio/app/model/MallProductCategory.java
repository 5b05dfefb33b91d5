/*
 * Category tree node with a name, an icon and a set of child categories.
 */
package com.calbelio.app.model;

import java.util.HashSet;
import java.util.Set;

public class MallProductCategory extends BaseModel {

	public String name;
	public String icon;
	public Set<MallProductCategory> children = new HashSet<MallProductCategory>();
}
