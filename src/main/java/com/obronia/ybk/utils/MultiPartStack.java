/*
 * Volley HurlStack subclass that adds nothing and behaves exactly like HurlStack.
 */
package com.obronia.ybk.utils;

import com.android.volley.toolbox.HurlStack;

public class MultiPartStack extends HurlStack 
{
}
