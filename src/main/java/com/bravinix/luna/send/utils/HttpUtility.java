package com.bravinix.luna.send.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts to the Weibo API; an error answer becomes a WeiboException carrying Weibo's error text and
 * code.
 */
public class HttpUtility {

    public static String post(String url, Map<String, String> params) throws WeiboException {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            return send(url, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new WeiboException("网络状况不佳...", 0);
        }
    }

    public static String upload(String url, Map<String, String> params, byte[] pic) throws WeiboException {
        String boundary = "----LunaBoundary" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\""
                    + "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(pic);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new WeiboException("网络状况不佳...", 0);
        }
        return send(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    protected static String send(String url, String contentType, byte[] body) throws WeiboException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            String answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 400) {
                JSONObject error = new JSONObject(answer);
                throw new WeiboException(error.optString("error"), error.optInt("error_code"));
            }
            return answer;
        } catch (IOException | JSONException e) {
            throw new WeiboException("网络状况不佳...", 0);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
