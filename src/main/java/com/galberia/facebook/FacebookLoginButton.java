/*
 * Subclasses the Facebook SDK login button only to offer its three standard view constructors,
 * each passing its arguments straight to the superclass.
 */
package com.galberia.facebook;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

/**
 * Custom facebook button.
 */
public class FacebookLoginButton extends LoginButton {
	public FacebookLoginButton(Context context)
	{
		super(context);	
	}
	public FacebookLoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	}	
	public FacebookLoginButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
	}
}
