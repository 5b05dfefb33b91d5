/*
 * List item for a promotion that adds no fields to ListModel.
 */
package com.calbelio.app.model;

public class MallPromotion extends ListModel {

}
