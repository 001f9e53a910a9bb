package com.jalvetix.smeclient.popmemus;

/**
 * Gives the pop menu class for a menu type.
 */
public interface PopMenuFactory {

    Class createPopMenu(int flag);
}
