/*
 * Empty entity class with no fields or methods.
 */
package com.alvatix.jinglingu.entity;

public class IndexBean {
}
