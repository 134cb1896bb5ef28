package com.velrotor.reader.fragments.helper;

/**
 * The screen that holds gallery items.
 */
public interface ImageContainerParent {
}
