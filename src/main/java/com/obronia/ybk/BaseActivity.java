package com.obronia.ybk;

import net.tsz.afinal.FinalActivity;

/**
 * Base of the app's screens: FinalActivity injects each @ViewInject field in setContentView.
 */
public class BaseActivity extends FinalActivity {

}
