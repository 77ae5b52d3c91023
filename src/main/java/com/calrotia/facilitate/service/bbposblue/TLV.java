/*
 * Holds one tag-length-value element as strings, plus child elements when nested, and orders
 * elements by tag ignoring case.
 */
package com.calrotia.facilitate.service.bbposblue;

import java.util.List;

class TLV implements Comparable<TLV> {
     public boolean isNested;
    public String tag;
    public String length;
    public String value;
    public List<TLV> tlvList;

    @Override
    public int compareTo(TLV another) {
        return this.tag.compareToIgnoreCase(another.tag);
    }
}
