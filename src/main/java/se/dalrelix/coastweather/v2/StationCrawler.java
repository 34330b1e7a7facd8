/*
 * Fetches all stations from a fixed HTTPS endpoint and maps the JSON reply to stations keyed by
 * integer ID. loadStations calls query for the raw text, parses it with Jackson, and wraps any
 * failure, network or parse, in FailedToLoadStationsException. The User-Agent comes from
 * Config.VERSION, so Config.initAppConfig should run before loading.
 */
package se.dalrelix.coastweather.v2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import se.dalrelix.coastweather.v2.exception.FailedToLoadStationsException;

public class StationCrawler {

    public Map<Integer, Station> loadStations() throws FailedToLoadStationsException {

        try {
            final String json = query();

            // The anonymous subclass keeps the generic type, so Jackson converts JSON object keys
            // to Integer and values to Station.
            TypeReference<HashMap<Integer, Station>> typeRef
                    = new TypeReference<HashMap<Integer, Station>>() {};

            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(json, typeRef);

        } catch (Exception e){
            throw new FailedToLoadStationsException(e);
        }
    }

    private String query() throws IOException {
        URL url = new URL("https://weather-data.example/");
        final HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        // Sent as a POST whose body is empty: the output stream is opened and closed without
        // writing.
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", Config.VERSION);
        con.setRequestProperty("Accept-Encoding", "gzip");
        con.setInstanceFollowRedirects(true);

        con.setUseCaches(false);
        con.setDoOutput(true);
        con.setDoInput(true);

        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.flush();
        wr.close();

        // The reply is always read through GZIPInputStream, so the server must send gzip data or
        // reading throws an IOException.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(con.getInputStream()), Charset.forName("UTF-8")));

        final StringBuffer response = new StringBuffer();
        try {
            String inputLine;

            // Lines are appended without separators; JSON does not depend on line breaks, so the
            // parsed result is unchanged.
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            reader.close();
        }

        return response.toString();
    }

}
