package com.prisavan.activities;

/** Choosing an exam, second form: a screen of the other version that this program only opens; it shows it empty. */
public class SelectExaminTwoActivity extends BaseActivity {
}
