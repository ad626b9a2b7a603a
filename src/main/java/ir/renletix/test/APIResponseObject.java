package ir.renletix.test;

/**
 * What APIAccessTask got back: the HTTP response code and body, or -1 and the error when the
 * request failed.
 */
public class APIResponseObject {

    /**
     * -1 when the request failed before any code arrived.
     */
    public int responseCode;
    public String response;
}
