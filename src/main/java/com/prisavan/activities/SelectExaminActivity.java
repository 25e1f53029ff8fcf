package com.prisavan.activities;

/** Choosing an exam: a screen of the other version that this program only opens; it shows it empty. */
public class SelectExaminActivity extends BaseActivity {
}
