/*
 * Holds the state of a load as a Status plus an optional message. LOADING and LOADED are shared
 * instances with no message, while error() builds a new FAILED state carrying its text. Since the
 * fields have setters, changing a shared constant changes it for every holder. equals and hashCode
 * both use status and message, so two states with equal fields compare equal.
 */
package com.raltalia.bms.repository;

/**
 * This class is the Loading state of resource.
 */
public class LoadingState {

    public static final LoadingState LOADING = new LoadingState(Status.RUNNING);

    public static final LoadingState LOADED = new LoadingState(Status.SUCCESS);

    public static LoadingState error(String msg) {
        return new LoadingState(Status.FAILED, msg);
    }

    private Status status;

    private String message;

    /**
     * Leaves message null, the form used by LOADING and LOADED.
     */
    public LoadingState(Status status) {
        this.status = status;
    }

    public LoadingState(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LoadingState that = (LoadingState) o;
        if (status != that.status) {
            return false;
        }
        // Null-safe, so LOADED equals new LoadingState(Status.SUCCESS) but not a SUCCESS state
        // with a message.
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, keeping equal states at equal hashes.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    /**
     * Status of resource loading.
     * RUNNING Resource loading.
     * SUCCESS Resource is loaded successes.
     * FAILED Resource is loaded failed.
     */
    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }
}
