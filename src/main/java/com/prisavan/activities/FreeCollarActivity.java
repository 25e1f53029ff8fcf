package com.prisavan.activities;

/** Free coupons of an exam (extra categoryId): a screen of the other version that this program only opens; it shows it empty. */
public class FreeCollarActivity extends BaseActivity {
}
