/*
 * Binds question entries to list rows. Each row shows the asker's name and photo, the question,
 * two answer buttons, vote shares and a nested opinion list. getView hands each position to
 * getCustomView, which reads the QuestionItem at that position, fills a freshly inflated row and
 * attaches click and touch listeners. Those listeners call back into the owning
 * OpinionMainActivity for scrolling, network calls, sharing and login. An answer button opens
 * newOpinionDialog, which is gated on the activity's logged-in user id and sends the typed opinion
 * through the activity's httpOperation.
 */
package com.valdenia.inmyopinion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.valdenia.inmyopinion.lazylist.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Declared over String, but every element of the list is read back by casting it to QuestionItem
 * in getCustomView.
 */
public class QuestionListAdapter extends ArrayAdapter<String> 
{
	/**
	 * Owning activity; its questionList, httpOperation, facebookUserId and facebookUserName fields
	 * are read when listeners fire, not when rows are built.
	 */
	private OpinionMainActivity activity;
	/**
	 * Same list reference handed to the ArrayAdapter superclass, so getCount and data.get see the
	 * same items.
	 */
	private ArrayList data;    
	 public Resources res;
	 /**
	  * Reassigned for every row, so listeners copy the values they need into final locals instead
	  * of reading this field later.
	  */
	 QuestionItem tempValues=null;
	 LayoutInflater inflater;
	 
	 /**
	  * Static, so the first adapter constructed creates it and every later instance reuses that
	  * loader.
	  */
	 public static ImageLoader imageLoader=null; 
	    
	 /*************  QuestionListAdapter Constructor *****************/
	 public QuestionListAdapter(OpinionMainActivity activitySpinner, int textViewResourceId, ArrayList objects,Resources resLocal)
	 {
	  super(activitySpinner, textViewResourceId, objects);
	        
	   /********** Take passed values **********/
	   activity = activitySpinner;
	   data = objects;
	   res = resLocal;
	        
	   /***********  Shared image loader and layout inflater for the rows **********************/
	     if(QuestionListAdapter.imageLoader==null)
	    	QuestionListAdapter.imageLoader=new ImageLoader(activity);
	   inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	 }
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	 
	        return getCustomView(position, convertView, parent);
	    }
	     
	    /**
	     * Each call inflates a new row from question_item_layout and binds the QuestionItem at
	     * position to it.
	     */
	    public View getCustomView(final int position, View convertView, ViewGroup parent) {
	        
	    	View row = inflater.inflate(R.layout.question_item_layout, parent, false);
	        tempValues=null;
	        tempValues = ( QuestionItem ) data.get(position);
	        
	        final int questionDbId = tempValues.qDbId;
	        
	        	RoundedImageView info_icon = (RoundedImageView)row.findViewById(R.id.userImageId);
	        	 
	        	TextView userNameView = (TextView) row.findViewById(R.id.userNameId);
	        	// Opinions submitted with the anonymous box checked carry the "_Anonymous" suffix
	        	// appended in newOpinionDialog. Such rows show a fixed name and never load the
	        	// photo.
	        	if(tempValues.userName.contains("_Anonymous"))
	        		userNameView.setText("Anonymous");
	        	else
	        	{
	        		userNameView.setText(tempValues.userName);
	        		QuestionListAdapter.imageLoader.DisplayImage(tempValues.photoUrl, info_icon);
	        	}
	        	
	        	TextView dateView = (TextView) row.findViewById(R.id.questionDateId);
	        	dateView.setText(tempValues.qDate);
	        	
	        	 
	        	TextView questionTextView = (TextView) row.findViewById(R.id.questionId);
	        	final String qStr = tempValues.questionStr;
	        	questionTextView.setText(qStr);
	        	
	        	 
	        	// Shares use integer division and are truncated. For example, 1 and 2 votes give
	        	// 100/3 = 33% and 200/3 = 66%, so the two can total less than 100.
	        	int option1Vote = tempValues.option1Count, option2Vote= tempValues.option2Count;
	        	String option1ShareStr = "0%", option2ShareStr = "0%";
	        	// The guard keeps the divisor nonzero; with no votes both buttons keep "0%".
	        	if(option1Vote > 0 || option2Vote > 0)
	        	{
	        		int option1Share = option1Vote*100/(option1Vote + option2Vote);
	        		int option2Share = option2Vote*100/(option1Vote + option2Vote);
	        		option1ShareStr = option1Share+"%";
	        		option2ShareStr = option2Share+"%";
	        	}
	        	
	        	Button option1ShareButton = (Button) row.findViewById(R.id.option1ShareId);
	        	option1ShareButton.setText(option1ShareStr);
	        	// The raw vote count is stored as the tag next to the percentage text.
	        	option1ShareButton.setTag(option1Vote);
	        	// Only the side with strictly fewer votes is recoloured, so on a tie neither
	        	// button changes.
	        	if(option1Vote < option2Vote)
	        		option1ShareButton.setBackgroundColor(Color.rgb(153,0,18));
	        	
	        	Button option2ShareButton = (Button) row.findViewById(R.id.option2ShareId);
	        	option2ShareButton.setText(option2ShareStr);
	        	option2ShareButton.setTag(option2Vote);
	        	if(option2Vote < option1Vote)
	        		option2ShareButton.setBackgroundColor(Color.rgb(153,0,18));
	        	
	        	final String option1Str = tempValues.option1;
	        	Button option1 = (Button) row.findViewById(R.id.option1Id);
	        	option1.setText(option1Str);
	        	// newOpinionDialog reads this tag back as the question id, and reads this button's
	        	// text as the dialog title.
	        	option1.setTag(questionDbId);
	        	
	        	option1.setOnClickListener(new Button.OnClickListener()
				{
	        		public void onClick(View v)
					{
	        			// position is passed through so the upload call can tell which list entry
	        			// the new opinion belongs to.
	        			newOpinionDialog(v, true, position);
	        		}
	        	});
				
	        	final String option2Str = tempValues.option2;
	        	Button option2 = (Button) row.findViewById(R.id.option2Id);
	        	option2.setText(option2Str);
	        	option2.setTag(questionDbId);
	        	option2.setOnClickListener(new Button.OnClickListener()
				{
	        		public void onClick(View v)
					{
	        			newOpinionDialog(v, false, position);
	        		}
	        	});
	        	
	        	final ListView opinionListView = (ListView)row.findViewById(R.id.horizontalListViewId);
	        	// Lets the nested opinion list scroll inside the scrolling question list.
	        	opinionListView.setOnTouchListener(new ListView.OnTouchListener() {

	        	    @Override
	        	    public boolean onTouch(View v, MotionEvent event) {
	        	        int action = event.getAction();
	        	        switch (action) {
	        	        // On touch-down the outer list stops stealing the gesture, and on touch-up
	        	        // it may intercept again.
	        	        case MotionEvent.ACTION_DOWN:
	        	            // Disallow the parent to intercept touch events.
	        	            v.getParent().requestDisallowInterceptTouchEvent(true);
	        	            break;

	        	        case MotionEvent.ACTION_UP:
	        	            // Allow the parent to intercept touch events.
	        	            v.getParent().requestDisallowInterceptTouchEvent(false);
	        	            break;
	        	        }

	        	        // Handle ListView touch events.
	        	        v.onTouchEvent(event);
	        	        // The event has already been forwarded to the nested list, so returning
	        	        // true marks it consumed here.
	        	        return true;
	        	    }
	        	});
		        
	        	final Button moreOpinionButton = (Button)row.findViewById(R.id.opinionButtonId);
	        	moreOpinionButton.setOnClickListener(new Button.OnClickListener()
		        { 
		        	public void onClick(View v)
		        	{
		        		// Brings this question to the top of the outer list over 500 ms before
		        		// toggling its opinions.
		        		activity.questionList.smoothScrollToPositionFromTop(position,0, 500);
		        		// Acts as a toggle: a visible list is hidden and relabelled, otherwise the
		        		// next page is requested with an empty first argument. The nested list and
		        		// this button are passed so that call can fill and update them.
		        		if(opinionListView.isShown())
		        		{
		        			opinionListView.setVisibility(View.GONE);
		        			Button btnView = (Button)v;
		        			btnView.setText("SHOW OPINIONS");
		        		}
		        		else
		        			activity.httpOperation.getNextOpinionList("", questionDbId, opinionListView, moreOpinionButton);
		        	}
		        });
	        	
	        	Button shareButton = (Button)row.findViewById(R.id.shareButtonId);
	        	shareButton.setOnClickListener(new Button.OnClickListener()
		        { 
		        	public void onClick(View v)
		        	{
		        		Intent sendIntent = new Intent();
		        		sendIntent.setAction(Intent.ACTION_SEND);
		        		String appLink = "https://play.google.com/store/apps/details?id=com.valdenia.myopinion";
		        		
		        		// The text reads as the question followed by "option1 OR option2?" and an
		        		// invitation with the app's store link.
		        		String shareStr = qStr + " " + option1Str + " OR " + option2Str + "? Give your opinion via " + appLink;
		        		sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
		        		sendIntent.setType("text/plain");
				        // The chooser lets the user pick any app that accepts plain-text sends.
				        activity.startActivity(Intent.createChooser(sendIntent, "Share question via"));
		        	}
		        });
	        
	        return row;
	    }
	
	 
	 /**
	  * Opens the opinion-entry dialog for the pressed answer button. bOption1 chooses the light or
	  * dark styling and is passed on to the upload.
	  */
	 private void newOpinionDialog(View v, boolean bOption1, int position)
	 {
		 // An empty user id means nobody is logged in, so the login activity opens under request
		 // code FACEBOOK_LOGIN instead of the dialog.
		 if(activity.facebookUserId.contentEquals(""))
			{
				Toast.makeText(activity, "Please login to give your opinion.", Toast.LENGTH_LONG).show();
				Intent fbLoginIntent = new Intent(activity, FacebookLogin.class);
				activity.startActivityForResult(fbLoginIntent, activity.FACEBOOK_LOGIN); //start Facebook login activity
			}
			else
			{
				// The dialog uses a full-screen theme but is then sized to full width and content
				// height. It is pinned to the top and the window behind it is dimmed to 0.7.
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
				dialog.setContentView(R.layout.new_opinion_layout);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setGravity(Gravity.TOP);
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// Shows the soft keyboard as soon as the dialog opens, so typing can start at
				// once.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.getWindow().setDimAmount(0.7f);
				
				// Back and outside taps do not close it, so only the close or submit buttons
				// dismiss it.
				dialog.setCancelable(false);
				
				RelativeLayout opinionLayout = (RelativeLayout)dialog.findViewById(R.id.opinionLayoutId);
				
				if(bOption1 == false)
					opinionLayout.setBackgroundColor(Color.rgb(61, 60, 58));
				
				String title = ((Button) v).getText().toString();
				// Cast from the Integer tag set in getCustomView; a button without that tag would
				// fail here.
				final int questionId = (Integer) v.getTag();
				
				TextView titleTextView = (TextView) dialog.findViewById(R.id.opinionTitleId);
				titleTextView.setText("In My Opinion : " + title);
				final TextView countTextView = (TextView) dialog.findViewById(R.id.countTextId);
				final EditText newOpinionView = (EditText) dialog.findViewById(R.id.newOpinionTextId);
				newOpinionView.addTextChangedListener(new TextWatcher() {  
		            public void afterTextChanged(Editable s) { 
		            	// Counts down from 256 as text changes, so typing 10 characters shows 246.
		            	countTextView.setText(256 - s.toString().length() + "");
		            }  
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }  
		            public void onTextChanged(CharSequence s, int start, int before, int count) {  }  
		        });  
				
				final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.opinionCheckBoxId);
				// The second option uses a dark background, so its text elements are switched to
				// white for contrast.
				if(bOption1 == false)
				{
					titleTextView.setTextColor(Color.WHITE);
					newOpinionView.setTextColor(Color.WHITE);
					countTextView.setTextColor(Color.WHITE);
					checkBox.setTextColor(Color.WHITE);
				}
				
				Button dialogButton = (Button) dialog.findViewById(R.id.opinionSubmitId);
		        // if button is clicked, upload the opinion and close the custom dialog
		        dialogButton.setOnClickListener(new View.OnClickListener() {
		             @Override
		            public void onClick(View v) {
		            	// The login state is read again when submit is pressed, not taken from
		            	// when the dialog opened.
		            	if(activity.facebookUserId.contentEquals(""))
						{
		            		Toast.makeText(activity, "Please login to give your opinion.", Toast.LENGTH_LONG).show();	
						}
		            	else
		            	{
		            		String opinion = newOpinionView.getText().toString();
							Calendar c = Calendar.getInstance();
							// The timestamp is formatted with the device's default locale and
							// date-time style before it is sent as text.
							String current_date=DateFormat.getDateTimeInstance().format(c.getTime()); 
							
							// The photo URL is built from the user id, so the list can later load
							// the poster's picture from it.
							String photo_url = "https://graph.facebook.com/"+activity.facebookUserId+"/picture";
							String facebookUserName = activity.facebookUserName;
							
							// mark the opinion as anonymous
							if(checkBox.isChecked())
								facebookUserName += "_Anonymous";
							
							// The dialog is dismissed only after the upload call is made; with no
							// login it stays open after the toast.
							activity.httpOperation.uploadNewOpinion(activity.facebookUserId, facebookUserName, photo_url, current_date, opinion, bOption1, questionId, position);
							dialog.dismiss();
		            	}
		            }
		        });
		        Button cancelButton = (Button) dialog.findViewById(R.id.closeButtonId);
		        cancelButton.setOnClickListener(new View.OnClickListener() {
		             @Override
		            public void onClick(View v) {
		                dialog.dismiss();
		            }
		        });
		        dialog.show();
			}
	 }
}
