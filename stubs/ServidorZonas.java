/*
 * Stand-in del web service ssgtp de la empresa (no disponible aquí): responde
 * GET /ssgtp_request/sinavicon_zonas?&e=EMPRESA&t=TERMINAL con el arreglo JSON de las
 * zonas de control de ese terminal, leídas del archivo de datos en cada solicitud.
 * Una zona por línea: empresa;terminal;zona_control;nombre;latitud;longitud;alcance
 *
 *   java stubs/ServidorZonas.java [puerto] [archivo de datos]    (8080, stubs/zonas.txt)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ServidorZonas {

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path datos = Paths.get(args.length > 1 ? args[1] : "stubs/zonas.txt");
        iniciar(puerto, datos);
        System.out.println("ssgtp en 127.0.0.1:" + puerto + ", zonas de " + datos);
    }

    public static HttpServer iniciar(int puerto, Path datos) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/ssgtp_request/sinavicon_zonas", intercambio -> responder(intercambio, datos));
        servidor.start();
        return servidor;
    }

    private static void responder(HttpExchange intercambio, Path datos) throws IOException {
        String empresa = "", terminal = "";
        String consulta = intercambio.getRequestURI().getQuery();
        for (String parametro : (consulta == null ? "" : consulta).split("&")) {
            if (parametro.startsWith("e=")) empresa = parametro.substring(2);
            if (parametro.startsWith("t=")) terminal = parametro.substring(2);
        }

        StringBuilder json = new StringBuilder("[");
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            String[] campo = linea.split(";");
            if (campo.length < 7 || !campo[0].trim().equals(empresa) || !campo[1].trim().equals(terminal)) continue;
            if (json.length() > 1) json.append(',');
            json.append("{\"zona_control\":").append(Integer.parseInt(campo[2].trim()))
                .append(",\"nombre\":\"").append(campo[3].trim().replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\",\"latitud\":").append(Double.parseDouble(campo[4].trim()))
                .append(",\"longitud\":").append(Double.parseDouble(campo[5].trim()))
                .append(",\"alcance\":").append(Integer.parseInt(campo[6].trim())).append('}');
        }
        byte[] cuerpo = json.append(']').toString().getBytes(StandardCharsets.UTF_8);

        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
