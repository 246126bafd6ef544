/*
 * Declares three no-argument setup callbacks that an implementing class must supply.
 */
package com.pririria.lib.view;

public interface HxInitialize {
    public void startAdMob();
    public void startAdLocus();
    public void init();
}
