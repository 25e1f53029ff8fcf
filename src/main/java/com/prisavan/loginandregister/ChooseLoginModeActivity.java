package com.prisavan.loginandregister;

import cn.selvenor.main.LogInActivity;

/** Choosing how to sign in: this program's entry screen with its register and log-in buttons. */
public class ChooseLoginModeActivity extends LogInActivity {
}
