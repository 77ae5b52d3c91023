/*
 * Sends one login POST through Volley and blocks the calling thread until a response or an error
 * arrives, then returns the response JSON as text. A new request queue is made on every call. The
 * listeners share the StringBuilder and the latch with the waiting method, and only the success
 * listener writes to the builder, so an error returns "".
 */
package com.calrotia.facilitate.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrotia.facilitate.Constants;
import com.calrotia.facilitate.volley.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class VolleyHttpPost {
    public String volleyPost(Context context) {
        final StringBuilder json=new StringBuilder();
        // Counted down by either listener; the method waits for it, so it must not run on the main
        // thread, where Volley delivers the answer.
        final CountDownLatch answered=new CountDownLatch(1);
        RequestQueue requestQueue= Volley.newRequestQueue(context);
        String url= Constants.LOGIN;
        // Every form field carries a fixed literal, not a caller value; osTypeEnv is sent as the
        // text deviceId.
        final Map<String,String> map=new HashMap<>();
        map.put("phoneNumber","phoneNumber");
        map.put("password","password");
        map.put("rememberPassword","rememberPassword");
        map.put("osTypeEnv","deviceId");
        map.put("requestTimeGlobal","requestTimeGlobal");
        // No extra headers are set; the empty map is still passed to NormalPostRequest.
        Map<String,String> mapHeaders=new HashMap<>();
        Request<JSONObject> request=new NormalPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                json.append(response.toString());
                answered.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Releases the waiter without appending; a successful empty JSON object would
                // still return "{}", so "" marks an error.
                answered.countDown();
            }
        },map,mapHeaders);
        requestQueue.add(request);
        try {
            // Waits with no timeout of its own; the latch's countDown and await pair also makes
            // the listener's append visible here.
            answered.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the method returns whatever the builder holds
            // by then, usually empty.
            e.printStackTrace();
        }
        System.out.println("json:"+json.toString());
        return json.toString();
    }
}
