/*
 * Contact form that takes an e-mail, a name and a message, checks them while the user types and
 * again on submit, then posts them to the support endpoint. bindViews must run before
 * setupListeners, because the watchers and validators use the fields it fills. On submit the three
 * checks run in order and stop at the first failure, which marks that field and focuses it. A
 * progress dialog shows while the request runs; success closes the screen with a toast, and an
 * HTTP error or network failure keeps it open with an error toast.
 */
package com.alnefen.animal_wastickers.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.alnefen.animal_wastickers.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import api.ApiService;

import model.ServerReply;

import toast.ToastHelper;

public class SupportActivity extends AppCompatActivity
{
    /**
     * Created in submitForm and dismissed in both request callbacks.
     */
    private ProgressDialog progressDialog;

    private EditText emailInput;
    private EditText nameInput;
    private EditText messageInput;

    private TextInputLayout emailLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout messageLayout;

    private Button submitButton;

    // focus on view with error
    private void focusView(View v)
    {
        // The keyboard is forced visible only when the view actually took focus.
        if (v.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    // check for valid e-mail adress
    private static boolean isValidEmail(String email)
    {
        // Requires a full match against Android's e-mail pattern; an empty string fails before the
        // matcher runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // validate e-mail adress
    private boolean validateEmail()
    {
        // Trimmed before checking, so surrounding spaces pass; submitForm still sends the
        // untrimmed text.
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email))
        {
            emailLayout.setError(getString(R.string.error_mail_valide));
            focusView(emailInput);
            return false;
        }
        else
        {
            // Turning the error state off also removes the message left by an earlier failed
            // check.
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    // validate display name
    private boolean validateName()
    {
        // Emptiness is tested on trimmed text but length on raw text: "ab" fails, while " ab"
        // passes because its raw length is 3.
        if (nameInput.getText().toString().trim().isEmpty() || nameInput.getText().length() < 3)
        {
            nameLayout.setError(getString(R.string.error_short_value));
            focusView(nameInput);
            return false;
        }
        else
        {
            nameLayout.setErrorEnabled(false);
        }
        return true;
    }

    // validate msg length
    private boolean validateMessage()
    {
        // Same rule as validateName, applied to the message.
        if (messageInput.getText().toString().trim().isEmpty() || messageInput.getText().length() < 3)
        {
            messageLayout.setError(getString(R.string.error_short_value));
            focusView(messageInput);
            return false;
        }
        else
        {
            messageLayout.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.contact_us));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like Back, with the same slide animation.
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // setup listeners for each field
    public void setupListeners()
    {
        // Each watcher rechecks only its own field after every edit, so its error appears or
        // clears while the user types.
        emailInput.addTextChangedListener(new FieldWatcher(emailInput));
        nameInput.addTextChangedListener(new FieldWatcher(nameInput));
        messageInput.addTextChangedListener(new FieldWatcher(messageInput));
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitForm();
            }
        });
    }

    // text-changed watcher
    private class FieldWatcher implements TextWatcher
    {
        private View view;

        private FieldWatcher(View view)
        {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Picks the validator by the watched view's id; any other id does nothing.
            switch (view.getId())
            {
                case R.id.support_input_email:
                    validateEmail();
                    break;
                case R.id.support_input_message:
                    validateMessage();
                    break;
                case R.id.support_input_name:
                    validateName();
                    break;
            }
        }
    }

    // bind view elements
    public void bindViews()
    {
        emailInput      = findViewById(R.id.support_input_email);
        messageInput    = findViewById(R.id.support_input_message);
        nameInput       = findViewById(R.id.support_input_name);

        emailLayout     = findViewById(R.id.support_input_layout_email);
        messageLayout   = findViewById(R.id.support_input_layout_message);
        nameLayout      = findViewById(R.id.support_input_layout_name);

        submitButton       = findViewById(R.id.support_button);
    }

    // submit support-me form
    public void submitForm()
    {
        // return if invalid input
        if (!validateEmail())
            return;
        // Name and message are checked only after the e-mail passes, so at most one field is
        // flagged per submit.
        if (!validateName())
            return;
        if (!validateMessage())
            return;

        // alert user about process
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_login));

        // make api call for send-message
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Sends the raw field text in the order e-mail, name, message.
        Call<ServerReply> call = api.sendSupport(emailInput.getText().toString(), nameInput.getText().toString(), messageInput.getText().toString());
        call.enqueue(new Callback<ServerReply>()
        {
            @Override
            public void onResponse(Call<ServerReply> call, Response<ServerReply> response)
            {
                // Only HTTP success closes the screen; the reply body is not inspected.
                if (response.isSuccessful())
                {
                    ToastHelper.makeSuccessToast(getApplicationContext(), getResources().getString(R.string.message_sended), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                {
                    ToastHelper.makeErrorToast(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }

                // Runs in both branches, after the toast.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerReply> call, Throwable t)
            {
                // dismiss dialog
                progressDialog.dismiss();
                ToastHelper.makeErrorToast(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
