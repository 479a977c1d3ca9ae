/*
 * A request type with no fields, so Gson sends an empty object.
 */
package com.alrenor.com.model;

public class EmptyRequest {
}
