/*
 * Two-way result of a finished HTTP request, split by the reply's code.
 */
package unnamed;

/**
 * What ApiClient.handleResponse reports: code 1 with the reply's data, or any other code with its
 * message and the whole body.
 */
public interface HttpCallback {
    void onSuccess(int code, String data);

    void onFailure(int code, String message, String body);
}
