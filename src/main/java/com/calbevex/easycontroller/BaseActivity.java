/*
 * Shared base for the app's activities; it adds nothing to UmengActivity.
 */
package com.calbevex.easycontroller;

public class BaseActivity extends UmengActivity {
}
