package ole.cr.tobecheck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.api.RestClient;
import ole.cr.tobecheck.api.model.ApiResponse;
import ole.cr.tobecheck.api.model.UserResponse;
import ole.cr.tobecheck.application.ToBeCheckApplication;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.job.DownloadDataJob;
import ole.cr.tobecheck.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher. A user already logged in goes straight to the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText userTxt;
    private EditText passwordTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (User.getCurrentUser() != null) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);
        userTxt = (EditText) findViewById(R.id.userTxt);
        passwordTxt = (EditText) findViewById(R.id.passwordTxt);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        final String userName = userTxt.getText().toString().trim();
        final String password = passwordTxt.getText().toString().trim();

        if (userName.isEmpty()) {
            Utils.showToast(this, R.string.login_user_empty_error);
        } else if (password.isEmpty()) {
            Utils.showToast(this, R.string.login_password_empty_error);
        } else {
            // The password travels as its MD5, the form it is kept in.
            new RestClient();
            RestClient.getApi().login(Generics.md5(password), userName, new Callback<ApiResponse<UserResponse>>() {
                @Override
                public void success(ApiResponse<UserResponse> userApiResponse, Response response) {
                    if (userApiResponse.getValue() == null) {
                        Utils.showToast(LoginActivity.this, R.string.login_password_incorrect_error);
                        return;
                    }
                    User user = userApiResponse.getValue().toUser();
                    user.setPassword(Generics.md5(password));
                    user.login();
                    ToBeCheckApplication.getInstance().getJobManager().addJobInBackground(new DownloadDataJob());
                    openMain();
                }

                @Override
                public void failure(RetrofitError error) {
                    Utils.showToast(LoginActivity.this, R.string.connection_error);
                }
            });
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
