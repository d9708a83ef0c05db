/*
 * Walks the user through the profile fields of the application's current card one question at a
 * time, then sends every collected answer to the server in a single PUT. initQuestionScreen loads
 * the field list and shows the question at currentIndex, placing a fragment for that question's
 * data type into the container. The Next button runs handleNext, which checks phone and email
 * answers before moveToNextQuestion advances. The OnAnswerUpdated callbacks store each answer on
 * the field at currentIndex and switch the button's label and enabled state. In edit mode, fields
 * that are not updatable are skipped. Once the index passes the last field, sendProfileUpdate
 * builds the request and calls onProfileUpdated after a successful response.
 */
package com.galberia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.fragment.DateTimeFragment;
import com.galberia.fragment.InputTextFragment;
import com.galberia.fragment.MultiChoiceFragment;
import com.galberia.fragment.OnAnswerUpdated;
import com.galberia.fragment.RatingsFragment;
import com.galberia.models.ProfileFields;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.Validator;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalProfileInfoActivity  extends BaseActivity implements OnAnswerUpdated {

    /**
     * Holds a new transaction each time a question is shown; it is committed at once in
     * setUpQuestionPart.
     */
    protected FragmentTransaction transaction;
    protected TextView questionText;
    protected Button nextButton;
    /**
     * Position in profileFields of the question on screen. The answer callbacks and validation all
     * index the list with it, and onSaveInstanceState stores it under "INDEX".
     */
    protected int currentIndex=0;
    /**
     * Answers written into these elements through setAnswers are what sendProfileUpdate reads back
     * when it builds the request body.
     */
    protected ArrayList<ProfileFields> profileFields=null;
    protected Validator validator=null;
    /**
     * Read from the intent extra, with false as the default. When true, moveToNextQuestion skips
     * fields whose isUpdatable is false, and the flag is passed on to each question fragment.
     */
    protected boolean inEditMode=false;

    /**
     * Returning null makes BaseActivity hide the footer, so this screen has no bottom bar.
     */
    @Override
    protected View addBottomBar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_profile_info);
        // initQuestionScreen must run before anything touches profileFields or nextButton. On a
        // restore it picks up the saved question index before setting them up.
        initQuestionScreen(savedInstanceState);
        validator=new Validator();
    }

    private void setUpQuestionPart(){
        // The last question reads "Done", so with 3 fields index 2 shows "Done" and indexes 0 and
        // 1 show "Skip".
        if (currentIndex==profileFields.size()-1)
                nextButton.setText("Done");
        else
            nextButton.setText("Skip");
        questionText.setText(profileFields.get(currentIndex).getName());

        // A mandatory question starts with the button disabled; only an answer callback enables it
        // again.
        if(profileFields.get(currentIndex).isMandatory())
            nextButton.setEnabled(false);
        else
            nextButton.setEnabled(true);

        Fragment currentFragment;
        Bundle params=new Bundle();
        params.putInt("INDEX",currentIndex);
        params.putBoolean(getString(R.string.INTENT_Extra_inEditMode),inEditMode);
        // MCMA and MCSA both use MultiChoiceFragment, DT uses DateTimeFragment and RT uses
        // RatingsFragment. EMail, ML, SL, NU and PH all share InputTextFragment. Each fragment
        // receives the question index and the edit-mode flag. Any other type returns after the
        // label and question text have already changed, so the previous fragment stays in the
        // container.
        if(profileFields.get(currentIndex).getData_type()== ProfileFields.TypeOfQuestion.MCMA){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new MultiChoiceFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()== ProfileFields.TypeOfQuestion.MCSA){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new MultiChoiceFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.DT){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new DateTimeFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.RT){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new RatingsFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.EMail){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new InputTextFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.ML){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new InputTextFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.SL){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new InputTextFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.NU){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new InputTextFragment();
            currentFragment.setArguments(params);
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.PH){
            transaction=getSupportFragmentManager().beginTransaction();
            currentFragment=new InputTextFragment();
            currentFragment.setArguments(params);
        }
        else
            return;
        // replace removes whatever fragment showed the previous question, so the container only
        // ever holds the current one.
        transaction.replace(R.id.fragment_container,currentFragment);
        transaction.commit();
    }


    protected void initQuestionScreen(Bundle savedInstanceState){
        // Without the fragment container in the layout nothing is set up, and profileFields and
        // nextButton stay null.
        if (findViewById(R.id.fragment_container) != null) {
            // On a restore the saved question index is taken back, and the question at that index
            // is shown again with its views and listener set up.
            if (savedInstanceState != null) {
                    currentIndex=savedInstanceState.getInt("INDEX",0);
            }
            inEditMode=getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_inEditMode),false);
            profileFields=GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields();
            questionText=(TextView) findViewById(R.id.question);
            nextButton=(Button) findViewById(R.id.btnNext_additional_profile);
            setUpQuestionPart();
            // The listener is attached only after setUpQuestionPart has set the first label and
            // enabled state.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleNext();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "INDEX" key that initQuestionScreen reads back, so a restored screen
        // reopens the same question.
        outState.putInt("INDEX",currentIndex);
    }

    /**
     * Validation only runs when an answer exists, so a skipped optional question moves on without
     * checks.
     */
    protected void handleNext(){
        boolean flag=true;
        if(profileFields.get(currentIndex).getAnswers()!=null)
            flag=validateAnswer();
        if (flag)
            moveToNextQuestion();
    }

    /**
     * Past the end, the index is stepped back so it still points at a real field before
     * submitting. In edit mode, non-updatable fields are skipped by recursion. For example, with
     * fields [A, B not updatable, C], leaving A moves to B, skips it and shows C. If every
     * remaining field is non-updatable, the recursion runs off the end and submits.
     */
    protected void moveToNextQuestion(){
        currentIndex++;
        if (currentIndex>=profileFields.size()){
            currentIndex--;
            submitProfile();
        }
        else{
            if (!inEditMode || (inEditMode&& profileFields.get(currentIndex).isUpdatable()))
                setUpQuestionPart();
            else
                moveToNextQuestion();
        }
    }

    /**
     * Phone answers pass on length alone: "0123456789" passes with 10 characters and "12345"
     * fails. Email answers go through Validator.isValidEmail, and every other type passes. On
     * failure an error dialog is shown and false keeps handleNext on the same question.
     */
    protected boolean validateAnswer(){
        String errMsg;
        if(profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.PH) {
            if(profileFields.get(currentIndex).getAnswers().length()>=10)
                return true;
            errMsg="Please enter a valid phone number.";
        }
        else if (profileFields.get(currentIndex).getData_type()==ProfileFields.TypeOfQuestion.EMail) {
            if(Validator.isValidEmail(profileFields.get(currentIndex).getAnswers()))
                return true;
            errMsg =getString(R.string.str_login_valid_email);
        }
        else
            return true;
        showInfoDialog("Error",errMsg);
        return false;
    }

    /**
     * Overridable step between the final Next press and the network call.
     */
    protected void submitProfile(){
        sendProfileUpdate();
    }

    protected void sendProfileUpdate(){
        showProgressDialog("",getString(R.string.updating_profile),false);
        JSONObject mainObject=new JSONObject();

        JSONObject inputFields=new JSONObject();
        // Every field with a non-null answer is sent under its code, including fields skipped in
        // edit mode that already had an answer. The body has the form {"profile_field_answers":
        // {code: answer, ...}}.
        for (int i=0;i<profileFields.size();i++){
            if (profileFields.get(i).getAnswers()!=null) {
                try {
                    inputFields.put(profileFields.get(i).getCode(),profileFields.get(i).getAnswers());
                } catch (JSONException e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            mainObject.put("profile_field_answers",inputFields);
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        // PUT to the base API plus the user path, with the JSON body built above.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT,
                AppSpecificConstatnts.getBaseApi() + getString(R.string.API_User), mainObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject JsonResponse) {
                        System.out.println(JsonResponse);
                        try {
                            // If the response doesn't parse into a User, the local user is not
                            // updated. The dialog is still dismissed and onProfileUpdated still
                            // runs.
                            User user = new Gson().fromJson(JsonResponse.toString(),
                                    User.class);
                            User.saveUpdatedUser(user);
                        } catch (JsonSyntaxException e) {
                            if (!GalberiaApplication.getAppliation().isRelease()) {
                                e.printStackTrace();
                            }
                        }
                        dismissProgressDialog();
                        onProfileUpdated();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // IF REACH HERE - ERROR HAPPENED
                dismissProgressDialog();

                try {
                    // The server's message goes through getErrorMsg. Any exception while reading
                    // it falls back to the generic technical-issue text.
                    CustomVolleyError customVolleyError = new CustomVolleyError(
                            volleyError);
                    String reasonUnparsed = customVolleyError
                            .getErrorMessage();
                    showInfoDialog("Error", getErrorMsg(reasonUnparsed));
                } catch (Exception e) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        e.printStackTrace();
                    }
                    showInfoDialog("Error", getString(R.string.str_TechnicalIssue));
                }
            }
        }) {
// If need to add headers , do it here
            @Override
            public Map<String, String> getHeaders() {
                // Analytic headers come first, then the JSON content type. Authorization is added
                // only when a token is present.
                Map<String, String> headers = Util.addAnalyticHeader(null);
                headers.put("Content-Type", "application/json");
                if(GalberiaApplication.getAppliation().getAuthToken() != null){
                    headers.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
                }
                return headers;
            }
        };
        // Add the request to Queue
        MyVolley.getRequestQueue().add(req);
    }

    protected void onProfileUpdated() {
        // Hook for subclasses, called after the profile was saved
    }

    /**
     * Any typed input enables the button. The label becomes "Next" except on the last question,
     * which keeps "Done".
     */
    @Override
    public void onAddedTextInInput(String inputText) {
            if (!nextButton.isEnabled())
                nextButton.setEnabled(true);
            if(currentIndex!=profileFields.size()-1)
                nextButton.setText("Next");
            profileFields.get(currentIndex).setAnswers(inputText);
    }

    /**
     * Clearing an answer resets its null state, so handleNext skips validation and
     * sendProfileUpdate leaves the field out. An optional non-last question shows "Skip" again,
     * and a mandatory one disables the button.
     */
    @Override
    public void onListItemUnselected() {
        if (!profileFields.get(currentIndex).isMandatory() && currentIndex!=profileFields.size()-1)
            nextButton.setText("Skip");
        if (profileFields.get(currentIndex).isMandatory())
            nextButton.setEnabled(false);
        profileFields.get(currentIndex).setAnswers(null);
    }

    /**
     * Handled the same way as typed input: the button is enabled, the label becomes "Next" unless
     * this is the last question, and the time string is stored as the answer.
     */
    @Override
    public void onListTimeSelected(String time) {
            if (!nextButton.isEnabled())
                nextButton.setEnabled(true);
        if(currentIndex!=profileFields.size()-1)
        nextButton.setText("Next");
            profileFields.get(currentIndex).setAnswers(time);
    }

    /**
     * Same handling as onListItemUnselected: the answer becomes null, and the button label and
     * enabled state revert to match the question.
     */
    @Override
    public void onInputTextRemoved() {
        if (!profileFields.get(currentIndex).isMandatory() && currentIndex!=profileFields.size()-1)
            nextButton.setText("Skip");
        if (profileFields.get(currentIndex).isMandatory())
            nextButton.setEnabled(false);
        profileFields.get(currentIndex).setAnswers(null);
    }
}
