/*
 * Shows a two-column grid of community emojis fetched through Retrofit and opens a swipeable
 * full-screen dialog for liking, sharing and downloading them. One request fills downloadEmojiList
 * with every emoji, and items receives them ten at a time, first when the response arrives and
 * then each time the grid is scrolled to its last item. items is the list behind both the grid
 * adapter and the dialog's pager adapter, so both show the same entries. Pull-to-refresh clears
 * both lists and the paging state, then runs the request again through LoadEmojis.
 */
package com.zenneza.avatarmaker.emojipuzzle.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.ads.control.applovin.AppLovin;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.adapter.MarketAdapter;
import com.zenneza.avatarmaker.emojipuzzle.adapter.MarketViewPagerAdapter;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IMarketAdapter;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IPublishedEmojiService;
import com.zenneza.avatarmaker.emojipuzzle.item.ArrayEmoji;
import com.zenneza.avatarmaker.emojipuzzle.item.DownloadEmoji;
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils;
import com.zenneza.avatarmaker.emojipuzzle.ultis.GetBitmapFromUrl;
import com.zenneza.avatarmaker.emojipuzzle.ultis.PermissionManager;
import com.zenneza.avatarmaker.emojipuzzle.ultis.PublishedRetrofitUtil;
import com.zenneza.avatarmaker.emojipuzzle.ultis.UltilsMethod;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityFragment extends Fragment implements IMarketAdapter {
    private static final String TAG = "Comunity";
    private SharedPreferences sharedPreferences;
    private AdsUtils adsUtils;
    private IPublishedEmojiService service;
    private UltilsMethod ultilsMethod;
    /**
     * Every emoji from the last response; items holds only the part shown so far.
     */
    private final List<DownloadEmoji> downloadEmojiList = new ArrayList<>();
    /**
     * Position in downloadEmojiList of the next emoji to show; it equals downloadEmojiList.size()
     * once all are shown.
     */
    private int index = 0;
    /**
     * Page size: how many emojis are added to items per load.
     */
    private final int count = 10;
    private final Random random = new Random();
    private MarketAdapter adapterEmoji;
    /**
     * Shown emojis, passed to both MarketAdapter and MarketViewPagerAdapter, so any change here
     * must be followed by a notify call on adapterEmoji.
     */
    private final List<DownloadEmoji> items = new ArrayList<>();
    /**
     * Set while a page is being added; it stays true after the last page and is reset only by a
     * refresh.
     */
    private boolean isLoading = false;
    /**
     * True once every fetched emoji is in items, which stops scroll paging until a refresh.
     */
    private boolean stopLoad = false;
    /**
     * True from a pull-to-refresh until the Retrofit callback returns, so scrolling cannot page
     * from a list being rebuilt.
     */
    private boolean refreshing = false;
    private SwipeRefreshLayout refresh;
    /**
     * Set by checkInternet; scroll paging runs only while the device was online at the last check.
     */
    private boolean canLoad = false;
    /**
     * Makes checkInternet start the first request only once.
     */
    private boolean firstLoad = true;
    private ImageView imgFlash;
    private AppBarLayout appBar;
    private MarketViewPagerAdapter marketAdapter;
    private RecyclerView rvMarket;
    private RelativeLayout rltMainDiy;
    private ImageView imgAds;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comunity, container, false);

        sharedPreferences = getActivity().getSharedPreferences("name_share", Context.MODE_PRIVATE);
        service = PublishedRetrofitUtil.getRetrofit().create(IPublishedEmojiService.class);
        ultilsMethod = new UltilsMethod(requireActivity());
        refresh = view.findViewById(R.id.refresh);
        adapterEmoji = new MarketAdapter(requireActivity(), items, this);
        rvMarket = view.findViewById(R.id.rv_emoji);
        rltMainDiy = view.findViewById(R.id.rltMainDiy);
        imgFlash = view.findViewById(R.id.imgFlash);
        appBar = view.findViewById(R.id.appbar);
        rvMarket.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        rvMarket.setAdapter(adapterEmoji);

        // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0), so a
        // downward swipe first expands the bar; when offline the enabled state is left as
        // checkInternet set it.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if( ultilsMethod.isInternetConnection(requireActivity()))
                refresh.setEnabled(verticalOffset == 0);
        });
        AppLovin.getInstance().loadNativeFragment(requireActivity(),getString(R.string.applovin_native),refresh);

        // Runs after the views and adapterEmoji are set up, because it may start the first
        // request, whose callback fills items.
        checkInternet();

        // Built over the same items list as the grid, so a grid position is also a pager page
        // index.
        marketAdapter = new MarketViewPagerAdapter(requireActivity(), items);
        adsUtils = new AdsUtils(requireActivity());

        // After 500 ms the flash image is hidden and the main layout shown.
        imgFlash.postDelayed(() -> {
            rltMainDiy.setVisibility(View.VISIBLE);
            imgFlash.setVisibility(View.GONE);
        },500);

        // Pages in the next batch of emojis once the last item is fully visible
        rvMarket.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                if (!isLoading && !stopLoad && !refreshing && canLoad) {
                    // Pages only when the last item in items is fully visible.
                    if (gridLayoutManager.findLastCompletelyVisibleItemPosition() == items.size() - 1) {
                        isLoading = true;

                        // Example with 25 fetched: index 10 leaves 15, so 10 more are added and
                        // index becomes 20; next time 5 remain, which is fewer than 10, so those 5
                        // are added, stopLoad is set and index becomes 25.
                        if (downloadEmojiList.size() - index < count) {
                            for (int i = index; i < downloadEmojiList.size(); i++) {
                                items.add(downloadEmojiList.get(i));
                                adapterEmoji.notifyItemInserted(items.size() - 1);
                            }
                            // isLoading is left true here as well, so no further paging happens
                            // until a refresh resets both flags.
                            stopLoad = true;
                            index = downloadEmojiList.size();
                        } else {
                            for (int i = index; i < index + count; i++) {
                                items.add(downloadEmojiList.get(i));
                                adapterEmoji.notifyItemInserted(items.size() - 1);
                            }
                            isLoading = false;
                            index += count;
                        }
                    }
                }
            }
        });

        // Resets all paging state and empties both lists before the new request, so the response
        // is appended to empty lists starting at index 0.
        refresh.setOnRefreshListener(() -> {
            refreshing = true;
            isLoading = false;
            stopLoad = false;
            index = 0;
            downloadEmojiList.clear();
            items.clear();
            // Clears the grid right away; the spinner keeps showing until the callback calls
            // setRefreshing(false).
            adapterEmoji.notifyDataSetChanged();
            new LoadEmojis().execute();
        });


        return view;
    }

    /**
     * Online: enables pull-to-refresh and paging, and starts the first request only while
     * firstLoad is true. Offline: disables both, leaving the current lists as they are.
     */
    public void checkInternet(){
        if( ultilsMethod.isInternetConnection(requireActivity()) ){
            refresh.setEnabled(true);

            canLoad = true;

            if (firstLoad) {
                new LoadEmojis().execute();
                firstLoad = false;
            }
        }
        else{
            canLoad = false;
            refresh.setEnabled(false);
        }
    }

    /**
     * Queues an asynchronous request for all emojis. Retrofit delivers both callbacks on the
     * Android main thread, which lets them touch views and adapters directly.
     */
    private void loadEmojis() {
        service.getAllEmoji().enqueue(new Callback<ArrayEmoji>() {
            @Override
            public void onResponse(Call<ArrayEmoji> call, Response<ArrayEmoji> response) {
                // The spinner and refreshing are cleared for every response code, so a failed
                // refresh does not block paging.
                refresh.setRefreshing(false);
                refreshing = false;
                // Only a 200 response with a body changes the lists; other codes leave them empty
                // after a refresh.
                if (response.code() == 200) {
                    Log.d(TAG, "code 200");
                    if (response.body() != null) {
                        ArrayEmoji arrayEmoji = response.body();

                        Log.d(TAG, "" + arrayEmoji.getData().size());
                        downloadEmojiList.addAll(arrayEmoji.getData());

                        // Fewer than 10 emojis: all are shown at once and paging stops. Example: 7
                        // fetched gives items of 7, index 7, stopLoad true.
                        if (downloadEmojiList.size() < count) {
                            items.addAll(downloadEmojiList);

                            adapterEmoji.notifyDataSetChanged();
                            index = downloadEmojiList.size();

                            stopLoad = true;
                        } else {
                            // Otherwise the first page is taken from position 0, which matches
                            // index because this callback follows a fresh start or a refresh that
                            // reset index to 0.
                            for (int i = 0; i < count; i++) {
                                DownloadEmoji item = downloadEmojiList.get(i);
                                items.add(item);
                                adapterEmoji.notifyItemInserted(items.size() - 1);
                            }
                            index += count;
                        }
                        Log.d(TAG, index + "");
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayEmoji> call, Throwable t) {
                refresh.setRefreshing(false);
                refreshing = false;
                Log.d(TAG, "load fail: " + t.getMessage());
            }
        });
    }

    @Override
    public void OnItemClicked(int position) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(requireActivity()).logEvent("view_emoji", bundle);
        openMarketDialog(position);
    }

    /**
     * Builds and shows a full-screen dialog whose pager starts at the tapped grid position.
     * Sharing and downloading read the emoji from items at the pager's current page, not at the
     * tapped position.
     */
    private void openMarketDialog(int position) {
        final Dialog mBottomSheetDialog = new Dialog(requireActivity());
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(R.layout.market_dialog);
        Window window = mBottomSheetDialog.getWindow();

        // With no window nothing is set up and the dialog is never shown.
        if (window == null) {
            return;
        }

        View mediaView = mBottomSheetDialog.findViewById(R.id.market_dialog);
        // Loads a small native ad into the dialog's root view.
        AppLovin.getInstance().loadNativeSmallFragment(requireActivity(),getString(R.string.applovin_native_popup), mediaView);

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        window.setAttributes(windowAttributes);

        ViewPager2 viewPager = window.findViewById(R.id.vp_market);
        viewPager.setAdapter(marketAdapter);
        viewPager.setClipToPadding(false);
        // Keeps up to three pages on each side laid out, and with clipping turned off the
        // neighbouring pages stay visible beside the current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setClipChildren(false);

        CompositePageTransformer transformer = new CompositePageTransformer();
        // Puts 24 pixels between pages.
        transformer.addTransformer(new MarginPageTransformer(24));
        // Scales a page by distance from center: position 0 gives scale 1.0, ±0.5 gives 0.925, ±1
        // gives 0.85.
        transformer.addTransformer((page, position1) -> {
            float r = 1 - Math.abs(position1);
            page.setScaleY(0.85f + r * 0.15f);
            page.setScaleX(0.85f + r * 0.15f);
        });

        viewPager.setPageTransformer(transformer);

        viewPager.setCurrentItem(position);

        ImageView cancel = window.findViewById(R.id.cancel);
        ImageView like = window.findViewById(R.id.like_vp);
        ImageView downLoad = window.findViewById(R.id.download_vp);
        ImageView share = window.findViewById(R.id.share_vp);

        cancel.setOnClickListener(v -> mBottomSheetDialog.dismiss());
        // Each like raises a stored counter, sends the new total as a OneSignal tag, logs an event
        // and shows an interstitial; the emoji itself is not changed here.
        like.setOnClickListener(v -> {
            int number = sharedPreferences.getInt("number_like", 0);
            number++;
            ultilsMethod.SaveInt(sharedPreferences, "number_like", number);
            OneSignal.sendTag("like_emoji", String.valueOf(number));
            Bundle bundle1 = new Bundle();
            FirebaseAnalytics.getInstance(requireActivity()).logEvent("like_emoji", bundle1);

            // Replaces the AdsUtils built in onCreateView with a new one on each tap.
            adsUtils = new AdsUtils(requireActivity());
            adsUtils.showAdsInterstitiaAd2(requireActivity());
        });
        // Counts and logs the share, then fetches the current page's image with true as the third
        // argument; download uses false.
        share.setOnClickListener(v -> {
            int number = sharedPreferences.getInt("number_share", 0);
            number++;

            ultilsMethod.SaveInt(sharedPreferences, "number_share", number);

            OneSignal.sendTag("share_emoji", String.valueOf(number));

            Bundle bundle1 = new Bundle();
            FirebaseAnalytics.getInstance(requireActivity()).logEvent("share_emoji", bundle1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 both storage permissions must already be held. Otherwise only the
                // missing ones are requested (codes 2 and 3) and nothing is fetched on this tap,
                // so the user has to tap again after granting.
                if (PermissionManager.getIntance().hasWriteExternal(requireActivity()) && PermissionManager.getIntance().hasReadExternal(requireActivity())) {
                    new GetBitmapFromUrl(requireActivity(), items.get(viewPager.getCurrentItem()).getPath(), true).execute();
                } else {
                    if (PermissionManager.getIntance().hasWriteExternal(requireActivity()) == false && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        Log.d("Gambi", "WRITE_EXTERNAL_STORAGE 2");
                    }
                    if (PermissionManager.getIntance().hasReadExternal(requireActivity()) == false && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("Gambi", "READ_EXTERNAL_STORAGE 3");
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    }
                }
            } else {
                new GetBitmapFromUrl(requireActivity(), items.get(viewPager.getCurrentItem()).getPath(), true).execute();
            }
        });

        // Same flow as share, except the interstitial is shown before the permission check and the
        // third argument passed is false.
        downLoad.setOnClickListener(v -> {
            int number = sharedPreferences.getInt("number_download", 0);
            number++;

            ultilsMethod.SaveInt(sharedPreferences, "number_download", number);

            OneSignal.sendTag("download_emoji", String.valueOf(number));

            Bundle bundle1 = new Bundle();
            FirebaseAnalytics.getInstance(requireActivity()).logEvent("download_emoji", bundle1);

            adsUtils = new AdsUtils(requireActivity());
            adsUtils.showAdsInterstitiaAd2(requireActivity());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionManager.getIntance().hasWriteExternal(requireActivity()) && PermissionManager.getIntance().hasReadExternal(requireActivity())) {
                    new GetBitmapFromUrl(requireActivity(), items.get(viewPager.getCurrentItem()).getPath(), false).execute();
                } else {
                    if (PermissionManager.getIntance().hasWriteExternal(requireActivity()) == false && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        Log.d("Gambi", "WRITE_EXTERNAL_STORAGE 2");
                    }
                    if (PermissionManager.getIntance().hasReadExternal(requireActivity()) == false && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("Gambi", "READ_EXTERNAL_STORAGE 3");
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    }
                }
            } else {
                new GetBitmapFromUrl(requireActivity(), items.get(viewPager.getCurrentItem()).getPath(), false).execute();
            }
        });

        viewPager.setOnClickListener(v -> {

        });

        // Back press or an outside tap closes the dialog.
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.show();
    }

    /**
     * Code 1 is swallowed; codes 2 and 3 from the share and download taps go to the default
     * handling, and no fetch is retried here when they are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * doInBackground only queues the Retrofit call and returns right away, so the spinner and
     * refreshing are cleared when the response or the failure arrives.
     */
    private class LoadEmojis extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Starts only the asynchronous call; the lists, adapter and spinner are changed later
            // in the Retrofit callbacks, not on this background thread.
            loadEmojis();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
