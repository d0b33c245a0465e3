/*
 * Performs an HTTP GET and wraps the outcome in a Response. solicitar runs on a worker thread,
 * while excecute blocks in join until that thread ends, so onComplete runs on the calling thread.
 * The two threads share only the respuesta field, which the worker writes and the caller reads
 * after join. A status other than 200, any exception, or an interrupted wait gives success false
 * with a null result.
 */
package cl.valsaria.www.clockdriver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Realiza una solicitud GET y entrega la respuesta al listener antes de volver.
 * La solicitud corre en un hilo propio, ya que Android no permite red en el hilo principal.
 */
public class HttpClient {

    private OnHttpRequestComplete listener;
    private Response respuesta;

    public HttpClient(OnHttpRequestComplete listener) {
        this.listener = listener;
    }

    public void excecute(final String url) {

        Thread solicitud = new Thread(new Runnable() {
            @Override
            public void run() {
                respuesta = solicitar(url);
            }
        });
        solicitud.start();

        try {
            // join also makes the worker's write to respuesta visible on this thread; without it
            // the listener could read null.
            solicitud.join();
        } catch (InterruptedException e) {
            respuesta = new Response(false, null);
        }

        listener.onComplete(respuesta);
    }

    private Response solicitar(String url) {
        HttpURLConnection conexion = null;
        try {
            conexion = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 10 000 ms, so an unreachable server ends in a failure Response
            // instead of holding the caller in join.
            conexion.setConnectTimeout(10000);
            conexion.setReadTimeout(10000);

            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Response(false, null);
            }

            // Leemos el contenido completo de la respuesta
            InputStream entrada = conexion.getInputStream();
            ByteArrayOutputStream contenido = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int leidos;
            // Only leidos bytes are copied because the last read usually fills just part of the
            // 4096-byte buffer.
            while ((leidos = entrada.read(buffer)) != -1) {
                contenido.write(buffer, 0, leidos);
            }
            entrada.close();

            return new Response(true, contenido.toString("UTF-8"));
        } catch (Exception e) {
            return new Response(false, null);
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }
}
