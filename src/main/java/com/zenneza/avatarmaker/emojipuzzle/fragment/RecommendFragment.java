/*
 * Sets up a two-column grid over a list that starts empty, then fetches the emoji.gg list with
 * Retrofit at most once per fragment instance, appending the results and notifying the adapter.
 * The fetch waits for the first checkInternet call that finds a connection, whether that call
 * comes from onCreateView or from MainActivity. A tap hands the tapped emoji's path to
 * GetBitmapFromUrl.
 */
package com.zenneza.avatarmaker.emojipuzzle.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.adapter.MarketAdapter;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IEmojiGGService;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IMarketAdapter;
import com.zenneza.avatarmaker.emojipuzzle.item.DownloadEmoji;
import com.zenneza.avatarmaker.emojipuzzle.ultis.GetBitmapFromUrl;
import com.zenneza.avatarmaker.emojipuzzle.ultis.RetrofitUtil;
import com.zenneza.avatarmaker.emojipuzzle.ultis.UltilsMethod;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Recommend tab: the emoji.gg list in a two-column grid, loaded once when online; a tap saves
 * the emoji to the album.
 */
public class RecommendFragment extends Fragment implements IMarketAdapter {
    private static final String TAG = "Recommend";
    private IEmojiGGService service;
    private UltilsMethod ultilsMethod;
    /**
     * Kept on the fragment, not the view, so a recreated view gets a new adapter over the items
     * already loaded.
     */
    private final List<DownloadEmoji> items = new ArrayList<>();
    private MarketAdapter adapterEmoji;
    /**
     * Lives on the instance, so a recreated view does not fetch again.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);

        // Created here, before checkInternet runs, because loadEmojis needs it.
        service = RetrofitUtil.getRetrofit().create(IEmojiGGService.class);
        ultilsMethod = new UltilsMethod(requireActivity());
        adapterEmoji = new MarketAdapter(requireActivity(), items, this);
        RecyclerView rvEmoji = view.findViewById(R.id.rv_emoji);
        rvEmoji.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        rvEmoji.setAdapter(adapterEmoji);

        checkInternet();
        return view;
    }

    /**
     * Called from onCreateView and by MainActivity on connectivity changes; the list is fetched
     * only on the first call that finds a connection.
     */
    public void checkInternet() {
        // MainActivity may call this before the view exists; onCreateView checks again.
        if (ultilsMethod == null) {
            return;
        }
        // firstLoad is cleared before the request runs, so later calls never fetch again, even
        // when this response fails.
        if (firstLoad && ultilsMethod.isInternetConnection(requireActivity())) {
            firstLoad = false;
            loadEmojis();
        }
    }

    private void loadEmojis() {
        service.getEmojis().enqueue(new Callback<List<DownloadEmoji>>() {
            @Override
            public void onResponse(Call<List<DownloadEmoji>> call, Response<List<DownloadEmoji>> response) {
                if (response.code() == 200 && response.body() != null) {
                    // Appends to the shared list rather than replacing it, then has the adapter
                    // redraw every cell.
                    items.addAll(response.body());
                    adapterEmoji.notifyDataSetChanged();
                } else {
                    Log.d(TAG, "load fail: code " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<DownloadEmoji>> call, Throwable t) {
                Log.d(TAG, "load fail: " + t.getMessage());
            }
        });
    }

    @Override
    public void OnItemClicked(int position) {
        // The position indexes items directly, which matches the grid because the adapter shows
        // this same list.
        new GetBitmapFromUrl(requireActivity(), items.get(position).getPath(), false).execute();
    }
}
