package com.lanvano.beatport.loaders;

/**
 * This is the return type of ApiAsyncLoader.
 * It will be filled according to the implementation of the ApiAsyncLoader.
 * For responses only a subset of the fields may be set.
 */
public class LoaderResult<T> {
    /**
     * All fields start at defaults, so a loader that catches an error and returns early yields a
     * null value, error code 0 and finished true.
     */
    public T value = null;
    public int errorCode = 0;
    public boolean cancelled = false;
    public boolean finished = true;
    public boolean fromCache = false;
}
