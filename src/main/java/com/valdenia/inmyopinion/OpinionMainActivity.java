/*
 * Hosts the question list: onCreate restores the saved login from SharedPreferences, shows a
 * progress dialog, asks HttpOperation for questions and schedules a daily alarm for AlarmReceiver.
 * questionListInitDone closes the dialog, and DisplayQuestionList parses the JSON cached under
 * QUESTION_LIST into QuestionArray and binds it to a QuestionListAdapter. facebookUserId doubles
 * as the login flag: while it is empty, posting a question or voting routes to FacebookLogin,
 * whose OK result reloads the id and uploads the profile. setOpinionListData, updateVoteShareOnUI
 * and getViewByPosition work on lists and rows handed to them.
 */
package com.valdenia.inmyopinion;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpinionMainActivity extends AppCompatActivity {
	ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	public HttpOperation httpOperation;
	public ListView questionList;
	public JSONArray QuestionJSONArray;
	QuestionListAdapter questionListAdapter;
	/**
	 * Empty string means no user is logged in; OpinionListAdapter and onOptionsItemSelected check
	 * it before allowing a vote or a new question.
	 */
	public String facebookUserId = "";
	public String facebookUserName = "";
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	public final static int FACEBOOK_LOGIN = 3;
	/**
	 * One list instance handed to QuestionListAdapter; setQuestionListData clears and refills it
	 * in place rather than replacing it.
	 */
	public ArrayList<QuestionItem> QuestionArray = new ArrayList<QuestionItem>();
	private PendingIntent pendingIntent;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        prefs = getSharedPreferences("OpinionMainActivity",0);
        editor = prefs.edit();
        
        httpOperation = new HttpOperation(this);
        questionList = (ListView)findViewById(R.id.questionListViewId);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.ic_opinion_48);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // A login stored in an earlier session is restored here, so the user stays logged in
        // across restarts.
        facebookUserId = prefs.getString("FACEBOOK_USER_ID", "");
        facebookUserName = prefs.getString("FACEBOOK_USER_NAME", "");
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading, Please Wait...");
        // Shown before the fetch starts; questionListInitDone dismisses it on success or failure.
        progressDialog.show();
        httpOperation.getNextQuestionList("");

        // Create and schedule a repeating alarm that triggers the BroadcastReceiver once a day.
        Intent intent = new Intent(this, AlarmReceiver.class);
		// Every onCreate builds the same request code and Intent, giving an equal PendingIntent,
		// so the alarm set below replaces the earlier one instead of adding a second.
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Inexact daily alarm on the elapsed-realtime clock that wakes the device; its first
		// firing is about one day after this call.
		alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
					AlarmManager.INTERVAL_DAY,
					pendingIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_opinion_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.newQuestionId) {
        	// Logged-out users are sent to FacebookLogin first; the dialog opens only once
        	// facebookUserId is set.
        	if(facebookUserId.contentEquals("")) {
	    	    Toast.makeText(OpinionMainActivity.this, "Please login to post new opinion question.", Toast.LENGTH_LONG).show();
				Intent fbLoginIntet = new Intent(OpinionMainActivity.this, FacebookLogin.class);
				startActivityForResult(fbLoginIntet, FACEBOOK_LOGIN);
			}
			else {
				newQuestionDialog();
			}
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored, leaving the previous login state in place.
		if (resultCode == RESULT_OK) { 
			String Fgender;
			switch(requestCode) {
			
				case FACEBOOK_LOGIN :
					 // Id and name are read from preferences rather than from the result Intent;
					 // gender is sent empty and the photo URL is built from the user id.
					 facebookUserId = prefs.getString("FACEBOOK_USER_ID", "");
					 facebookUserName = prefs.getString("FACEBOOK_USER_NAME", "");
					 Fgender = "";
					 String photo_url = "https://graph.facebook.com/"+facebookUserId+"/picture";
					 // Formatted with the device's default locale and time zone, so the server
					 // receives a localized date string.
					 String current_date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());	
					 httpOperation.uploadNewUserProfile(facebookUserId, facebookUserName, Fgender, photo_url, current_date);
				break;
				
			}
		}
    }
    private void newQuestionDialog() {
    	
    	final Dialog dialog = new Dialog(this);
    	dialog.setContentView(R.layout.new_question_layout);
        
    	Window window = dialog.getWindow();
    	// Full-width dialog pinned to the top, with a 0.7 dim behind it and the keyboard shown at
    	// once.
    	window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    	window.setGravity(Gravity.TOP);
    	window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	window.setDimAmount(0.7f);
    	
    	dialog.setTitle("New opinion question");
        // Not cancelable, so it closes only through the submit or close button.
        dialog.setCancelable(false);

        // One counter shared by all three fields: whichever field changed last sets it, to 256
        // minus the length for the question or 25 minus the length for an option, so typing 10
        // question characters shows 246; the value goes negative past those numbers.
        final TextView countTextView = (TextView) dialog.findViewById(R.id.countTextId);
        final EditText questionView = (EditText) dialog.findViewById(R.id.newQuestionTextId);
        questionView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                countTextView.setText("" + (256 - s.toString().length()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        final EditText option1View = (EditText) dialog.findViewById(R.id.option1TextId);
        option1View.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                countTextView.setText("" + (25 - s.toString().length()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        final EditText option2View = (EditText) dialog.findViewById(R.id.option2TextId);
        option2View.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                countTextView.setText("" + (25 - s.toString().length()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
         final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.checkBoxId);
         Button dialogButton = (Button) dialog.findViewById(R.id.submitButtonId);
         dialogButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	 	
	        	String question = questionView.getText().toString();
	        	String option1 = option1View.getText().toString();
	        	String option2 = option2View.getText().toString();
                // Fields are checked in order and only the first empty one is reported.
                if(question == null || question.contentEquals("")) {
                    Toast.makeText(OpinionMainActivity.this, "Please enter the question.", Toast.LENGTH_LONG).show();
                }
                else if(option1 == null || option1.contentEquals("")) {
                    Toast.makeText(OpinionMainActivity.this, "Please enter first option.", Toast.LENGTH_LONG).show();
                }
	        	else if(option2 == null || option2.contentEquals("")) {
                    Toast.makeText(OpinionMainActivity.this, "Please enter second option.", Toast.LENGTH_LONG).show();
	        	}
	        	else {
                    String photo_url = "https://graph.facebook.com/"+facebookUserId+"/picture";
                    String current_date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

                    String fbUserName = facebookUserName;

                    // Anonymity travels as a suffix on the name, which OpinionListAdapter
                    // recognizes to show Anonymous and skip the photo.
                    if(checkBox.isChecked()) {
                        fbUserName = fbUserName + "_Anonymous";
                    }
	        		httpOperation.uploadNewQuestion(facebookUserId, fbUserName, photo_url, current_date, question, option1, option2);
	        		// Dismissed only after a submit; a validation toast leaves the dialog open
	        		// with the typed text intact.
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
    public void StoreQuestionList(String data) {
    	// commit writes synchronously, so a DisplayQuestionList call right after sees the new
    	// value.
    	editor.putString("QUESTION_LIST", data);
    	editor.commit();
    }
    public void questionListInitDone(boolean bSuccess) { 
    	
    	if(progressDialog != null) {
    		if(progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    	}
    	
    	// Both outcomes display the list because DisplayQuestionList works from the cached string:
    	// after a failed load it shows the last stored list or, if nothing was ever stored, the
    	// connection toast.
    	if(bSuccess) {
       	 DisplayQuestionList();
    	}
    	else {
    		DisplayQuestionList();
    	}
    }
    public void DisplayQuestionList() {
    	
    	// null default means nothing has ever been stored, which triggers the toast below.
    	String questionListStr = prefs.getString("QUESTION_LIST", null);
    	
    	if(questionListStr != null) {
    		
    	    setQuestionListData(questionListStr);
    	    
			// A new adapter is built on each call over the same QuestionArray.
			questionListAdapter = new QuestionListAdapter(OpinionMainActivity.this,
					R.layout.question_item_layout,
                	QuestionArray,
                	getResources());
			
		    questionList.setAdapter(questionListAdapter); 
		    questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parentView, View v,
                        int position, long id) {
                    
                }
              });
    	}
    	else {
    		Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
    	}  
    }
    public void setQuestionListData(String questionStr) {
    	
    	 try {
    		 // Expects an object with a data array whose entries carry DbId, Option1Count,
    		 // Option2Count, UserId, Name, ImageUrl, Question, Option1, Option2 and DateCreated.
    		 QuestionJSONArray = new JSONObject(questionStr).getJSONArray("data");
			    
			    // An empty array keeps the previous QuestionArray contents rather than clearing
			    // them.
			    if(QuestionJSONArray.length() == 0) {
			    	Log.v("OpinionMainActivity","No data found");
			    }
			    else {
			   	    JSONObject childJson;
			    	 
			    	 // Cleared only once the array is known non-empty; if a later entry lacks a
			    	 // key, the exception stops the loop and keeps the entries parsed so far.
			    	 QuestionArray.clear();
			    	 for(int i = 0; i < QuestionJSONArray.length(); i++){
 
			    	 	 childJson = QuestionJSONArray.getJSONObject(i);
		     	      	 
			    	 	 QuestionItem qItem = new QuestionItem();
						 
			    	 	 qItem.qDbId = childJson.getInt("DbId");
			    	 	 qItem.option1Count = childJson.getInt("Option1Count");
				 		 qItem.option2Count = childJson.getInt("Option2Count");
				 		 qItem.userId = childJson.getString("UserId");
				 		 qItem.userName = childJson.getString("Name");
				 		 qItem.photoUrl = childJson.getString("ImageUrl");
				 		 qItem.questionStr = childJson.getString("Question");
				 		 qItem.option1 = childJson.getString("Option1");
				 		 qItem.option2 = childJson.getString("Option2");
				 		 qItem.qDate = childJson.getString("DateCreated");
						 
				 		QuestionArray.add(qItem);
			    	}
			    	 
			    }
		    		
	       } catch (Exception e) {
	        	// Any JSON error is printed and swallowed, so the method returns normally either
	        	// way.
	        	e.printStackTrace();
	       }
    }
    /**
     * Same parsing as setQuestionListData but into the caller's list, with IsOption1 read as the
     * int that OpinionListAdapter compares with 1.
     */
    public void setOpinionListData(String opinionStr, ArrayList OpinionArray) {
    	
    	 try {
    		 JSONArray opinionJSONArray = new JSONObject(opinionStr).getJSONArray("data");
			    
			    if(opinionJSONArray.length() == 0) {
			    	Log.v("OpinionMainActivity","No data found");
			    }
			    else {
			   	    JSONObject childJson;
			    	 
			    	 // The caller's list is refilled in place, so an adapter built on it sees the
			    	 // new entries.
			    	 OpinionArray.clear();
			    	 for(int i = 0; i < opinionJSONArray.length(); i++){
 
			    	 	 childJson = opinionJSONArray.getJSONObject(i);
		     	      	 
			    	 	 OpinionItem opinionItem = new OpinionItem();
						 
			    	 	 opinionItem.opinionDbId = childJson.getInt("DbId");
				 		 opinionItem.agreeCount = childJson.getInt("AgreeCount");
				 		 opinionItem.disagreeCount = childJson.getInt("DisagreeCount");
				 		 opinionItem.userId = childJson.getString("UserId");
				 		 opinionItem.userName = childJson.getString("Name");
				 		 opinionItem.photoUrl = childJson.getString("ImageUrl");
				 		 opinionItem.opinionStr = childJson.getString("Opinion");
				 		 opinionItem.bOption1 = childJson.getInt("IsOption1");
				 		 opinionItem.opinionDate = childJson.getString("DateCreated");
						 
				 		OpinionArray.add(opinionItem);
			    	}
			    	 
			    }
		    		
	       } catch (Exception e) {
	        	e.printStackTrace();
	       }

    }
    /**
     * Refreshes a question row's share buttons three seconds after a vote, adding the new vote
     * locally; ticks are ignored and onFinish runs on the thread that started the timer.
     */
    public void  updateVoteShareOnUI(final int position, final boolean bOption1) {
    	new CountDownTimer(3000, 1000) {

	         public void onTick(long millisUntilFinished) {
	         }

	         public void onFinish() {
	        	Log.v("TAG", "updating UI");
	        		 // Off-screen positions get a freshly built view from getViewByPosition that
	        		 // the list does not show, so changes to it are not visible.
	        		 ViewGroup vg =(ViewGroup) getViewByPosition(position, questionList);
	        		 if(vg != null) {
	        			// Children 5 and 8 of the row must be the share buttons and their tags
	        			// must hold Integer vote counts, or the casts throw.
	        			Button option1ShareButton = (Button)vg.getChildAt(5);
	        			Button option2ShareButton = (Button)vg.getChildAt(8);
	        			int option1Vote = (Integer)option1ShareButton.getTag();
	        			int option2Vote = (Integer)option2ShareButton.getTag();
	        	        if(bOption1) {
	        	        	++option1Vote;
	        	        }
	        	        else {
	        	        	++option2Vote;
	        	        }
	        			String option1Share = "0%";
	        	 		String option2Share = "0%";
	        			// Example: tags 2 and 1 with bOption1 true become 3 and 1, giving 300/4 =
	        			// 75% and 100/4 = 25%; integer division truncates, so 1 and 2 give 33% and
	        			// 66%. The guard avoids dividing by zero when both counts are 0.
	        			if(option1Vote > 0 || option2Vote > 0) {
	                  	     int option1Percent =  (option1Vote * 100) / (option1Vote + option2Vote); 
	                  	     int option2Percent = (option2Vote * 100) / (option1Vote + option2Vote);
	            	 		 option1Share = option1Percent + "%";
	            	 		 option2Share = option2Percent + "%";
	                  	    
	        	 		}
	        			option1ShareButton.setText(option1Share);
	        	 		// The new count goes back into the tag so a later vote builds on it.
	        	 		option1ShareButton.setTag(option1Vote);
	        	 		// Only the side with fewer votes turns red; the other side, and both on a tie,
	        	 		// go back to the layout's green.
	        	 		if(option1Vote < option2Vote)
	        	 			option1ShareButton.setBackgroundColor(Color.rgb(153, 0, 18)); 
	        	 		else
	        	 			option1ShareButton.setBackgroundColor(Color.rgb(46, 125, 50));
	        	 		option2ShareButton.setText(option2Share);
	        	 		option2ShareButton.setTag(option2Vote);
	        	 		if(option2Vote < option1Vote)
	        	 			option2ShareButton.setBackgroundColor(Color.rgb(153, 0, 18)); 
	        	 		else
	        	 			option2ShareButton.setBackgroundColor(Color.rgb(46, 125, 50));
	        		 		         		 		
	        	 	}
	         }
    	 }.start();
    }
    public View getViewByPosition(int pos, ListView listView) {
        // Visible positions map to a child index by subtracting the first visible position: first
        // visible 4 with 6 children covers 4 to 9, so position 7 is child 3.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // Positions outside that range get a new view from the adapter rather than a child of
            // the list.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * Static, so the guard in runPeriodicNotificationTimer holds once per process rather than once
     * per activity instance.
     */
    private static Timer timer = null;
    private static Handler handler = null;
    private static TimerTask doAsynchronousTask = null;
    
    public void runPeriodicNotificationTimer() { 
    	if(doAsynchronousTask == null) {
	    	   // The Handler binds to the calling thread's Looper, so the notification is posted
	    	   // from that thread while the Timer fires on its own background thread.
	    	   handler = new Handler();
	    	  timer = new Timer();
	    	  doAsynchronousTask =	new TimerTask() {       
	    	    @Override
	    	    public void run() {
	    	        handler.post(new Runnable() {
	    	            public void run() {       
	    	                Log.v("Opinion", "in periodic notification timer");
	    	                Notification.Builder mBuilder =
	    	                        new Notification.Builder(OpinionMainActivity.this)
	    	                        .setSmallIcon(R.drawable.ic_question_48)
	    	                        .setContentTitle("My notification")
	    	                        .setContentText("Hello World!");
	    	                NotificationManager mNotificationManager =
	    	                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	                // mId allows you to update the notification later on.
	    	                mNotificationManager.notify(420, mBuilder.build());
	    	            }
	    	        });
	    	    }
	    	};
	    	// First run after 10 seconds, then every 60 seconds; each run reuses the same
	    	// notification id, replacing the one shown before.
	    	timer.schedule(doAsynchronousTask, 10000, 60000); //execute in every 60000 ms
    	}
     }  
	
}
