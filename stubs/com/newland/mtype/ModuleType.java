// Stand-in for the Newland ME11 audio reader SDK (mtype): the reader module that read a card.
package com.newland.mtype;

public enum ModuleType {
    COMMON_SWIPER, COMMON_ICCARD
}
