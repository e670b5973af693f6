package com.renvivex.en.util;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.AccountManager;
import com.renvivex.en.config.AppConfig;
import com.renvivex.en.event.MessageType;
import com.renvivex.en.model.HttpBaseInfo;
import com.renvivex.log.loglib.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the cloud API: a form POST to a path under the cloud's base address, with the session
 * token in the "token" header, answered by a JSON envelope {code, message, data}. Call it off the
 * main thread.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    private static final int TIMEOUT_MS = 10000;

    /**
     * form holds keys and values in turn. A request that fails answers CODE_NETWORK_ERROR; one the
     * cloud refuses for an expired token also posts TOKEN_EXPIRED.
     */
    public static <T extends HttpBaseInfo> T post(String path, Class<T> type, String... form) {
        String token = AccountManager.getInstance().getToken();
        T info = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getCloudBaseUrl() + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                info = JsonUtil.fromJson(bytes.toString("UTF-8"), type);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "request " + path + " failed", e);
        }
        if (info == null) {
            try {
                info = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            info.setCode(ErrorHandler.CODE_NETWORK_ERROR);
        } else if (info.getCode() == ErrorHandler.CODE_TOKEN_EXPIRED && token != null) {
            EventBus.getInstance().post(new Event(MessageType.TOKEN_EXPIRED));
        }
        return info;
    }
}
