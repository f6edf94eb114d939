/*
 * Shows a list of suggested apps, fetched as a JSON array from the url string resource, plus a
 * continue button that swaps in MainFragment. With a network, initView starts HomeSuggestionTask.
 * Its worker step downloads the text through doRequestAndExecute and fills subjectDtoList through
 * parseData. Its main-thread finish builds the adapter in setRecyclerView and caches the raw text
 * in AppSession. Offline, the cached text goes through the same parseData and setRecyclerView
 * steps at once, and with no cache the screen is replaced by MainFragment. The parsing, the
 * adapter and the item click callback all share the same subjectDtoList.
 */
package com.it.reversevideomaker.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.it.reversevideomaker.Adapters.SuggestionListAdapter;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.AppSession;
import com.it.reversevideomaker.Utils.BaseInterface;
import com.it.reversevideomaker.Utils.OnClickListener;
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

public class HomeSuggestion extends BaseFragment implements BaseInterface {
    private RecyclerView mRecyclerView;
    private Context context;
    private RelativeLayout tvContinue;
    private RelativeLayout rlHeader;
    private LinearLayout llBottomHeader;
    private AdView mAdView;
    private AppSession appSession;

    /**
     * Filled by parseData and marked by setRecyclerView; the adapter and the click callback read
     * this same instance, so adapter positions equal list indexes.
     */
    private List<SubjectDto> subjectDtoList;
    private SuggestionListAdapter suggestionListAdapter;
    private TextView tvSeeMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when inflation fails, leaving the fragment without a view.
        View view = null;
        try {
            view = inflater.inflate(R.layout.home_suggestion, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and appSession must be set before initView, which reads context for colors and
        // appSession for the offline cache.
        context = getActivity();
        appSession = new AppSession(context);
        initView(view);
    }

    private void initView(View view) {
        // The list is created before any fetch or parse, because both parseData and setRecyclerView
        // add to it and iterate it.
        subjectDtoList = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.rv_suggestion);
        // Nested scrolling stays off until setRecyclerView turns it on once data is bound.
        mRecyclerView.setNestedScrollingEnabled(false);
        tvContinue = view.findViewById(R.id.rl_data);
        tvSeeMore = view.findViewById(R.id.tv_more_app);
        tvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.see_more_app_link)));
                HomeSuggestion.this.startActivity(moreAppIntent);
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen with MainFragment without a back-stack entry, so Back does
                // not return here.
                replaceFragmentWithoutBack(R.id.fragment_container, new MainFragment(), "MainFragment");
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // With a network the list comes only from the fresh request; the cached text is read only
        // in the offline branch.
        if (isNetworkAvailable()) {
            HomeSuggestionTask homeSuggestionTask = new HomeSuggestionTask();
            homeSuggestionTask.execute();
            // The banner ad is requested only on the online path.
            addView(view);
        } else {
            if (appSession.getAdd() != null) {
                parseData(appSession.getAdd());
                setRecyclerView();
            } else {
                // Offline with nothing cached, there is no list to show, so the flow moves
                // straight to MainFragment.
                replaceFragmentWithoutBack(R.id.fragment_container, new MainFragment(), "MainFragment");
            }
        }
    }

    private void addView(View view) {
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the adapter with the tapped row's position, which indexes subjectDtoList directly.
     */
    private OnClickListener.OnClickCallback onItemClickCallback = new OnClickListener.OnClickCallback() {
        @Override
        public void onClicked(View v, int position, String whichBtnClick) {

            if (subjectDtoList != null) {
                // isAppInstall is set by setRecyclerView, so an installed app is launched
                // directly. Otherwise its store link from parseData is opened.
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
     * Returns false and starts nothing when the package has no launch intent, meaning it is not
     * installed or has no launcher activity; otherwise it starts that app and returns true.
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
     * A package counts as installed only if it has a launch intent, so an installed package
     * without a launcher activity reads as not installed. It needs the fragment attached, since it
     * goes through getActivity.
     */
    protected boolean isAppInstalled(String mAppPackageName) {
        Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(mAppPackageName);
        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a default GET connection to serviceUrl and joins the body's lines with no separators,
     * which leaves a JSON array intact. Any Exception or Error is printed and turns the result
     * into null, so callers get either the whole body or null. It runs in the task's
     * doInBackground, off the main thread.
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
            // Failures during cleanup, including a connection that was never opened, are printed
            // and leave the returned data unchanged.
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
     * Expects a JSON array of objects with string fields id, app_id, name and icon, and appends
     * one SubjectDto per entry, with a link made of the app_link_url resource followed by app_id.
     * Any failure, such as a null or non-array response or a missing field, ends the loop and
     * keeps the entries read so far. For example, with three entries where the second lacks icon,
     * only the first is added.
     */
    private void parseData(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The id value is discarded, but getString still throws when the key is absent,
                // which ends parsing at that entry.
                jsonObject.getString("id");
                String app_id = jsonObject.getString("app_id");
                String name = jsonObject.getString("name");
                String icon = jsonObject.getString("icon");
                SubjectDto subjectDto = new SubjectDto(name, this.getResources().getString(R.string.app_link_url) + app_id, icon, app_id);
                Log.e(this.getClass().getName(), "==============" + app_id + "------------" + this.getClass().getPackage());
                // The text of this class's Package includes its package name, so an entry is
                // dropped when its app_id occurs anywhere inside that text.
                if (!getClass().getPackage().toString().contains(app_id)) {
                    subjectDtoList.add(subjectDto);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Must run on the main thread because it touches views. It refreshes every entry's install
     * flag from the package manager, then binds a new adapter over the same list, so calling it
     * again rebuilds the rows rather than appending to them.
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
     * An inner class, so its callbacks reach the fragment's list, views and session. onPreExecute
     * and onPostExecute run on the main thread, and doInBackground runs on a worker thread.
     */
    class HomeSuggestionTask extends AsyncTask<String, String, String> {
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a loader with a custom layout on a transparent window. It cannot be cancelled,
            // so it stays up until onPostExecute dismisses it.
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
            String response = "";
            // parseData runs here, off the main thread, and adds to the same list that
            // setRecyclerView later reads in onPostExecute.
            String url = context.getResources().getString(R.string.url);
            try {
                response = doRequestAndExecute(url);
                parseData(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the request failed, which onPostExecute uses to skip caching.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // A fragment left or recreated meanwhile has no screen to fill; its new one fetches.
            if (!isAdded()) return;
            mProgressDialog.dismiss();
            setRecyclerView();
            // Caches the raw response for offline use; a failed request keeps the last one.
            if (response != null) appSession.setAdd(response);
        }
    }

    /**
     * commitAllowingStateLoss lets the swap happen even after the activity has saved its state,
     * though the change can then be lost if that state is restored. Without addToBackStack, the
     * replaced fragment is not kept.
     */
    public void replaceFragmentWithoutBack(int containerViewId, Fragment fragment, String fragmentTag) {
        this.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, fragmentTag)
                .commitAllowingStateLoss();
    }


}
