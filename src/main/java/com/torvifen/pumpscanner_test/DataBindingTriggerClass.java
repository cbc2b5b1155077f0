package com.torvifen.pumpscanner_test;

/**
 * Placeholder class to enable data binding classes.
 */
public class DataBindingTriggerClass {
}
