package com.calrotia.facilitate.service;

/**
 * Worker thread for a card read (service.pos.PayCard).
 */
public class PayCardThread extends Thread {
}
