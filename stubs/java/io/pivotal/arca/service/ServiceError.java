// Stand-in for the Arca library's io.pivotal.arca.service.ServiceError (library not served by any
// registry): why an Operation failed.
package io.pivotal.arca.service;

public class ServiceError {

    private final Throwable mCause;

    public ServiceError(Throwable cause) {
        mCause = cause;
    }

    public String getMessage() {
        return mCause == null ? null : mCause.getMessage();
    }
}
