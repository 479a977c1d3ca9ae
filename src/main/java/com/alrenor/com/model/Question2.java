package com.alrenor.com.model;

/**
 * Item of questions/byuser. No member is read, so it has no fields.
 */
public class Question2 {
}
