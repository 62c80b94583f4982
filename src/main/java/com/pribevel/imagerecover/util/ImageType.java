package com.pribevel.imagerecover.util;

/**
 * Where an entry's image lies: a file of its own, or a segment inside a cache container file.
 */
public enum ImageType {
    IMAGE,
    IMAGECACHE
}
