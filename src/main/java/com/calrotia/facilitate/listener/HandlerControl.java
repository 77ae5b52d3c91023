/*
 * Declares one no-argument callback that implementers carry out through control().
 */
package com.calrotia.facilitate.listener;

public interface HandlerControl {


    void control();

}
