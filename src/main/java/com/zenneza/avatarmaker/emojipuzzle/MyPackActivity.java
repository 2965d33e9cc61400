/*
 * Lists the user's saved sticker packs and lets the user start a new one. Packs live in MMKV: the
 * string set under IDENTIFIER_KEY holds pack keys, and each key maps to a parcelled StickerPack.
 * onResume reloads the whole list from there each time the screen returns to the foreground, so
 * packs saved on the next screen appear on return. The add-pack row opens a dialog for a name,
 * which is passed as PACK_NAME to AddToWhatsappActivity.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneza.avatarmaker.emojipuzzle.adapter.PackAdapter;
import com.zenneza.avatarmaker.emojipuzzle.item.StickerPack;
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils;
import com.safedk.android.utils.Logger;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyPackActivity extends AppCompatActivity {
    private RecyclerView rv_pack;
    private PackAdapter adapter;
    /**
     * Obtained when the activity is constructed, which needs MMKV.initialize to have run;
     * MyApplication does that in its onCreate.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * Handed to PackAdapter in onCreate and refilled in onResume, with notify calls after each
     * change.
     */
    List<StickerPack> stickerPacks = new ArrayList<>();
    private AdsUtils adsUtils;
    public static final String PACK_NAME = "packName";
    public static final String IDENTIFIER_KEY = "idKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pack);
        adsUtils = new AdsUtils(this);
        adsUtils.showAdsInterstitiaAd2(MyPackActivity.this);
        findViewById(R.id.imgBack).setOnClickListener(view -> finish());
        rv_pack = findViewById(R.id.rv_my_pack);
        rv_pack.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PackAdapter(this, stickerPacks, 1);
        rv_pack.setAdapter(adapter);

        findViewById(R.id.linear_layout_add_new_pack).setOnClickListener(view -> {
            openNewPackDialog();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared and re-read in full on each resume, so deleted packs do not linger;
        // notifying right after clearing keeps the adapter in step with the empty list.
        stickerPacks.clear();
        adapter.notifyDataSetChanged();
        // A missing key yields an empty set and the list stays empty; a pack key with no stored
        // parcel yields a blank StickerPack from the default rather than null.
        Set<String> keys = mmkv.decodeStringSet(IDENTIFIER_KEY, new HashSet<>());
        if (!keys.isEmpty()) {
            for (String key : keys) {
                stickerPacks.add(mmkv.decodeParcelable(key, StickerPack.class, new StickerPack()));
                adapter.notifyItemInserted(0);
            }
        }
        rv_pack.scrollToPosition(0);
    }

    /**
     * Builds a title-less, centered, full-width dialog with a transparent background so the
     * layout's own shape shows; if the dialog has no window it returns without showing anything.
     */
    private void openNewPackDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enter_pack_name_dialog);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        window.setAttributes(windowAttributes);

        EditText et_part_name = window.findViewById(R.id.et_pack_name);
        AppCompatButton btn_new_pack = window.findViewById(R.id.new_pack);

        btn_new_pack.setOnClickListener(view -> {
            // An empty name keeps the dialog open and does nothing; any other text, even a single
            // space, dismisses it and starts AddToWhatsappActivity with that text as PACK_NAME.
            if (!et_part_name.getText().toString().equals("")) {
                dialog.dismiss();
                safedk_MyPackActivity_startActivity_caad2a91eed034342d474e14c74b4f5b(this, new Intent(this, AddToWhatsappActivity.class).
                        putExtra(PACK_NAME, et_part_name.getText().toString()));
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored instead of being passed to
     * startActivity.
     */
    public static void safedk_MyPackActivity_startActivity_caad2a91eed034342d474e14c74b4f5b(MyPackActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zenneza/avatarmaker/emojipuzzle/MyPackActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
