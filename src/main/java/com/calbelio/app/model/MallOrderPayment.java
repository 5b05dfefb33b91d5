/*
 * Adds no fields beyond BaseModel's code, msg and id.
 */
package com.calbelio.app.model;

public class MallOrderPayment extends BaseModel {
}
