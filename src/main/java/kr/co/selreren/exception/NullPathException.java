package kr.co.selreren.exception;

/**
 * Reported when a download has no target path.
 */
public class NullPathException extends Exception {
    public NullPathException(String message) {
        super(message);
    }
}
