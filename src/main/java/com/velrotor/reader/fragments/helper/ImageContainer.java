package com.velrotor.reader.fragments.helper;

/**
 * Something a gallery item shows.
 */
public interface ImageContainer {
}
