/*
 * Base for server-backed fragments: it holds the host activity, a Handler that subclasses build in
 * initHandler, and a params map kept across calls. business first fetches the server time, then
 * fills params (optionally with an AES-encrypted body and an MD5 digest) and queues the
 * GsonRequest the subclass builds from them. Network failures become a General posted as message
 * -1 through getErrMsg. Requests are tagged with the fragment so onDestroyView can cancel them,
 * and the handler is dropped there. Activity launches get a slide-in transition.
 */
package com.lorretro.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.BaseFragmentActivity;
import com.lorretro.app.R;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.widget.SXApplication;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public abstract class BaseFragment extends Fragment {
    protected BaseFragmentActivity mainActivity;
    protected Handler handler;
    protected HashMap<String, String> params;
    /**
     * Set true by business and reset to false by the subclass's handler or by a failed time
     * request; package-private, so subclasses in this package share it.
     */
    boolean isPulling = false;


    // ---start 跳转动画------
    public void startActivityWithAnim(Class<?> tag) {
        // Every launch helper sets the host's int_tag to 0 before starting the activity.
        mainActivity.int_tag = 0;
        Intent i = new Intent(getActivity(), tag);
        startActivityWithAnim(i);
    }

    public void startActivityWithAnim(Intent intent) {
        mainActivity.int_tag = 0;
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_from_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Overriding this applies the slide transition to every startActivityForResult, including
        // the Class overload below.
        super.startActivityForResult(intent, requestCode);
        mainActivity.int_tag = 0;
        getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_from_left);
    }

    public void startActivityForResult(Class<?> tag, int requestCode) {
        mainActivity.int_tag = 0;
        startActivityForResult(new Intent(getActivity(), tag), requestCode);
    }

    // ---end---

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseFragmentActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (BaseFragmentActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (SXApplication.getInstance().mRequestQueue != null) {
            // Both the time request and the API request are tagged with this fragment, so this
            // cancels every pending call it made.
            SXApplication.getInstance().mRequestQueue.cancelAll(this);
        }
        if (handler != null) {
            // With the handler gone, getErrMsg posts nothing after the view is destroyed.
            handler = null;
        }
        super.onDestroyView();
    }

    abstract void initHandler();

    /**
     * Two requests run in order: the server time first, then, from its reply, the API call built
     * by apiRequest.
     */
    public void business(final boolean isEncrypt, final ApiRequest apiRequest, final String body) {
        isPulling = true;
        StringRequest stringRequest = new StringRequest(ConstantValue.APP_URI + "/server/time.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String serverTime) {
                        isPulling = true;
                        if (isEncrypt) {
                            // params outlives single calls, so the fixed keys are added once,
                            // while serverTime, timestamp, body and digest are overwritten on each
                            // call.
                            if (params == null) {
                                params = new HashMap<>();
                                params.put("version", "1.0");
                                params.put("agenterid", "889931");
                                params.put("source", "1");
                            } else {
                                if (!params.containsKey("version")) {
                                    params.put("version", "1.0");
                                    params.put("agenterid", "889931");
                                    params.put("source", "1");
                                }
                            }
                            params.put("serverTime", serverTime);
                            String time = ConstantValue.format.format(new Date());
                            params.put("timestamp", time);
                            // The body is sent AES-encrypted, but the digest covers the plain
                            // text: MD5 of timestamp, key and body joined, hex-encoded by
                            // Hex.encodeHex as 32 lowercase characters.
                            params.put("body", Cryptos.aesEncrypt(body, ConstantValue.AES_PASSWORD));
                            String orgInfo = time + ConstantValue.AES_PASSWORD + body;
                            String md5Hex = new String(Hex.encodeHex(DigestUtils.md5(orgInfo)));
                            params.put("digest", md5Hex);
                        } else {
                            // Without encryption only serverTime is added; the body string is not
                            // put into params on this path.
                            if (params == null) {
                                params = new HashMap<>();
                            }
                            params.put("serverTime", serverTime);
                        }
                        GsonRequest rep = apiRequest.Sendrequest(params);
                        rep.setTag(BaseFragment.this);
                        rep.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
                        SXApplication.getInstance().addToRequestQueue(rep);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the time request fails no API request is sent, so the pull state is cleared
                // here.
                isPulling = false;
                getErrMsg(error);
            }
        });
        stringRequest.setTag(this);
        stringRequest.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
        SXApplication.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Maps the Volley error class to a local status code from 800 to 805 with a message for the
     * user; nothing is posted when the handler is null.
     */
    public void getErrMsg(VolleyError error) {
        if (handler != null) {
            General general = new General();
            if (error instanceof NetworkError) {
                general.sc = "800";
                general.mes = "未链接到服务器，请检查网络是否链接";
            } else if (error instanceof NoConnectionError) {
                general.sc = "800";
                general.mes = "未链接到服务器，请检查网络是否链接";
            } else if (error instanceof ServerError) {
                general.sc = "801";
                general.mes = "服务器返回错误";
            } else if (error instanceof AuthFailureError) {
                general.sc = "802";
                general.mes = "身份验证错误";
            } else if (error instanceof ParseError) {
                general.sc = "803";
                general.mes = "数据转换错误";
            } else if (error instanceof TimeoutError) {
                general.sc = "804";
                general.mes = "链接超时，请检查网络是否链接";
            } else {
                general.sc = "805";
                general.mes = "其他错误";
            }
            // Posting as message -1 lets subclass handlers treat local failures like a server
            // status.
            Message message = handler.obtainMessage(-1);
            message.obj = general;
            handler.sendMessage(message);
        }

    }

}
