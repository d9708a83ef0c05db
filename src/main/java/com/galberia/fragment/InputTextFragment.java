package com.galberia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.ProfileFields;
import com.galberia.utilities.Util;

/**
 * Fragment to recieve input text from the user.
 */
public class InputTextFragment extends Fragment {

	
	private View viewRoot = null;
	private EditText answerInputBox = null;
	private ProfileFields questionObj = null;
	
	/**
	 * Interface which any fragment activity using this fragment must implement.
	 * Method implementers need to update the response as per the action on this fragment.
	 */
	private OnAnswerUpdated onOptionClicked = null;
	private boolean isInEditMode = false;
	
	@Override
	public void onAttach(Activity activity) {
	     super.onAttach(activity);
	     try {
	    	 onOptionClicked = (OnAnswerUpdated)activity;
	     } catch (ClassCastException e) {
	    	 throw new ClassCastException(activity.toString() + " must implement onDataPass");
	     }
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		viewRoot = inflater.inflate(R.layout.fragment_input_box, container, false);
		
		/*
		 * Get the fragment arguments
		 */
		Bundle arguments = getArguments();
		// A missing INDEX defaults to 0, the first profile field; the arguments bundle itself must
		// be set.
		int questionBoxIndex = arguments.getInt("INDEX", 0);
		isInEditMode = arguments.getBoolean(getString(R.string.INTENT_Extra_inEditMode)); 			// will be set to true if this response is from edit mode
		
		// The index points into the current card's profile field list, and an index out of range
		// throws.
		questionObj = (ProfileFields)GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields().get(questionBoxIndex);
		
		answerInputBox = (EditText) viewRoot.findViewById(R.id.et_answer_input_box); 		// edit text field to input the answer
		
		// A size of 0 or less means no length limit.
		if (questionObj.getSize() > 0) {
			answerInputBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(questionObj.getSize())});
		}
		
		// Each recognised type sets its own input behaviour; any other type keeps the layout's
		// default.
		if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.EMail) 		// data type can be email
			answerInputBox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.NU) 	// data type can be numeric
			answerInputBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.PH) 	// data type can be phone
			answerInputBox.setInputType(InputType.TYPE_CLASS_PHONE);
		else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.ML) 	// data type can be multiline
		{
			// setSingleLine(false) runs first; the setInputType call after it replaces the whole
			// input type with the multi-line flag.
			answerInputBox.setSingleLine(false);
			answerInputBox.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
		else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.SL) 	// data type can be singleline
			answerInputBox.setSingleLine(true);
		
		/*
		 * Update the previous input to edittext if User is in editing mode to show the previous response corresponding to that question
		 */
		if (isInEditMode)
		{
			// Previous answers are keyed by the field's code; a missing entry leaves the box
			// empty.
			String temp = (String)GalberiaApplication.getAppliation().getCurrentUser().getProfileFieldAnswers().get(questionObj.getCode());
			if (temp != null)
				answerInputBox.setText(temp);
		}
		
		Util.showKeypad(getActivity(), answerInputBox);
		
		answerInputBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text reports removal instead of an answer, so the host never receives "".
				if (answerInputBox.getEditableText().toString().length() > 0)
					onOptionClicked.onAddedTextInInput(answerInputBox.getEditableText().toString());
				else
					onOptionClicked.onInputTextRemoved();
			}
		});
		return viewRoot;
	}
	
	@Override
	public void onDetach() {
		// Runs before super.onDetach, while getActivity still returns the host.
		Util.hideKeypad(getActivity(), answerInputBox);
		super.onDetach();
	}
}
