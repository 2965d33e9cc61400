/*
 * Shows a completion screen with ads and a two-column grid of published emojis, then opens a
 * full-screen pager dialog where the user can like, share or download an emoji. In onCreate the
 * Retrofit service and both adapters are built, and then LoadEmojis calls loadEmojis, which
 * fetches the whole emoji list in one request. The response goes into downloadEmojiList, and only
 * the first page of ten is copied into items. The scroll listener copies further slices of ten,
 * using index to track how many are already shown. The grid adapter and the dialog's pager adapter
 * both read the same items list, so the dialog can only page through emojis already revealed in
 * the grid. Like, share and download taps each raise a counter in SharedPreferences and report it
 * to OneSignal and Firebase Analytics.
 */
package com.zenneza.avatarmaker.emojipuzzle

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.ads.control.applovin.AppLovin
import com.zenneza.avatarmaker.emojipuzzle.adapter.MarketAdapter
import com.zenneza.avatarmaker.emojipuzzle.adapter.MarketViewPagerAdapter
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IMarketAdapter
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IPublishedEmojiService
import com.zenneza.avatarmaker.emojipuzzle.item.ArrayEmoji
import com.zenneza.avatarmaker.emojipuzzle.item.DownloadEmoji
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils
import com.zenneza.avatarmaker.emojipuzzle.ultis.GetBitmapFromUrl
import com.zenneza.avatarmaker.emojipuzzle.ultis.PermissionManager
import com.zenneza.avatarmaker.emojipuzzle.ultis.PublishedRetrofitUtil
import com.zenneza.avatarmaker.emojipuzzle.ultis.UltilsMethod
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal

import kotlin.math.abs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityComplete : AppCompatActivity(), IMarketAdapter {
    /**
     * Every emoji returned by the server; items holds the prefix of this list that has been
     * revealed so far.
     */
    private val downloadEmojiList: MutableList<DownloadEmoji?> = ArrayList()
    /**
     * Backing list shared by the grid adapter and the dialog pager, so a grid position and a pager
     * page point at the same emoji.
     */
    private val items: MutableList<DownloadEmoji?> = ArrayList()
    private var rvMarket: RecyclerView? = null
    /**
     * Page size, used both for the first reveal and for each scroll-triggered reveal.
     */
    private val count = 10
    /**
     * Number of entries of downloadEmojiList already copied into items, so the next slice starts
     * here.
     */
    private var index = 0
    private var isLoading = false
    /**
     * Set once every downloaded entry is in items; after that the scroll listener does nothing.
     */
    private var stopLoad = false
    private var service: IPublishedEmojiService? = null
    private val tag: String = "CompleteActivity"
    private var marketAdapter: MarketViewPagerAdapter? = null
    private var adapterEmoji: MarketAdapter? = null
    private var ultilsMethod: UltilsMethod? = null
    private var sharedPreferences: SharedPreferences? = null
    private var adsUtils: AdsUtils? = null
    private var shimmerFrameLayout: ShimmerFrameLayout? = null
    private var frAds: FrameLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)
        // Holds the like, share and download counters that the dialog buttons increment.
        sharedPreferences = getSharedPreferences("name_share", MODE_PRIVATE)
        adsUtils = AdsUtils(this@ActivityComplete)
        // Shows an interstitial as soon as the screen opens.
        adsUtils!!.showAdsInterstitiaAd2(this@ActivityComplete)
        frAds = findViewById(R.id.fl_adplaceholder)
        shimmerFrameLayout = findViewById(R.id.shimmer_container_native)
        // Loads the medium native ad into frAds, with the shimmer container shown while it loads.
        AppLovin.getInstance().loadNativeAd(
            this@ActivityComplete,
            shimmerFrameLayout,
            frAds,
            getString(R.string.applovin_native),
            R.layout.ads_native_medium
        )
        ultilsMethod = UltilsMethod(this@ActivityComplete)
        // The service must exist before LoadEmojis runs below, because loadEmojis dereferences it
        // with !!.
        service = PublishedRetrofitUtil.getRetrofit().create(
            IPublishedEmojiService::class.java
        )
        val make_more_emoji = findViewById<LinearLayout>(R.id.make_more_emoji)
        val my_emoji = findViewById<LinearLayout>(R.id.my_emoji)
        // Passing this activity as the callback routes grid taps back to OnItemClicked.
        adapterEmoji = MarketAdapter(this@ActivityComplete, items, this@ActivityComplete)
        rvMarket = findViewById(R.id.rv_emoji)
        val gridLayoutManager = GridLayoutManager(this@ActivityComplete, 2)
        rvMarket!!.setLayoutManager(gridLayoutManager)
        rvMarket!!.setAdapter(adapterEmoji)
        // Built once and reused by every dialog; it sees new emojis because it holds the same
        // items list.
        marketAdapter = MarketViewPagerAdapter(this@ActivityComplete, items)
        // Starts the fetch; the grid stays empty until the Retrofit callback fills items.
        LoadEmojis().execute()
        rvMarket!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Append the next page of emojis once the last item is fully visible
                if (!isLoading && !stopLoad) {
                    val gridLayoutManager= recyclerView.getLayoutManager() as GridLayoutManager?
                    if (gridLayoutManager!!.findLastCompletelyVisibleItemPosition() == items.size - 1) {
                        isLoading = true
                        // Final, partial slice: with 25 downloaded and index 20, 25 - 20 = 5 is
                        // less than 10, so positions 20 to 24 are added, index becomes 25 and
                        // loading stops.
                        if (downloadEmojiList.size - index < count) {
                            for (i in index until downloadEmojiList.size) {
                                items.add(downloadEmojiList.get(i))
                                // Each append is announced at the tail, so the existing cells are
                                // not rebound.
                                adapterEmoji!!.notifyItemInserted(items.size - 1)
                            }
                            // isLoading is left true here, but stopLoad already blocks any further
                            // loading.
                            stopLoad = true
                            index = downloadEmojiList.size
                        } else {
                            // Full slice: with 25 downloaded and index 10, positions 10 to 19 are
                            // added and index becomes 20.
                            for (i in index until index + count) {
                                items.add(downloadEmojiList.get(i))
                                adapterEmoji!!.notifyItemInserted(items.size - 1)
                            }
                            // Cleared so that reaching the end again loads the next slice.
                            isLoading = false
                            index += count
                        }
                    }
                }
            }
        })
        make_more_emoji.setOnClickListener {
            // Returns RESULT_OK with the intent that started this screen, so the caller can start
            // a new emoji.
            setResult(RESULT_OK, getIntent())
            finish()
        }
        my_emoji.setOnClickListener {
            val intent = Intent(this@ActivityComplete, ActivityAlbum::class.java)
            startActivity(intent)
        }
    }

    /**
     * Back also reports RESULT_OK, but with an empty intent instead of the starting one.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        finish()
        super.onBackPressed()
    }

    /**
     * The grid position becomes the dialog's starting page, which works because both adapters
     * index the same items list.
     */
    override fun OnItemClicked(position: Int) {
        openMarketDialog(position)
    }

    private fun loadEmojis() {
        // The whole list comes in one response, so paging happens only on the client.
        val call: Call<ArrayEmoji?> = service!!.getAllEmoji()
        call.enqueue(object : Callback<ArrayEmoji?> {
            override fun onResponse(call: Call<ArrayEmoji?>, response: Response<ArrayEmoji?>) {
                // Only HTTP 200 is handled; any other status is ignored and the grid stays empty.
                if (response.code() == 200) {
                    Log.d(tag, "code 200")
                    if (response.body() == null) return
                    val arrayEmoji = response.body()!!
                    Log.d(tag, arrayEmoji.data.size.toString())
                    downloadEmojiList.addAll(arrayEmoji.data)
                    // Show everything if less than one page arrived, otherwise only the first page
                    if (downloadEmojiList.size < count) {
                        items.addAll(downloadEmojiList)
                        adapterEmoji!!.notifyDataSetChanged()
                        index = downloadEmojiList.size
                        stopLoad = true
                    } else {
                        for (i in 0 until count) {
                            val downloadEmoji = downloadEmojiList.get(i)
                            items.add(downloadEmoji)
                            adapterEmoji!!.notifyItemInserted(items.size - 1)
                        }
                        index += count
                    }
                    Log.d(tag, index.toString())
                }
            }

            // Failures are only logged; there is no retry, so the grid stays empty.
            override fun onFailure(call: Call<ArrayEmoji?>, t: Throwable) {
                Log.d(tag, "load fail: " + t.message)
            }
        })
    }

    /**
     * Builds a new dialog on each tap; its buttons act on whichever page is current when they are
     * tapped, not on the emoji that opened it.
     */
    private fun openMarketDialog(emojiPosition: Int) {
        val dialog = Dialog(this@ActivityComplete)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.market_dialog)
        val window = dialog.window
        // Without a window the dialog cannot be laid out, so it is never shown.
        if (window == null) {
            return
        }
        val viewpage_ads = dialog.findViewById<View>(R.id.market_dialog)
       // Loads a small native ad into the dialog's root view.
       AppLovin.getInstance().loadNativeSmallFragment(this@ActivityComplete, getString(R.string.applovin_native_popup), viewpage_ads)
        // Fullscreen flag, match-parent size and a transparent background make the dialog cover
        // the screen, with only its own layout visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val windowAttributes = window.attributes
        window.setLayout(MATCH_PARENT, MATCH_PARENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        windowAttributes.gravity = Gravity.CENTER
        window.attributes = windowAttributes
        val vpMarket = window.findViewById<ViewPager2>(R.id.vp_market)
        vpMarket.adapter = marketAdapter

        // Turning off clipping and keeping 3 pages offscreen lets the neighbouring pages show
        // beside the current one.
        vpMarket.clipToPadding = false
        vpMarket.offscreenPageLimit = 3
        vpMarket.clipChildren = false
        val compositePageTransformer = CompositePageTransformer()
        // Puts 24 pixels of margin between adjacent pages.
        compositePageTransformer.addTransformer(MarginPageTransformer(24))
        compositePageTransformer.addTransformer(object : ViewPager2.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                // The centred page has position 0, so r is 1 and the scale is 1.0. A neighbour at
                // position ±1 gets r 0 and scale 0.85, and a page halfway at 0.5 gets 0.925.
                val r = 1 - abs(position)
                page.scaleY = 0.85f + r * 0.15f
                page.scaleX = 0.85f + r * 0.15f
            }
        })
        vpMarket.setPageTransformer(compositePageTransformer)
        // Opens on the emoji that was tapped in the grid.
        vpMarket.setCurrentItem(emojiPosition)
        val cancel = window.findViewById<ImageView>(R.id.cancel)

        val like = window.findViewById<ImageView>(R.id.like_vp)
        val download = window.findViewById<ImageView>(R.id.download_vp)
        val share = window.findViewById<ImageView>(R.id.share_vp)
        cancel.setOnClickListener { dialog.dismiss() }
        like.setOnClickListener {
            // Reads the stored count, adds one, saves it and sends the new total as a OneSignal
            // tag. A Firebase event with an empty bundle follows, and then an interstitial is
            // shown.
            var like = sharedPreferences!!.getInt("number_like", 0)
            like += 1
            ultilsMethod!!.SaveInt(sharedPreferences, "number_like", like)
            OneSignal.sendTag("like_emoji", like.toString())
            val bundle = Bundle()
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(
                this@ActivityComplete
            )
            firebaseAnalytics.logEvent("like_emoji", bundle)
            adsUtils = AdsUtils(this@ActivityComplete)
            adsUtils!!.showAdsInterstitiaAd2(this@ActivityComplete)
        }
        share.setOnClickListener {
            // Share follows the same counter-and-event steps as like but shows no interstitial,
            // and then fetches the current page's image.
            var share = sharedPreferences!!.getInt("number_share", 0)
            share += 1
            ultilsMethod!!.SaveInt(sharedPreferences, "number_share", share)
            OneSignal.sendTag("share_emoji", share.toString())
            val bundle = Bundle()
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(
                this@ActivityComplete
            )
            firebaseAnalytics.logEvent("share_emoji", bundle)
            val permissionManager = PermissionManager.getIntance()
            // From API 23 on, storage access is a runtime permission, so both write and read must
            // be granted before the image is fetched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionManager.hasWriteExternal(this@ActivityComplete) && permissionManager.hasReadExternal(
                        this@ActivityComplete
                    )
                ) {
                    val getBitmapFromUrl = GetBitmapFromUrl(
                        this@ActivityComplete, items.get(vpMarket.currentItem)!!.path, true
                    )
                    getBitmapFromUrl.execute()
                } else {
                    // Each permission is requested only when both PermissionManager and
                    // ActivityCompat report it missing. This tap does not fetch the image, so the
                    // user has to tap again after granting.
                    if (!permissionManager.hasWriteExternal(this@ActivityComplete) && ActivityCompat.checkSelfPermission(
                            this@ActivityComplete,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Request code 2 is used for write and 3 for read.
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            2
                        )
                        Log.d("Gambi", "WRITE_EXTERNAL_STORAGE 2")
                    }
                    if (!permissionManager.hasReadExternal(this@ActivityComplete) && ActivityCompat.checkSelfPermission(
                            this@ActivityComplete,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PermissionChecker.PERMISSION_GRANTED
                    ) {
                        Log.d("Gambi", "READ_EXTERNAL_STORAGE 3")
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            3
                        )
                    }
                }
            } else {
                // Below API 23 storage permissions are granted at install, so the image is fetched
                // directly.
                val getBitmapFromUrl = GetBitmapFromUrl(
                    this@ActivityComplete, items.get(vpMarket.currentItem)!!.path, true
                )
                getBitmapFromUrl.execute()
            }
        }
        download.setOnClickListener {
            // Download repeats the counter, OneSignal and Firebase steps and shows an
            // interstitial, then uses the same permission logic as share.
            var download = sharedPreferences!!.getInt("number_download", 0)
            download += 1
            ultilsMethod!!.SaveInt(sharedPreferences, "number_download", download)
            OneSignal.sendTag("download_emoji", download.toString())
            val bundle = Bundle()
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(
                this@ActivityComplete
            )
            firebaseAnalytics.logEvent("download_emoji", bundle)
            adsUtils = AdsUtils(this@ActivityComplete)
            adsUtils!!.showAdsInterstitiaAd2(this@ActivityComplete)
            val permissionManager = PermissionManager.getIntance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionManager.hasWriteExternal(this@ActivityComplete) && permissionManager.hasReadExternal(
                        this@ActivityComplete
                    )
                ) {
                    val getBitmapFromUrl = GetBitmapFromUrl(
                        this@ActivityComplete, items.get(vpMarket.currentItem)!!.path, false
                    )
                    getBitmapFromUrl.execute()
                } else {
                    if (!permissionManager.hasWriteExternal(this@ActivityComplete) && ActivityCompat.checkSelfPermission(
                            this@ActivityComplete,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            2
                        )
                        Log.d("Gambi", "WRITE_EXTERNAL_STORAGE 2")
                    }
                    if (!permissionManager.hasReadExternal(this@ActivityComplete) && ActivityCompat.checkSelfPermission(
                            this@ActivityComplete,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) != PermissionChecker.PERMISSION_GRANTED
                    ) {
                        Log.d("Gambi", "READ_EXTERNAL_STORAGE 3")
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            3
                        )
                    }
                }
            } else {
                val getBitmapFromUrl = GetBitmapFromUrl(
                    this@ActivityComplete, items.get(vpMarket.currentItem)!!.path, false
                )
                getBitmapFromUrl.execute()
            }
        }
        vpMarket.setOnClickListener { }
        // Lets back or a touch outside the dialog close it, as well as the cancel button.
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Inner class so that it can call loadEmojis. doInBackground only enqueues the Retrofit call,
     * so the background thread finishes right away and the results arrive through the callback.
     */
    private inner class LoadEmojis : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            loadEmojis()
            return null
        }

    }
}
