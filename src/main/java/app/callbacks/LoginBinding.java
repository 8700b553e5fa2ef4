package app.callbacks;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.waspointwifi.R;

/**
 * The views of the login screen, looked up once from the root of activity_login.
 */
public final class LoginBinding {
   public final Button btnLogin;
   public final EditText username;
   public final EditText password;

   public LoginBinding(View root) {
      this.btnLogin = root.findViewById(R.id.btnLogin);
      this.username = root.findViewById(R.id.etUsername);
      this.password = root.findViewById(R.id.etPassword);
   }
}
