/*
 * Lets a user ask for a password reset link. The email field is prefilled from the launching
 * intent's "email" extra, and the send button checks that it is not blank before posting it as
 * JSON through the shared Volley queue. A progress dialog shows while the request is in flight and
 * closes on every outcome. The server's "msg", or else its first non-field error, is shown as a
 * toast.
 */
package com.zennetia.fortunatepeople.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.extra.L;
import com.zennetia.fortunatepeople.extra.UrlLinks;
import com.zennetia.fortunatepeople.network.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.sentry.core.Sentry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to mail a password reset link to the given email.
 */
public class PasswordRecoveryActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edit_email_recovery;
    Button btn_send_reset_link;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        mContext = PasswordRecoveryActivity.this;
        edit_email_recovery = findViewById(R.id.edit_email_recovery);
        btn_send_reset_link = findViewById(R.id.btn_send_reset_link);
        // A missing extra gives null, which leaves the field empty.
        edit_email_recovery.setText(getIntent().getStringExtra("email"));
        btn_send_reset_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only blank input is rejected here; the format of the address is not checked.
        if (edit_email_recovery.getText().toString().trim().isEmpty()) {
            edit_email_recovery.setError("please enter email");
            edit_email_recovery.requestFocus();
        } else {
            sendResetLink();
        }
    }

    private void sendResetLink() {
        Map<String, String> map = new HashMap<>();
        // The request body holds a single key, "email", with the trimmed text.
        map.put("email", edit_email_recovery.getText().toString().trim());
        final ProgressDialog mProgressDialog = L.showDialog(mContext);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, UrlLinks.SEND_PASSWORD_RESET_LINK, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("SEND_RESET_LINK", "->" + response);
                            // A "msg" key takes precedence; otherwise the first entry of
                            // "non_field_errors" is shown. If neither key exists, getJSONArray
                            // throws, the catch reports the exception, and no toast appears.
                            if (response.has("msg")) {
                                L.t(mContext, response.getString("msg"));
                            } else if (response.getJSONArray("non_field_errors").length() > 0) {
                                L.t(mContext, response.getJSONArray("non_field_errors").getString(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Sentry.captureException(e);
                        }
                        // This call sits outside the try, so the dialog closes even when the body
                        // could not be read.
                        L.hideDialog(mProgressDialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network failures and error HTTP statuses reach this listener. They all get the
                // same generic message, and the server's error body is not shown.
                L.t(mContext, "Some error occurred. Please try again later");
                L.hideDialog(mProgressDialog);
            }
        });
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
