package com.ai.appframe2.monitor.poster.filter;

/**
 * The configuration a monitor data filter is initialised with.
 */
public class MonitorConfig {
}
