package com.valsaro.pr.mytmobile.secureconnection.util;

/**
 * Something that could be disposed, to free held resources.
 */

public interface IDisposable {

    /**
     * Frees held up resources.
     */
    void dispose();
}
