/*
 * One page of CheckCashing records on top of PageModel's fields.
 */
package com.calbelio.app.model;

import java.util.ArrayList;

public class CheckCashingPage extends PageModel {

	public ArrayList<CheckCashing> content;
}
