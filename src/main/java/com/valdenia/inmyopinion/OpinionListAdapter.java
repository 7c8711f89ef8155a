/*
 * Renders each opinion in an OpinionMainActivity list as a row with user name, photo, date, text
 * and agree/disagree buttons, taking OpinionItem entries from the list given to the constructor.
 * getView hands every position to getCustomView, which inflates a fresh row, colors it by whether
 * the opinion picked option 1, and wires both buttons. A button click either opens FacebookLogin
 * when the activity's facebookUserId is empty, or passes the button, user id and the row's opinion
 * id to the activity's httpOperation.
 */
package com.valdenia.inmyopinion;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class OpinionListAdapter extends ArrayAdapter<String> {

	private OpinionMainActivity activity;
	/**
	 * Same list the superclass holds; it is read by position with a cast to OpinionItem, so every
	 * entry must be one.
	 */
	private ArrayList data;
	public	Resources res;
    /**
     * Scratch reference overwritten for each row; the click listeners never read it and capture
     * opinionId instead.
     */
    OpinionItem tempValues=null;
    LayoutInflater inflater;
    
    /*************  OpinionListAdapter Constructor *****************/
    public OpinionListAdapter(OpinionMainActivity activitySpinner, 
                                        int textViewResourceId,   
                                        ArrayList objects,
                                        Resources resLocal
                                        ) 
    {
        // The superclass gets the same list, so the row count follows its size.
        super(activitySpinner, textViewResourceId, objects);
       
        /********** Take passed values **********/
        activity = activitySpinner;
        data     = objects;
        res      = resLocal;
       
        /***********  Layout inflater for the row layout **********************/
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
    }

    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
    
    // A new row is inflated for every call; convertView is not reused
    public View getCustomView(int position, View convertView, ViewGroup parent) 
    {
       
        // Inflate the user_opinion_layout.xml on each row
        View row = inflater.inflate(R.layout.user_opinion_layout, parent, false);
        
         tempValues=null;
         tempValues = (OpinionItem) data.get(position);
         
         // Copied into a final local so each row's listeners keep their own opinion id after
         // tempValues moves on to the next row.
         final int opinionId = tempValues.opinionDbId;

        // IsOption1 from the JSON arrives as an int; only 1 gets the first background, and any
        // other value gets the second background plus the light gray and white text set below.
        if(tempValues.bOption1 == 1) {
        	row.setBackgroundColor(Color.rgb(235, 244, 250));
        }
        else {
        	row.setBackgroundColor(Color.rgb(61, 60, 58));
        }
        RoundedImageView fbImageView = (RoundedImageView)row.findViewById(R.id.fbImageId);
        TextView fbUserNameView = (TextView)row.findViewById(R.id.fbNameId);
        // The main activity appends _Anonymous to the name when its anonymous box is checked; such
        // rows show Anonymous and skip loading the photo.
        if(tempValues.userName.contains("_Anonymous")) {
        	 fbUserNameView.setText("Anonymous");
        }
        else  {
       	 	fbUserNameView.setText(tempValues.userName);
      	 	QuestionListAdapter.imageLoader.DisplayImage(tempValues.photoUrl,fbImageView);	       
        }
        if(tempValues.bOption1 != 1)
        	fbUserNameView.setTextColor(Color.LTGRAY);
        
        TextView opinionDateView = (TextView)row.findViewById(R.id.opinionDateId);
        opinionDateView.setText(tempValues.opinionDate);
        if(tempValues.bOption1 != 1)
        	opinionDateView.setTextColor(Color.LTGRAY);

        TextView userOpinionView = (TextView)row.findViewById(R.id.userOpinionId);
        if(tempValues.bOption1 != 1)
        	userOpinionView.setTextColor(Color.WHITE);
        userOpinionView.setText(tempValues.opinionStr);
        
        Button agreeButton = (Button)row.findViewById(R.id.agreeId);
        agreeButton.setText("AGREE(" + tempValues.agreeCount + ")");
        // The count is kept as the button's tag next to its label, and the click hands this same
        // button to updateAgreeDisagreeCount.
        agreeButton.setTag(tempValues.agreeCount);
        if(tempValues.bOption1 != 1)
        	agreeButton.setTextColor(Color.LTGRAY);
        agreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty id means nobody is logged in; the login result comes back to the
				// activity's onActivityResult under FACEBOOK_LOGIN.
				if(activity.facebookUserId.contentEquals("")) {
		    	    Toast.makeText(activity, "Please login to agree.", Toast.LENGTH_LONG).show();
					Intent fbLoginIntet = new Intent(activity, FacebookLogin.class);
					activity.startActivityForResult(fbLoginIntet, activity.FACEBOOK_LOGIN);
				}
				else {
		        	// true marks an agree vote; the disagree listener sends false for the same
		        	// opinion id.
		        	activity.httpOperation.updateAgreeDisagreeCount(v,activity.facebookUserId,opinionId,true); 
				}
			}
		});
        
        Button diagreeButton = (Button)row.findViewById(R.id.disagreeId);
        diagreeButton.setText("DISAGREE(" + tempValues.disagreeCount + ")");
        diagreeButton.setTag(tempValues.disagreeCount);
        if(tempValues.bOption1 != 1)
        	diagreeButton.setTextColor(Color.LTGRAY);
        diagreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(activity.facebookUserId.contentEquals("")) {
		    	    Toast.makeText(activity, "Please login to disagree.", Toast.LENGTH_LONG).show();
					Intent fbLoginIntet = new Intent(activity, FacebookLogin.class);
					activity.startActivityForResult(fbLoginIntet, activity.FACEBOOK_LOGIN);
				}
				else {
					activity.httpOperation.updateAgreeDisagreeCount(v,activity.facebookUserId,opinionId,false); 
				}
			}
		});
        
        return row;
      }
}
