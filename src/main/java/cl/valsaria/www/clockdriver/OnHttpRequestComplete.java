/*
 * Callback that HttpClient calls with the Response of a finished request.
 */
package cl.valsaria.www.clockdriver;

public interface OnHttpRequestComplete {
    void onComplete(Response status);
}
