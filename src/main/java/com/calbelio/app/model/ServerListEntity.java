package com.calbelio.app.model;

/**
 * An entry of ServerListResponse; no screen reads its fields.
 */
public class ServerListEntity extends BaseModel {
}
