package cl.valsaria.www.clockdriver;

/**
 * Respuesta de una solicitud http: si fue satisfactoria y el contenido recibido.
 */
public class Response {

    private boolean success;
    private String result;

    public Response(boolean success, String result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }
}
