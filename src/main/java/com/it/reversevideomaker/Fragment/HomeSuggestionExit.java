/*
 * An exit prompt that shows a list of suggested apps above rate, yes and no buttons. With a
 * network, HomeSuggestionTask downloads the JSON array, parseData fills subjectDtoList off the
 * main thread, and onPostExecute binds the adapter and caches the response in AppSession. Offline,
 * the cached response is parsed and bound at once, and if there is none the screen falls back to
 * MainFragment. The fragment is its own click listener for the three buttons and dispatches on
 * view id. Rate and yes end the app's process after opening the store page or running the
 * Utilities exit step; no returns to MainFragment.
 */
package com.it.reversevideomaker.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.it.reversevideomaker.Adapters.SuggestionListAdapter;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.AppConstants;
import com.it.reversevideomaker.Utils.AppSession;
import com.it.reversevideomaker.Utils.OnClickListener;
import com.it.reversevideomaker.Utils.Utilities;
import com.it.reversevideomaker.dto.SubjectDto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSuggestionExit extends BaseFragment implements AppConstants, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private Context context;
    AdView mAdView;
    TextView tvNo;
    TextView tvRateUs;
    TextView tvYes;
    private AppSession appSession;
    private Animation animation;

    private List<SubjectDto> subjectDtoList;
    private SuggestionListAdapter suggestionListAdapter;

    private TextView tvSeeMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // On InflateException the view stays null and the fragment has no view.
            view = inflater.inflate(R.layout.home_suggestion_exit, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and appSession are set first because initView reads both, for colors and for the
        // cached response.
        context = getActivity();
        appSession = new AppSession(context);
        animation = AnimationUtils.loadAnimation(context, R.anim.translate);
        initView(view);
        Animation myanim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        // Started only after initView, which is where tvRateUs is looked up.
        tvRateUs.startAnimation(myanim);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_suggestion);
        tvRateUs = view.findViewById(R.id.tv_rate_us);
        tvNo = view.findViewById(R.id.tv_no);
        tvYes = view.findViewById(R.id.tv_yes);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // Looked up here as well as in addView, so that the offline branch can hide the banner.
        mAdView = view.findViewById(R.id.s_adView);

        // Created before any parse so that parseData can append to it on either path.
        subjectDtoList = new ArrayList<>();
        tvSeeMore = view.findViewById(R.id.tv_more_app);
        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.see_more_app_link)));
                HomeSuggestionExit.this.startActivity(moreAppIntent);
            }
        });

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager1);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // With a network the list comes only from the fresh request; the cached text is read only
        // in the offline branch.
        if (isNetworkAvailable()) {
            HomeSuggestionTask homeSuggestionTask = new HomeSuggestionTask();
            homeSuggestionTask.execute();
            addView(view);
        } else {
            if (appSession.getAdd() != null) {
                parseData(appSession.getAdd());
                setRecyclerView();
                // No ad is requested offline, so the banner is hidden.
                mAdView.setVisibility(View.GONE);
            } else {
                // With no cached response there is nothing to list, so MainFragment replaces this
                // screen.
                replaceFragmentWithoutBack(R.id.fragment_container, new MainFragment(), "MainFragment");
            }
        }

        // All three buttons route to onClick below, which picks the action by view id.
        tvRateUs.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvYes.setOnClickListener(this);
    }

    private void addView(View view) {
        mAdView = view.findViewById(R.id.s_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Installed apps are launched through openAnotherApp; the rest open the store link built in
     * parseData. Positions come from the adapter, which wraps this same subjectDtoList.
     */
    private OnClickListener.OnClickCallback onItemClickCallback = new OnClickListener.OnClickCallback() {
        @Override
        public void onClicked(View v, int position, String whichBtnClick) {

            if (subjectDtoList != null) {
                if (subjectDtoList.get(position).isAppInstall()) {
                    openAnotherApp(context, subjectDtoList.get(position).getAppId());

                } else {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subjectDtoList.get(position).getClassLink()));
                    startActivity(myIntent);
                }
            }
        }

    };


    /**
     * Returns false and starts nothing when the package has no launch intent; otherwise it adds
     * the launcher category, starts the app and returns true.
     */
    public static boolean openAnotherApp(Context context, String PackageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(PackageName);

        if (i == null) {
            return false;

        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    /**
     * A package counts as installed only if the package manager gives it a launch intent, so a
     * package without a launcher activity reads as not installed.
     */
    protected boolean isAppInstalled(String mAppPackageName) {
        Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(mAppPackageName);
        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The same swap as the offline fallback: MainFragment replaces this screen with no back-stack
     * entry.
     */
    private void loadfragment() {
        replaceFragmentWithoutBack(R.id.fragment_container, new MainFragment(), "MainFragment");
    }

    @Override
    public void onClick(View view) {

        // Any other id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.tv_rate_us:
                // Opens the app_link page, then ends this app's process with killProcess, and
                // System.exit(1) serves as a second stop.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.app_link)));
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

                break;
            case R.id.tv_yes:
                // Runs the Utilities exit step first, then ends the process the same way the rate
                // button does.
                Utilities.getInstance(context).exit();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

                break;

            case R.id.tv_no:
                // Dismisses the prompt by returning to MainFragment, without killing the process.
                loadfragment();
                break;


        }

    }

    /**
     * Opens a default GET connection and joins the body's lines with no separators. Any Exception
     * or Error is printed and the result becomes null, so the caller gets either the whole body or
     * null. It runs inside doInBackground, off the main thread.
     */
    public String doRequestAndExecute(String serviceUrl) throws IOException {
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        String data = null;
        try {
            Log.i(this.getClass().getName(), "serviceUrl : " + serviceUrl);
            URL url = new URL(serviceUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
            Log.i(this.getClass().getName(), "Response : " + data);

        } catch (Error e) {
            e.printStackTrace();
            data = null;
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            // Failures during cleanup, including one from a connection that never opened, are
            // printed and leave the returned data as set above.
            try {
                urlConnection.disconnect();
                if (iStream != null) {
                    iStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Expects a JSON array of objects with string fields id, app_id, name and icon, and appends a
     * SubjectDto whose link is the app_link_url resource followed by app_id. A failure ends the
     * loop and keeps the entries already added. For example, if the third of four entries lacks
     * name, only the first two can appear.
     */
    private void parseData(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The id value is unused, but getString throws when the key is missing, which
                // stops parsing at that entry.
                jsonObject.getString("id");
                String app_id = jsonObject.getString("app_id");
                String name = jsonObject.getString("name");
                String icon = jsonObject.getString("icon");
                SubjectDto subjectDto = new SubjectDto(name, this.getResources().getString(R.string.app_link_url) + app_id, icon, app_id);
                Log.e(this.getClass().getName(), "==============" + app_id + "------------com.it.reversevideomaker");
                // Only an exact match drops an entry: an app_id equal to com.it.reversevideomaker
                // is left out, while any other value, even one containing that text, is kept.
                if (!"com.it.reversevideomaker".equals(app_id)) {
                    subjectDtoList.add(subjectDto);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Must run on the main thread. It sets each entry's install flag from the package manager, so
     * the click callback can choose between launching the app and opening its store link. It then
     * binds a fresh adapter over the same list, so a second call rebuilds the rows rather than
     * adding to them.
     */
    public void setRecyclerView() {
        for (int i = 0; i < subjectDtoList.size(); i++) {
            if (isAppInstalled(subjectDtoList.get(i).getAppId())) {
                subjectDtoList.get(i).setAppInstall(true);
            } else {
                subjectDtoList.get(i).setAppInstall(false);
            }
        }

        suggestionListAdapter = new SuggestionListAdapter(getContext(), subjectDtoList, onItemClickCallback);
        mRecyclerView.setAdapter(suggestionListAdapter);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);
        mRecyclerView.setLayoutAnimation(animation);
        mRecyclerView.setNestedScrollingEnabled(true);
        suggestionListAdapter.notifyDataSetChanged();
    }

    /**
     * An inner class, so its callbacks use the fragment's list, views and session. onPreExecute
     * and onPostExecute run on the main thread, and doInBackground runs on a worker thread.
     */
    class HomeSuggestionTask extends AsyncTask<String, String, String> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a loader with a custom layout on a transparent window, blocking the screen
            // while the request runs.
            mProgressDialog = ProgressDialog.show(getActivity(), null,
                    null);
            mProgressDialog.setContentView(R.layout.progress_loader_new);
            mProgressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // If doRequestAndExecute returns null, parseData gets null and adds nothing, and
            // onPostExecute keeps the last cached response.
            String response = "";
            String url = context.getResources().getString(R.string.url);
            try {
                response = doRequestAndExecute(url);
                parseData(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null after a failed request, which onPostExecute uses to skip caching.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog is not cancelable, so it stays up until this runs. A fragment detached
            // first has no screen to fill; its new one fetches again.
            if (!isAdded()) return;
            mProgressDialog.dismiss();
            setRecyclerView();
            // The cache is written after the list is built, so the next offline open sees this
            // response. A failed request (null) keeps the last one.
            if (response != null) appSession.setAdd(response);
        }
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after the activity has saved its
     * state, though the change can be lost if that state is restored. Without addToBackStack, Back
     * does not return to this prompt.
     */
    public void replaceFragmentWithoutBack(int containerViewId, Fragment fragment, String fragmentTag) {
        this.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, fragmentTag)
                .commitAllowingStateLoss();
    }
}
