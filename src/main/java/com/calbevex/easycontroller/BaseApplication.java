package com.calbevex.easycontroller;

/**
 * Common base for the app's Application class.
 */
public class BaseApplication extends android.app.Application {
}
