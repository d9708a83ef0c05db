/*
 * Shows the signed-in user's referral code beside promotional text, copies the code to the
 * clipboard on tap, and shares the card's marketing link through the Facebook share dialog.
 * callbackManager must exist before setupFacebookCallback registers with it. onActivityResult
 * forwards every result to callbackManager so the Facebook SDK can report success, cancel or error
 * to that callback. The share button calls callInviteFrndPopup, and getInviteFrinedType returns
 * SHARE_POPUP whatever type it is given.
 */
package com.galberia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.application.GalberiaApplication;

public class InviteFriendsActivity extends BaseAuthenticationActivity {
	
	protected TextView discountText;
	protected TextView inviteCodeText;
	protected View shareButton;
	protected CallbackManager callbackManager;
	protected ShareDialog shareDialog;
	
	protected void setupFacebookCallback(){
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Toast.makeText(InviteFriendsActivity.this,
								getString(R.string.fb_share_success), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {
						// The SDK message is used only when it is non-empty and not the literal
						// text null; otherwise the generic error text is shown.
						String err = getString(R.string.generic_error);
						if (error != null && !TextUtils.isEmpty(error.getMessage())
								&& !error.getMessage().equalsIgnoreCase("null"))
							err = error.getMessage();
						showErrorAlertDialog(InviteFriendsActivity.this,
								getString(R.string.str_Error), err,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								});

					}
				});
	}
	
	/**
	 * Fills three placeholders from the current user, then renders the result as HTML. Example:
	 * Use {{referral_code}}, {{first_name}} with code ABC and first name Ann becomes Use ABC, Ann.
	 * It needs a current user with non-null values, which initViews checks before calling.
	 */
	protected void setDiscountText(String  text){
		String parsedDiscountText = text.replace("{{referral_code}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());
		parsedDiscountText = parsedDiscountText.replace("{{first_name}}", GalberiaApplication.getAppliation().getCurrentUser().getFirstName());
		parsedDiscountText = parsedDiscountText.replace("{{last_name}}", GalberiaApplication.getAppliation().getCurrentUser().getLastName());
		discountText.setText(Html.fromHtml(parsedDiscountText));
	}
	
	protected void initViews(){
		discountText = (TextView)findViewById(R.id.InviteFrndDiscText);
		inviteCodeText = (TextView)findViewById(R.id.InviteFrndInviteCode);
		shareButton = (Button)findViewById(R.id.InviteFrndShare);
		
		if(GalberiaApplication.getAppliation().getCurrentUser() != null){
			String promoTitleText = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle();
			String inviteTitleText = GalberiaApplication.getAppliation().getCurrentCard().getShareInviteCodeDescription();
			
			// The invite description is preferred over the promo title; if neither is non-empty,
			// the discount text keeps its layout value.
			if(inviteTitleText != null && inviteTitleText.length() > 0){
				setDiscountText(inviteTitleText);
			}else if(promoTitleText != null && promoTitleText.length() > 0){
				setDiscountText(promoTitleText);
			}
			inviteCodeText.setText(GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());			
		}
		// The copy listener is set even with no user, and copies whatever text the code view
		// shows.
		inviteCodeText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				String galberiaCodeText = inviteCodeText.getText().toString().trim();
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("", galberiaCodeText);
				if(clip!=null){
					clipboard.setPrimaryClip(clip);
				}
				showCopiedToast();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				callInviteFrndPopup();
			}
		});
	}
	
	protected void showCopiedToast(){
		Toast.makeText(getApplicationContext(),getString(R.string.str_copied_clipboard), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected InviteType getInviteFrinedType(InviteType type) {
		return InviteType.SHARE_POPUP;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);	
		initViews();	
		
		// Created before setupFacebookCallback, which registers the share callback with this
		// manager.
		callbackManager = CallbackManager.Factory.create();
		setupFacebookCallback();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook SDK finish the share and call the registered
		// callback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void shareOnFacebook(String msg) {
		// When the dialog cannot show link content, nothing is shared; otherwise the marketing
		// link is shared with msg as its quote.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
	        ShareLinkContent linkContent = new ShareLinkContent.Builder()	        		
	        		.setContentUrl(Uri.parse(GalberiaApplication.getAppliation().getCurrentCard().getMarketingLink()))
	                .setQuote(msg)
	                .build();
	        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
	    }
	}
}
