/*
 * Adds nothing to BaseBeanPostInfo; it carries only the inherited meta value.
 */
package com.calrotia.facilitate.entity;

public class QueryVcode extends BaseBeanPostInfo {

}
