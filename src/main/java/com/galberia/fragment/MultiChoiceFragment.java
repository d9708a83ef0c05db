/*
 * Shows the options of one profile question as a checkable list and reports the chosen answer to
 * the host activity as the picked options joined with "|". onCreateView takes the question from
 * the current card by the "INDEX" argument and builds one flag per option. In edit mode it
 * restores the flags from the user's saved answer. The flag list is shared with
 * ChoicesListAdapter, so the click handler's changes to it and to the ordered selection list
 * decide what each row draws. getSize caps how many options may be chosen, and zero means no
 * limit.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.ProfileFields;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiChoiceFragment extends Fragment{

	private View viewRoot = null;
	/**
	 * Options chosen so far, in the order they were picked; joined with "|" this list is the
	 * answer passed to the host.
	 */
	private ArrayList<String> selctedResult = null;
	/**
	 * One flag per option, indexed like getArrOptions; the same list object goes to the adapter,
	 * so changing it here changes the checkbox state the adapter draws.
	 */
	private ArrayList<Boolean> arrChoiceFlag;
	private ChoicesListAdapter listAdaptor;
	private ListView mChoicesList;
	private ProfileFields questionObject = null;
	private OnAnswerUpdated onOptionClicked = null;
	private boolean isInEditMode = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnAnswerUpdated; any other activity fails at attach
			// time with a ClassCastException.
			onOptionClicked = (OnAnswerUpdated) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onDataPass");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		selctedResult = null;
		selctedResult = new ArrayList<String>();
		viewRoot = inflater.inflate(R.layout.fragment_multi_choice,container, false);
		mChoicesList = (ListView) viewRoot.findViewById(R.id.lv_multi_choice);

		Bundle bundle = this.getArguments();
		// A missing "INDEX" selects the card's first profile field.
		int index = bundle.getInt("INDEX", 0);
		isInEditMode = bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));
		questionObject = GalberiaApplication.getAppliation().getCurrentCard().
				getArrPrfileFields().get(index);

		arrChoiceFlag = new ArrayList<Boolean>();
		// Every option gets a false entry before saved answers are matched, so later set calls
		// stay in range.
		for (int i = 0; i < questionObject.getArrOptions().size(); i++) {
			arrChoiceFlag.add(false);
		}
		
		if (isInEditMode) {
			HashMap<String, String> arrSavedAnswers = GalberiaApplication.getAppliation().
					getCurrentUser().getProfileFieldAnswers();
			String answer = null;
			if(arrSavedAnswers.get(questionObject.getCode())!=null){
				answer = arrSavedAnswers.get(questionObject.getCode());
			}
			if (answer != null) {
				// The saved answer is reported to the host right away, so the host holds the
				// stored value before any click.
				onOptionClicked.onListTimeSelected(answer);
				// split takes a regex, so the pipe is escaped; "Red|Blue" gives ["Red","Blue"],
				// and each part flags only the first option equal to it, while parts matching no
				// option are still kept in the selection.
				String[] arrAnswer = answer.split("\\|");

				selctedResult.clear();
				for (int i = 0; i < arrAnswer.length; i++) {
					selctedResult.add(arrAnswer[i]);

					for (int j = 0; j < questionObject.getArrOptions().size(); j++) {
						if (arrAnswer[i].equals(questionObject.getArrOptions().get(j))) {
							arrChoiceFlag.set(j, true);
							break;
						}
					}
				}
			}
		}

		listAdaptor = new ChoicesListAdapter(getActivity(), 
				questionObject.getArrOptions(), arrChoiceFlag);
		mChoicesList.setAdapter(listAdaptor);
		mChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View condertedView,
					int postion, long arg3) {
				// The row's checkbox, not the flag list, decides whether this click selects or
				// deselects.
				CheckBox tValue = (CheckBox) condertedView.findViewById(
						R.id.MultipleChoice_cb_Select);
				if (tValue.isChecked()) {
					tValue.setChecked(false);
					// Removes the first stored entry equal to the clicked option's text.
					for (int i = 0; i < selctedResult.size(); i++) {

						if (selctedResult.get(i).equals(
								questionObject.getArrOptions().get(postion))) {
							selctedResult.remove(i);
							arrChoiceFlag.set(postion, false);
							
							// The host is told when the last selection has been removed, and
							// otherwise receives the remaining options joined with "|".
							if(selctedResult.size() == 0)
							onOptionClicked.onListItemUnselected();
							else
							onOptionClicked.onListTimeSelected(TextUtils.join("|", selctedResult));
							break;
						}
					}
				} else {
					// With size 2 and two options already chosen, a third click shows the toast
					// instead of adding.
					if (questionObject.getSize() == 0 ||
							selctedResult.size() < questionObject.getSize()) {

						selctedResult.add(questionObject.getArrOptions().
								get(postion));
						tValue.setChecked(true);
						arrChoiceFlag.set(postion, true);

						// Builds the same joined string as TextUtils.join, e.g. ["A","C"] gives
						// "A|C".
						String answer = "";
						for (int i = 0; i < selctedResult.size(); i++) {
							if (i == 0)
								answer = selctedResult.get(i);
							else
								answer = answer + "|" + selctedResult.get(i);
						}
						onOptionClicked.onListTimeSelected(answer);
					} else {
						Toast.makeText(getActivity(),"You can select at most " +
								selctedResult.size() + " options",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		return viewRoot;
	}
	
	
	/**
	 * Draws each option's text with a checkbox taken from the shared flag list, and reuses row
	 * views through a ViewHolder kept in the view tag.
	 */
	public class ChoicesListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ArrayList<String> arrChoices;
		private ArrayList<Boolean> arrChoiceFlag;

		public ChoicesListAdapter(Context context, ArrayList<String> choices
				,ArrayList<Boolean> arrChoiceFlag) {
			this.setArray(choices);
			mInflater = LayoutInflater.from(context);
			this.arrChoiceFlag = arrChoiceFlag;
		}

		public void setArray(ArrayList<String> choices) {
			this.arrChoices = choices;
		}

		@Override
		public int getCount() {
			return arrChoices.size();
		}

		@Override
		public String getItem(int position) {
			return arrChoices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// A recycled view already carries its ViewHolder, set in the ViewHolder
				// constructor.
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.item_multi_choice_profile_info, null);
					holder = new ViewHolder(convertView);
				}
				holder.title.setText(arrChoices.get(position));
				// The checkbox is set from the flag on every bind, so a recycled row does not keep
				// another option's state.
				holder.selected.setChecked(arrChoiceFlag.get(position));
			} catch (Exception e) {
				// Any binding failure is swallowed and the view is returned as is; the stack trace
				// is printed only outside release builds.
				if (!GalberiaApplication.getAppliation().isRelease())
					e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			private TextView title;
			private CheckBox selected;

			public ViewHolder(View v) {
				title = (TextView) v.findViewById(R.id.MultipleChoice_tv_Title);
				selected = (CheckBox) v.findViewById(R.id.MultipleChoice_cb_Select);
				selected.setChecked(false);
				v.setTag(this);
			}
		}
	}
}
