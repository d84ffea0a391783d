/*
 * Screen that collects an email, a new password and its confirmation, checks them locally, and
 * posts them as JSON to the reset-password endpoint. The stored token is sent as an Authorization
 * header. onCreate sets the layout and then calls init, which binds the views, toolbar and
 * navigation drawer and loads the shared preferences that getHeaders later reads, so init must run
 * before any click. onClick checks the fields in order and calls resetPassword only when all
 * checks pass. resetPassword shows a progress dialog and hides it in the success, parse-failure
 * and network-error callbacks alike.
 */
package com.zennetia.fortunatepeople.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennetia.fortunatepeople.R;
import com.zennetia.fortunatepeople.extra.L;
import com.zennetia.fortunatepeople.extra.UrlLinks;
import com.zennetia.fortunatepeople.fragment.NavigationDrawerFragment;
import com.zennetia.fortunatepeople.network.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.sentry.core.Sentry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static com.zennetia.fortunatepeople.extra.Constants.SHARED_PREFERENCES_FILE;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener
{

    Toolbar toolbar;
    NavigationDrawerFragment drawerFragment;
    EditText edit_email_reset,edit_password_reset,edit_confirm_password_reset;
    Button btn_reset_password;
    SharedPreferences sharedPreferences;
    /**
     * Holds the activity itself, so the anonymous Volley listeners can show dialogs and toasts,
     * where this would refer to the listener.
     */
    Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mContext = ResetPasswordActivity.this;
        init();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_reset);
        edit_email_reset = findViewById(R.id.edit_email_reset);
        edit_password_reset = findViewById(R.id.edit_password_reset);
        edit_confirm_password_reset = findViewById(R.id.edit_confirm_password_reset);
        btn_reset_password = findViewById(R.id.btn_reset_password);

        setSupportActionBar(toolbar);
        // The action bar is null-checked because setSupportActionBar does not guarantee one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Reset Password");
        }

        // The layout must contain this fragment id, or the cast result is null and setUp throws;
        // onOptionsItemSelected also relies on this field.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawerLayout), toolbar);
        // Preferences are read only later, inside getHeaders; with no saved token the header
        // becomes "Token " with nothing after it.
        sharedPreferences=getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);

        btn_reset_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_reset_password)
        {
            // Checks stop at the first failing field, so only that field gets an error and focus.
            // A field holding only spaces passes this empty check, yet resetPassword sends it
            // trimmed, as an empty string.
            if(edit_email_reset.getText().toString().isEmpty())
            {
                edit_email_reset.setError("please enter email");
                edit_email_reset.requestFocus();
            }
            else if (edit_password_reset.getText().toString().isEmpty())
            {
                edit_password_reset.setError("please enter password");
                edit_password_reset.requestFocus();
            }
            else if (edit_confirm_password_reset.getText().toString().isEmpty())
            {
                edit_confirm_password_reset.setError("please enter confirm password");
                edit_confirm_password_reset.requestFocus();
            }
            else if(!edit_password_reset.getText().toString().equals(edit_confirm_password_reset.getText().toString()))
            {
                edit_confirm_password_reset.setError("Password & confirm password are not same");
                edit_confirm_password_reset.requestFocus();
            }
            else
            {
                /**
                 * All validation Pass
                 */
                resetPassword();
            }
        }
    }

    private void resetPassword()
    {
        // These three keys become the JSON request body through new JSONObject(map).
        Map<String,String> map = new HashMap<>();
        map.put("email",edit_email_reset.getText().toString().trim());
        map.put("password",edit_password_reset.getText().toString().trim());
        map.put("confirmpassword",edit_confirm_password_reset.getText().toString().trim());

        // Declared final so the response and error callbacks below can close the dialog.
        final ProgressDialog mProgressDialog = L.showDialog(mContext);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , UrlLinks.RESET_PASSWORD
                , new JSONObject(map)
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("RESET_PASSWORD","->"+response);

                    // An error reply carries a non_field_errors array, and only its first message
                    // is toasted. An empty array just closes the dialog, as does any reply without
                    // the key.
                    if (response.has("non_field_errors"))
                    {
                        if(response.getJSONArray("non_field_errors").length()>0){
                            L.t(mContext,response.getJSONArray("non_field_errors").getString(0));
                        }
                        L.hideDialog(mProgressDialog);
                    }
                    else
                    {
                        L.hideDialog(mProgressDialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                    L.hideDialog(mProgressDialog);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                L.t(mContext, "Some error occurred. Please try again later");
                L.hideDialog(mProgressDialog);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put( "Authorization" , "Token "+sharedPreferences.getString("token",""));
                return headers;


            }
        };
        // The request goes on the shared queue; Volley delivers both callbacks on the main thread,
        // so they may touch views and dialogs.
        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow opens or closes the drawer rather than going back; other items return
        // false so default handling applies.
        if (id==android.R.id.home)
        {
            drawerFragment.toggleDrawer();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_CANCELED to the caller, even after a successful reset.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Opens the choose dialog.
     * @param v - Record Button
     */
    public void onRecordActionButtonClick(View v) {
        // The public View-parameter signature is what an android:onClick attribute in XML
        // requires.
        L.openChooseDialog(this);
    }
}
