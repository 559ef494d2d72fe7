/*
 * Shows a three-column grid of promoted apps and a native ad inside a fragment. onCreateView
 * inflates the layout, starts the ad load, wires the back button and then fills the grid from the
 * first source that has data. The sources are tried in order: the shared list
 * Popular_Start.appList, then the Tbl_App table in Popular_Start.database, then a POST to a
 * decrypted server URL. The database and server paths replace that shared list and hand it to a
 * new AppsAdapter on the static recyclerView. Tapping a tile opens its link with a VIEW intent and
 * posts a click record to the same AppConfigCrypto.appListUrl.
 */
package brinetia.neonphotoeffect.textart.solidmask.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brinetia.neonphotoeffect.textart.solidmask.AppConfig;
import brinetia.neonphotoeffect.textart.solidmask.Popular_MainActivity;
import brinetia.neonphotoeffect.textart.solidmask.R;

public class AppListFragment extends Fragment {
    /**
     * Static because the server callback and loadFromDatabase set the adapter on it. It must be
     * assigned in onCreateView() before loadFromDatabase runs.
     */
    public static RecyclerView recyclerView;
    ImageView backButton;
    private LinearLayout adContainer;
    private LinearLayout adView;
    /**
     * Kept in a field because the listener reads its title, body, icon and call-to-action only
     * after the asynchronous load finishes.
     */
    private NativeAd nativeAd;

    /**
     * Uses the interstitial placement id for a native ad. The ad view is built only in onAdLoaded,
     * so nothing is added to the layout when onError fires.
     */
    private void loadNativeAd(final View rootView) {
        nativeAd = new NativeAd(getActivity(), AppConfig.interstitialAdPlacementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // rootView is the view captured when loadNativeAd was called, so these lookups
                // still find the fragment's layout when the callback runs later.
                adContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Inflated with attachToRoot false and then added by hand, so each successful load
                // adds exactly one ad view to adContainer.
                adView = (LinearLayout) inflater.inflate(R.layout.native120, adContainer, false);
                adContainer.addView(adView);

                ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView adSubTitle = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(nativeAd.getAdTitle());
                adSubTitle.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                adMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) rootView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                // The whole container is registered for impression tracking, but only the title
                // and call-to-action button respond to taps.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);

            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
        // Returns at once; the listener above runs when the request completes.
        nativeAd.loadAd();
    }

    private void fetchAppsFromServer() {
        // The body carries the category taken from the home string resource. If put throws, the
        // request is still sent with whatever the body holds.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Category", getResources().getString(R.string.home));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Decrypts both URLs into static AppConfigCrypto fields before the request is built. If
        // decryption throws, the request uses whatever appListUrl already holds.
        try {
            AppConfigCrypto.appListUrl = AppConfigCrypto.decryptString(AppConfigCrypto.encryptedAppListUrl, "*****");
            AppConfigCrypto.imageBaseUrl = AppConfigCrypto.decryptString(AppConfigCrypto.encryptedImageBaseUrl, "*****");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConfigCrypto.appListUrl, jsonRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject json) {
                try {
                    // A missing "result" array or field throws JSONException and skips setting the
                    // adapter. If this happens partway through the loop, appList keeps only the
                    // entries already added.
                    JSONArray result = json.getJSONArray("result");
                    Popular_Start.appList = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);

                        AppInfo appInfo = new AppInfo();
                        // Only entries whose app_account equals this fixed name are kept, so the
                        // grid can have fewer tiles than the response has entries.
                        if (object.getString("app_account").equals("Acme Labs")) {
                            appInfo.setName(object.getString("app_name"));
                            appInfo.setLink(object.getString("app_link"));
                            // The server sends logo and banner file names, which are joined onto
                            // the decrypted image base URL. loadFromDatabase uses its stored
                            // values as they are.
                            appInfo.setLogo(AppConfigCrypto.imageBaseUrl + object.getString("app_logo"));
                            appInfo.setBanner(AppConfigCrypto.imageBaseUrl + object.getString("app_banner"));
                            appInfo.setAccount(object.getString("app_account"));
                            Popular_Start.appList.add(appInfo);
                            Log.println(Log.ASSERT, "icon", AppConfigCrypto.imageBaseUrl + object.getString("app_logo"));
                            Log.println(Log.ASSERT, "banner", object.getString("app_banner"));
                            Log.println(Log.ASSERT, "app_name", object.getString("app_name"));
                            Log.println(Log.ASSERT, "app_link", object.getString("app_link"));
                            Log.println(Log.ASSERT, "app_account", object.getString("app_account"));
                            Log.println(Log.ASSERT, "aaaaaahome", "" + Popular_Start.appList.size());

                        }
                    }
                    // Volley delivers responses on the main thread, so the adapter can be set
                    // directly here.
                    recyclerView.setAdapter(new AppsAdapter(Popular_Start.appList, getActivity()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("e==>", " --error-- " + volleyError.getMessage());
            }
        });
        // The initial timeout is 500000 ms with one retry. The backoff multiplier is 1.0, so the
        // retry waits the same 500000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        // A new request queue is created on each call, built from the application context rather
        // than the activity.
        Volley.newRequestQueue(getActivity().getApplicationContext()).add(jsonObjectRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview_exit, container, false);
        // Started before the grid is filled; the ad appears whenever its load finishes,
        // independent of the list.
        loadNativeAd(view);
        backButton = (ImageView) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back starts Popular_MainActivity again and finishes the host activity
                // instead of popping the fragment.
                Intent intent = new Intent(getContext(), Popular_MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A non-empty shared list is reused without any database or network access. An empty list
        // falls through to loadFromDatabase, which may in turn call the server.
        if (Popular_Start.appList.size() > 0) {
            recyclerView.setAdapter(new AppsAdapter(Popular_Start.appList, getActivity()));
        } else {
            loadFromDatabase();
        }

        return view;
    }

    public void loadFromDatabase() {
        // Columns are read by index: column 0 is ignored, and columns 1 to 5 must hold name, link,
        // account, logo and banner in that order.
        Cursor cursor = Popular_Start.database.rawQuery("SELECT * FROM Tbl_App", null);
        Log.println(Log.ASSERT, "curson", "" + cursor.getCount());
        // An empty table triggers the server fetch. The shared list is replaced only when rows
        // exist.
        if (cursor.getCount() > 0) {
            Popular_Start.appList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AppInfo appInfo = new AppInfo();

                // stored values have their single quotes doubled
                String app_name = cursor.getString(1).replaceAll("'+'", "'");
                // The pattern is a quote, one or more quotes, then a quote. It matches any run of
                // two or more quotes and collapses it, so "it''s" becomes "it's" and "'''" becomes
                // a single quote.
                String app_link = cursor.getString(2).replaceAll("'+'", "'");
                String app_account = cursor.getString(3).replaceAll("'+'", "'");
                String app_logo = cursor.getString(4).replaceAll("'+'", "'");
                String app_banner = cursor.getString(5).replaceAll("'+'", "'");

                appInfo.setName(app_name);
                appInfo.setLink(app_link);
                appInfo.setLogo(app_logo);
                appInfo.setBanner(app_banner);
                appInfo.setAccount(app_account);
                Popular_Start.appList.add(appInfo);

                Log.println(Log.ASSERT, "icon", cursor.getString(3));
                Log.println(Log.ASSERT, "banner", cursor.getString(4));
                Log.println(Log.ASSERT, "aaaaaaexithome", "" + Popular_Start.appList.size());

            }
            // Set only on this branch; on the empty branch the server callback sets the adapter.
            recyclerView.setAdapter(new AppsAdapter(Popular_Start.appList, getActivity()));
        } else {
            Log.println(Log.ASSERT, "aaaaaaexithome", "entry");
            fetchAppsFromServer();

        }
        // Runs on both branches. fetchAppsFromServer only queues the request and never reads the
        // cursor, so closing it here is fine.
        cursor.close();
    }

    /**
     * A static nested class, so it holds no fragment reference. It keeps the same list object it
     * is given, which on the fragment paths is Popular_Start.appList.
     */
    public static class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<AppInfo> apps;

        public AppsAdapter(ArrayList<AppInfo> apps, Activity context) {
            this.context = context;
            this.apps = apps;
        }

        /**
         * Posts the clicked entry's link as PackageName, this app's package name as AppPackageName
         * and Status "click" to appListUrl. The reply is only logged.
         */
        private void sendClickStats(final String packageName, final Context context) {
            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put("PackageName", packageName);
                jsonRequest.put("AppPackageName", context.getPackageName());
                jsonRequest.put("Status", "click");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConfigCrypto.appListUrl, jsonRequest, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject json) {
                    Log.i("res==>", "send successfully...");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.i("e==>", " --error-- ");
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
            // Uses the context passed in, which is the adapter's activity, and creates a fresh
            // queue for each click.
            Volley.newRequestQueue(context).add(jsonObjectRequest);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type. RecyclerView reuses a holder only for the same
            // type, so onCreateViewHolder runs once per position shown.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((AppViewHolder) holder).bind(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * startActivity runs before the stats request. If starting the activity throws, the click
         * is not reported.
         */
        public void openApp(int position) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(apps.get(position).getLink()));
            context.startActivity(intent);
            sendClickStats(apps.get(position).getLink(), context);
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout layout;
            ImageView icon;
            TextView title;
            int position;

            /**
             * Each holder builds its own list of the six tile backgrounds in its constructor.
             */
            ArrayList<Integer> backgroundResIds = new ArrayList<>();

            public AppViewHolder(View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.down_lay);
                icon = itemView.findViewById(R.id.icon1);
                title = itemView.findViewById(R.id.title1);

                backgroundResIds.add(R.drawable.splashbg1);
                backgroundResIds.add(R.drawable.splashbg2);
                backgroundResIds.add(R.drawable.splashbg3);
                backgroundResIds.add(R.drawable.splashbg4);
                backgroundResIds.add(R.drawable.splashbg5);
                backgroundResIds.add(R.drawable.splashbg6);
            }

            public void bind(int position) {
                this.position = position;
                // cycle through the background drawables
                int pos = position % backgroundResIds.size();
                layout.setBackgroundResource(backgroundResIds.get(pos));
                // Glide shows logo_128 while the logo loads and again if the URL fails.
                Glide.with(context).load(apps.get(position).getLogo())
                        .placeholder(R.drawable.logo_128).error(R.drawable.logo_128).into(icon);
                title.setSelected(true);
                title.setText("" + apps.get(position).getName());
                // The listener captures the bind-time position, so a tap opens the entry that was
                // bound at that moment.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openApp(position);
                    }
                });

            }
        }

    }
}
