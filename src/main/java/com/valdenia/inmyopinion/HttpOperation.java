/*
 * Sends every request from the app to the vote server and turns the JSON replies into UI changes:
 * progress dialogs, toasts, list adapters, button labels and a system notification. Each public
 * request method first checks connectivity with isNetworkAvailable, then sends a GET or POST
 * through one static AsyncHttpClient with a JsonHttpResponseHandler. The reply goes through
 * checkResponse, which reads the "data" array and stores a single element's DbId in currentDbId.
 * The callbacks then branch on that value. Most methods cast the context to OpinionMainActivity to
 * hand data back, so they need that activity as the context; getNotificationFromServer and
 * uploadNewUserProfile do not cast it.
 */
package com.valdenia.inmyopinion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpOperation {
    // The vote server; the system property inmyopinion.server points the app at another one.
    private static final String SERVER_URL = System.getProperty("inmyopinion.server", "http://vote-api.example");
    private static final String UPLOAD_PROFILE_URL = SERVER_URL + "/myopinion/new_user.php";
    private static final String UPLOAD_QUESTION_URL = SERVER_URL + "/myopinion/new_opinion_question.php";
    private static final String UPLOAD_OPINION_URL = SERVER_URL + "/myopinion/comment_submit.php";
    private static final String UPLOAD_AGREE_URL = SERVER_URL + "/myopinion/update_opinion_counters.php";
    /**
     * Callers append the question id, or another keyword, to the end of these two URLs.
     */
    private static final String DOWNLOAD_QUESTION_URL = SERVER_URL + "/myopinion/get_question_list.php?question_id=";
    private static final String DOWNLOAD_OPINION_URL = SERVER_URL + "/myopinion/get_comment_list.php?question_id=";

    /**
     * Static, so every HttpOperation instance shares this one client and its settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Used for dialogs, toasts, system services and resources; the list, question and opinion
     * callbacks also cast it to OpinionMainActivity.
     */
    private Context context = null;
    /**
     * Starts as "2G" and is only ever changed to "WIFI", inside isNetworkAvailable.
     */
    private String networkType = "2G";
    private static final String LOG_TAG = "HttpOperation";

    /**
     * Holds the DbId from the last reply that checkResponse parsed. The upload callbacks read it
     * right after checkResponse to pick a message. It starts at 1 and is overwritten by every
     * parsed reply on this instance, whichever request that reply belongs to.
     */
    int currentDbId = 1;

    public HttpOperation(Context context) {
        this.context = context;
        // The client is static, so each new instance sets the shared timeout again, to 60000 ms
        // (60 seconds).
        client.setTimeout(60000);
    }

    /**
     * Used as the connectivity gate at the top of every request method. It only asks the platform
     * for the active network and sends no traffic.
     */
    public Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Records Wi-Fi as a side effect. Nothing here sets networkType back when the network
        // changes.
        if(activeNetworkInfo!=null && ( activeNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI)) {
            networkType = "WIFI";
        }

        // Counts the network as available when it is still connecting as well as when it is
        // connected, so a request can be sent before the link is fully up.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * Runs a system ping to a fixed host and blocks the calling thread until the command exits. No
     * method in this class calls it.
     */
    public Boolean isOnline() {
        Boolean online = false;
        try {
            // -c 1 sends a single echo request. The exit status of ping decides the result.
            Process process = Runtime.getRuntime().exec("ping -c 1 www.vote-api.example");
            int returnVal = process.waitFor();
            process.destroy();
            // Exit status 0 means a reply came back. Any other status, or any exception from exec
            // or waitFor, leaves online false.
            online = (returnVal == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return online;
    }

    /**
     * Returns false only when the reply has no usable "data" array, or when it has exactly one
     * element whose DbId is negative. Examples: {"data":[{"DbId":-3}]} sets currentDbId to -3 and
     * returns false. {"data":[]} returns true and leaves currentDbId unchanged. Two or more
     * elements also return true without touching currentDbId. A missing "data" key or a
     * non-integer DbId throws, which sets currentDbId to -1 and returns false.
     */
    public boolean checkResponse(JSONObject jsonObject)
    {

        boolean ret = true;
        try{
            JSONArray docs = jsonObject.getJSONArray("data");
            // An empty array only logs and still counts as success, so callers that then read
            // element 0 have to deal with it being absent.
            if(docs.length()==0)
            {
                Log.v(LOG_TAG,"No data found");
                ret = true;
            }

            if(docs.length()==1)
            {
                JSONObject childJson = docs.getJSONObject(0);
                // Only a one-element reply updates the shared DbId, and the upload callbacks
                // branch on that value.
                currentDbId = childJson.getInt("DbId");
                if(currentDbId<0) {
                    Log.v(LOG_TAG, "Server response - DbId = " + currentDbId);
                    ret = false;
                }
            }

        }catch(Exception e)
        {
            // Any parse failure is turned into DbId -1, which the opinion and agree callbacks show
            // as a generic failure.
            Log.v(LOG_TAG, "Server response error");
            currentDbId = -1;
            ret = false;
        }
        return ret;

    }

    /**
     * Loads the opinions for questionDbId into opinionListView. The request goes out for any
     * non-null searchString, but only the empty string makes the method show toasts or fill the
     * list; for any other string a successful reply only dismisses the dialog. The ListView and
     * Button are changed only when the reply is good and searchString is empty.
     */
    public void getNextOpinionList(final String searchString,final int questionDbId,
                             final ListView opinionListView,final Button opinionButton) {

        // The dialog is shown before any check, so every exit path below, including the early
        // returns and each catch, has to dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading, Please Wait...");
        progressDialog.show();

        try {
            Log.v(LOG_TAG, "In getNextOpinionList");
            // A null searchString returns before any network check, because every later branch
            // calls contentEquals on it.
            if (searchString == null) {
                Log.d(LOG_TAG, "String passes as null");
                progressDialog.dismiss();
                return;
            }
            if (!isNetworkAvailable()) {
                Log.d(LOG_TAG, "Network not available");
                if(searchString.contentEquals(""))
                    Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                return;
            }
            // The URL takes the numeric question id, not searchString. For example, id 7 gives the
            // opinion-list endpoint ending in question_id=7.
            String urlString = DOWNLOAD_OPINION_URL ;
            urlString += questionDbId;

            client.get(urlString, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            try {
                                Log.d(LOG_TAG, "onSuccess called");

                                utility.logHeaders(LOG_TAG,headers);
                                utility.logStatusCode(LOG_TAG,statusCode);

                                String data = jsonObject.toString();
                                Log.d(LOG_TAG, "received data = " + data);
                                // A reply that fails checkResponse is shown to the user as "no
                                // opinions yet" rather than as a network error.
                                if(!checkResponse(jsonObject))
                                {
                                    if(searchString.contentEquals(""))
                                        Toast.makeText(context, "No opinions yet!", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    return;
                                }

                                if(searchString.contentEquals("")) {
                                    // A new list is created for each load. The adapter below wraps
                                    // the same list instance passed to setOpinionListData, so
                                    // whatever that call adds is what the ListView shows.
                                    ArrayList<OpinionItem> OpinionArray = new ArrayList<OpinionItem>();
                                    ((OpinionMainActivity) context).setOpinionListData(data, OpinionArray);
                                    // The cast needs the context to be OpinionMainActivity. If it
                                    // is not, the ClassCastException is caught below and reported
                                    // as a connection problem.
                                    OpinionListAdapter opinionListAdapter = new OpinionListAdapter((OpinionMainActivity)context,
                                            R.layout.user_opinion_layout, OpinionArray, context.getResources());

                                    opinionListView.setVisibility(View.VISIBLE);
                                    opinionListView.setAdapter(opinionListAdapter);
                                    opinionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {

                                        }
                                    });

                                    // Changes the button label after the list becomes visible, so
                                    // the same button now reads as the hide action.
                                    opinionButton.setText("HIDE OPINIONS");
                                }
                                // Reached on both the empty and non-empty searchString paths, so
                                // the dialog is always closed once a good reply arrives.
                                progressDialog.dismiss();

                            } catch (Exception e) {
                                // Any exception while building the list, including a cast failure,
                                // ends here. The user sees a connection message and the dialog
                                // closes.
                                Log.d(LOG_TAG, "Caught exception in get on success function");
                                e.printStackTrace();
                                if(searchString.contentEquals(""))
                                    Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                            try {
                                Log.d(LOG_TAG, "onFailure called");
                                // HTTP failures and non-JSON replies reach this callback. Only the
                                // empty-string caller is told.
                                if(searchString.contentEquals(""))
                                    Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                Log.v(LOG_TAG, "Caught exception in JsonHttpResponseHandler onFailure");
                                progressDialog.dismiss();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Covers exceptions thrown while building or sending the request itself, as opposed to
            // those inside the callbacks.
            Log.d(LOG_TAG, "Caught exception in get function");
            if(searchString.contentEquals(""))
                Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }

    }

    /**
     * Fetches the question list. Unlike the opinion list, searchString is also the query value. No
     * dialog is shown. The result is reported through questionListInitDone, but only when
     * searchString is empty; for other strings a failure is silent.
     */
    public void getNextQuestionList(final String searchString) {
        try {
            Log.v(LOG_TAG, "In getNextQuestionList");
            if (searchString == null) {
                Log.d(LOG_TAG, "String passes as null");
                return;
            }
            // The empty-string caller is told about a failure so it can react, while other callers
            // just get nothing.
            if (!isNetworkAvailable()) {
                Log.d(LOG_TAG, "Network not available");
                if(searchString.contentEquals(""))
                   ((OpinionMainActivity)context).questionListInitDone(false);
                return;
            }
            // searchString is appended directly as the question_id value, so the empty string
            // sends an empty question_id.
            String urlString = DOWNLOAD_QUESTION_URL;
            urlString += searchString;

            client.get(urlString, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            try {
                                Log.d(LOG_TAG, "onSuccess called");

                                utility.logHeaders(LOG_TAG,headers);
                                utility.logStatusCode(LOG_TAG,statusCode);

                                String data = jsonObject.toString();
                                Log.d(LOG_TAG, "received data = " + data);
                                // A rejected reply stops here, before StoreQuestionList, so no
                                // question data is stored.
                                if(!checkResponse(jsonObject))
                                {
                                    if(searchString.contentEquals(""))
                                        ((OpinionMainActivity)context).questionListInitDone(false);
                                    return;
                                }
                                ((OpinionMainActivity)context).StoreQuestionList(data);

                                // Called after StoreQuestionList, so the activity is told init
                                // succeeded only once the data is already stored.
                                if(searchString.contentEquals(""))
                                        ((OpinionMainActivity)context).questionListInitDone(true);



                            } catch (Exception e) {
                                Log.d(LOG_TAG, "Caught exception in get on success function");
                                e.printStackTrace();
                                if(searchString.contentEquals(""))
                                    ((OpinionMainActivity)context).questionListInitDone(false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                            try {
                                Log.d(LOG_TAG, "onFailure called");
                                if(searchString.contentEquals(""))
                                    ((OpinionMainActivity)context).questionListInitDone(false);
                            } catch (Exception e) {
                                Log.v(LOG_TAG, "Caught exception in JsonHttpResponseHandler onFailure");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.d(LOG_TAG, "Caught exception in get function");
            if(searchString.contentEquals(""))
                ((OpinionMainActivity)context).questionListInitDone(false);
        }

    }


    /**
     * Posts a new two-option question as form parameters. The connectivity check comes before the
     * dialog, so when offline only a toast appears. Success or failure is decided by
     * checkResponse, and the exact negative DbId is not used.
     */
    public void uploadNewQuestion(String user_id, String user_name, String photo_url,
                                  String current_date, String new_question,String new_option1,String new_option2) {
        try {
            Log.v(LOG_TAG, "In uploadNewQuestion fn ");
            if (!isNetworkAvailable()) {
                Log.d(LOG_TAG, "Network not available");
                Toast.makeText(context, "No data network connection found.", Toast.LENGTH_LONG).show();
                return;
            }

            // Created only after the network check passes, so each path from here on must dismiss
            // it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Adding Question,Please Wait...");
            progressDialog.show();

            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("user_name", user_name);
            params.put("photo_url", photo_url);
            params.put("current_date", current_date);
            params.put("new_question",new_question);
            params.put("new_option1",new_option1);
            params.put("new_option2",new_option2);

            client.post(UPLOAD_QUESTION_URL, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    try {
                        Log.v(LOG_TAG, "onSuccess called");

                        utility.logHeaders(LOG_TAG,headers);
                        utility.logStatusCode(LOG_TAG,statusCode);

                        String data = jsonObject.toString();
                        Log.d(LOG_TAG, "received data = " + data);
                        // A negative DbId or malformed reply counts as a failed upload. An empty
                        // or multi-element data array counts as success.
                        if(!checkResponse(jsonObject))
                        {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Question Upload Failed.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(context, "Question Successfully Added.", Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        Log.v(LOG_TAG, "Caught exception in get uploadNewQuestion on success function");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                    try {
                        Log.v(LOG_TAG, "onFailure called");
                        progressDialog.dismiss();
                        Toast.makeText(context, "Question Upload Failed.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.v(LOG_TAG, "Caught exception in uploadNewQuestion JsonHttpResponseHandler onFailure");
                    }
                }
            });
        } catch (Exception e) {
            Log.v(LOG_TAG, "Caught exception in uploadNewQuestion" + e.getMessage());
            Toast.makeText(context, "Question Upload Failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a user's opinion on one of the question's two options. bOption1 picks which option is
     * sent. questionId goes to the server as selected_db_id, and position is kept only so the UI
     * row can be updated on success.
     */
    public void uploadNewOpinion(String user_id, String user_name, String photo_url,
                                  String current_date, String new_opinion,final boolean bOption1,int questionId,final int position) {
        try {
            Log.v(LOG_TAG, "In uploadNewOpinion fn ");
            if (!isNetworkAvailable()) {
                Log.d(LOG_TAG, "Network not available");
                Toast.makeText(context, "No data network connection found.", Toast.LENGTH_LONG).show();
                return;
            }

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Adding Opinion,Please Wait...");
            progressDialog.show();

            // Any value of bOption1 other than true sends "option2".
            String optionStr = "option2";
            if(bOption1)
                optionStr = "option1";

            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("user_name", user_name);
            params.put("photo_url", photo_url);
            params.put("current_date", current_date);
            params.put("opinion",new_opinion);
            params.put("selected_option",optionStr);
            // The server identifies the question by this id.
            params.put("selected_db_id",questionId);

            client.post(UPLOAD_OPINION_URL, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    try {
                        Log.v(LOG_TAG, "onSuccess called");
                        // Dismissed first, so the dialog closes even if parsing below throws.
                        progressDialog.dismiss();

                        utility.logHeaders(LOG_TAG,headers);
                        utility.logStatusCode(LOG_TAG,statusCode);

                        String data = jsonObject.toString();
                        Log.d(LOG_TAG, "received data = " + data);

                        // currentDbId was just set by checkResponse, so its value is the DbId from
                        // this reply, or -1 if the reply could not be parsed.
                        if(!checkResponse(jsonObject))
                        {
                            // Only -1, -3 and -101 get a message. Any other negative DbId returns
                            // without telling the user.
                            if(currentDbId == -1) {
                                Toast.makeText(context, "Opinion Upload Failed.", Toast.LENGTH_LONG).show();
                            }

                            else if(currentDbId == -3) {
                                Toast.makeText(context, "You have already given opinion on other option.", Toast.LENGTH_LONG).show();
                            }

                            else if(currentDbId == -101) {
                                Toast.makeText(context, "You have already given opinion.", Toast.LENGTH_LONG).show();
                            }

                            // Returning here skips both the success toast and the UI vote-share
                            // update.
                            return;
                        }
                        Toast.makeText(context, "Opinion Successfully Added. ", Toast.LENGTH_LONG).show();

                        // The success toast appears for every accepted reply. The vote-share
                        // update on the activity runs only when the single returned DbId is
                        // exactly 100.
                        if(currentDbId == 100)
                            ((OpinionMainActivity)context).updateVoteShareOnUI(position,bOption1);



                    } catch (Exception e) {
                        Log.v(LOG_TAG, "Caught exception in get uploadNewOpinion on success function");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                    try {
                        Log.v(LOG_TAG, "onFailure called");
                        progressDialog.dismiss();
                        Toast.makeText(context, "Opinion Upload Failed.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.v(LOG_TAG, "Caught exception in uploadNewOpinion JsonHttpResponseHandler onFailure");
                    }
                }
            });

        } catch (Exception e) {
            Log.v(LOG_TAG, "Caught exception in uploadNewOpinion" + e.getMessage());
            Toast.makeText(context, "Opinion Upload Failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts an agree or disagree vote for one opinion and, on success, relabels the tapped view
     * with a count one higher. The view must be a Button whose tag holds an Integer count,
     * otherwise the success callback throws and only logs.
     */
    public void updateAgreeDisagreeCount(final View v,String user_id,int opinionId, final boolean bIsAgree)
    {
        try {
            Log.v(LOG_TAG, "In updateAgreeDisagreeCount fn ");
            if (!isNetworkAvailable()) {
                Log.d(LOG_TAG, "Network not available");
                Toast.makeText(context, "No data network connection found.", Toast.LENGTH_LONG).show();
                return;
            }

            // The dialog has no message, so it shows only the spinner.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("OPINION_DBID", opinionId);
            // bIsAgree is sent as a parameter and also picks the label prefix used on success.
            params.put("IS_AGREE",bIsAgree);

            client.post(UPLOAD_AGREE_URL, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    try {
                        Log.v(LOG_TAG, "onSuccess called");
                        // Dismissed before parsing, so a throw below still leaves no dialog on
                        // screen.
                        progressDialog.dismiss();

                        utility.logHeaders(LOG_TAG,headers);
                        utility.logStatusCode(LOG_TAG,statusCode);

                        String data = jsonObject.toString();
                        Log.d(LOG_TAG, "received data = " + data);

                        // -1 covers both an unparsable reply and a server -1. -2 and -3 are the
                        // server's already-voted answers for agree and disagree. Other negative
                        // values return silently.
                        if(!checkResponse(jsonObject))
                        {
                            if(currentDbId == -1) {
                                Toast.makeText(context, "Please Retry!", Toast.LENGTH_LONG).show();
                            }

                            else if(currentDbId == -2) {
                                Toast.makeText(context, "You have already agreed.", Toast.LENGTH_LONG).show();
                            }

                            else if(currentDbId == -3) {
                                Toast.makeText(context, "You have already disgreed.", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                        Button xButton = (Button)v;
                        // The count comes from the button's tag, not from the reply. For example,
                        // tag 4 with bIsAgree true sets the text to "Agree(5)".
                        int count = ((Integer)xButton.getTag());
                        count += 1;
                        if(bIsAgree)
                            xButton.setText("Agree(" + count + ")");
                        else
                            xButton.setText("Disagree(" + count + ")");


                    } catch (Exception e) {
                        Log.v(LOG_TAG, "Caught exception in get updateAgreeDisagreeCount on success function");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                    try {
                        Log.v(LOG_TAG, "onFailure called");
                        progressDialog.dismiss();
                        Toast.makeText(context, "Please Retry.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.v(LOG_TAG, "Caught exception in updateAgreeDisagreeCount JsonHttpResponseHandler onFailure");
                    }
                }
            });

        } catch (Exception e) {
            Log.v(LOG_TAG, "Caught exception in updateAgreeDisagreeCount" + e.getMessage());
            Toast.makeText(context, "Please Retry.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Called from AlarmReceiver. It asks the question-list endpoint for the keyword NOTIFICATION
     * and posts the first returned question as a system notification. It shows no UI on failure
     * and never casts the context, so a non-activity context is enough.
     */
    public void getNotificationFromServer() {
        try {
            Log.v(LOG_TAG, "In getNotificationFromServer");
            if (!isNetworkAvailable()) {
                Log.d(LOG_TAG, "Network not available");
                return;
            }
            // The keyword goes where a question id would go, so the same server script serves both
            // lookups.
            String urlString = DOWNLOAD_QUESTION_URL;
            urlString += "NOTIFICATION";

            client.get(urlString, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            try {
                                Log.d(LOG_TAG, "onSuccess called");

                                utility.logHeaders(LOG_TAG,headers);
                                utility.logStatusCode(LOG_TAG,statusCode);

                                String data = jsonObject.toString();
                                Log.d(LOG_TAG,"received data = " + data);

                                // A rejected reply ends quietly. No notification is posted and
                                // nothing is shown.
                                if(!checkResponse(jsonObject))
                                {
                                    return;
                                }
                                // checkResponse passes an empty array, so an empty reply throws at
                                // getJSONObject(0) and ends in the catch below without a
                                // notification.
                                JSONArray docs = jsonObject.getJSONArray("data");
                                JSONObject childJson = docs.getJSONObject(0);
                                // Every field is read, so a missing key throws before anything is
                                // posted. Only the question text and the two options are used in
                                // the notification.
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


                                // Tapping the notification opens OpinionMainActivity.
                                Intent intent = new Intent(context,OpinionMainActivity.class);
                                // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0
                                // and refreshes its extras instead of creating another.
                                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                // build notification
                                Notification.Builder  mBuilder =
                                        new Notification.Builder (context)
                                                .setSmallIcon(R.drawable.ic_launcher)
                                                .setLargeIcon(((BitmapDrawable)(context.getResources().getDrawable(R.drawable.ic_opinion_48))).getBitmap())
                                                .setContentIntent(pIntent)
                                                .setContentTitle(qItem.questionStr)
                                                .setAutoCancel(true)
                                                .setContentText(qItem.option1 + " OR " + qItem.option2 + " ?");



                                NotificationManager mNotificationManager =
                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                // The id is fixed, so each new notification replaces the previous
                                // one instead of stacking. The content text looks like "Tea OR
                                // Coffee ?".
                                mNotificationManager.notify(420, mBuilder.build());


                            } catch (Exception e) {
                                Log.d(LOG_TAG, "Caught exception in get on success function");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                            try {
                                Log.d(LOG_TAG, "onFailure called");
                            } catch (Exception e) {
                                Log.v(LOG_TAG, "Caught exception in JsonHttpResponseHandler onFailure");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.d(LOG_TAG, "Caught exception in get function");
        }

    }


    /**
     * Registers or updates a user profile with no dialog and no toasts. The outcome is only
     * logged, and checkResponse updates currentDbId as a side effect.
     */
    public void uploadNewUserProfile(String user_id, String user_name, String gender,String photo_url,
                                  String current_date) {
        try {
            Log.v(LOG_TAG, "In uploadNewUserProfile fn ");
            // When offline, the profile is not sent and the caller is not told.
            if (!isNetworkAvailable()) {
                Log.d(LOG_TAG, "Network not available");
                return;
            }
            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("user_name", user_name);
            params.put("gender",gender);
            params.put("photo_url", photo_url);
            params.put("current_date",current_date);

            client.post(UPLOAD_PROFILE_URL, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            try {
                                Log.v(LOG_TAG,"onSuccess called");

                                utility.logHeaders(LOG_TAG,headers);
                                utility.logStatusCode(LOG_TAG,statusCode);

                                String data = jsonObject.toString();
                                Log.d(LOG_TAG,"received data = " + data);
                                // The return value is ignored. The call only logs problems and
                                // sets currentDbId.
                                checkResponse(jsonObject);
                            } catch (Exception e) {
                                Log.v(LOG_TAG, "Caught exception in get uploadNewUserProfile on success function");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject error) {
                            try {
                                Log.v(LOG_TAG, "onFailure called");
                            } catch (Exception e) {
                                Log.v(LOG_TAG,"Caught exception in uploadNewUserProfile JsonHttpResponseHandler onFailure");
                            }
                        }
                    }
            );

        }
        catch (Exception e) {
            Log.v(LOG_TAG, "Caught exception in uploadNewUserProfile" + e.getMessage());
        }
    }
}
