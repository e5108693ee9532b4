package com.ralnerix.wave52.NetworkUtils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import java.io.IOException;

public class NwRequest<T> {
    private final RequestQueue requestQueue;
    private final Class<T> responseClass;

    public NwRequest(Context context, RequestQueue requestQueue, Class<T> responseClass) {
        this.requestQueue = requestQueue;
        this.responseClass = responseClass;
    }

    public interface NatworkTaskResult {
        void onTaskCompleted(Object result, String message);
    }

    /**
     * Sends body as JSON and hands the answer, read into T, to taskResult on the main thread;
     * on a network or parse error the result is null and message tells why. The queue is stopped once the
     * answer is in, as each job starts its own for its one request.
     */
    public void loadDataWithoutDialog(int method, JSONObject body, String url, final NatworkTaskResult taskResult) {
        requestQueue.add(new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    taskResult.onTaskCompleted(new ObjectMapper().readValue(response.toString(), responseClass), null);
                } catch (IOException e) {
                    taskResult.onTaskCompleted(null, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                taskResult.onTaskCompleted(null, error.toString());
            }
        }));
    }
}
