/*
 * Response holding a list of Tariff groups, each an int rsmGroupId with a list of
 * cardName/cardValue pairs.
 */
package com.calrotia.facilitate.entity;

import java.util.List;

public class Tariffs extends BaseResponse {
    public List<Tariff> date;

    public class Tariff{
        public int rsmGroupId;
        public List<Tarif> value;
    }

    public class Tarif {
        public String cardName;
        public String cardValue;
    }
}
