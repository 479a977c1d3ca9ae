/*
 * A body type with no fields, so Gson writes {} for it.
 */
package com.alrenor.com.model;

public class EmptyPayload {
}
