/*
 * Shows a coin shop list, loads its products and the app-rating state from apiService, and opens a
 * payment page in an external app for the product the user picks. onCreate builds the coins list
 * and the adapter that holds that same list, and onActivityCreated attaches them to the
 * RecyclerView. onViewCreated starts the requests and wires the buttons. A product tap opens
 * PayMethodBottomSheet, which calls back into onItemSelected with a method string that chooses the
 * payment URL. All requests share one disposable, and the static MainActivity.LOAD_COINSHOP flag
 * skips refetching after a successful load until onDestroy resets it.
 */
package com.caltezo.memberxone.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltezo.memberxone.MemberXoneApplication
import com.caltezo.memberxone.R
import com.caltezo.memberxone.data.model.CoinShop
import com.caltezo.memberxone.data.source.network.response.CoinShopResponse
import com.caltezo.memberxone.ui.adapters.ProductsAdapter
import com.caltezo.memberxone.ui.base.BaseFragment
import com.caltezo.memberxone.ui.bottomsheets.PayMethodBottomSheet
import com.caltezo.memberxone.ui.main.MainActivity
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.kennyc.view.MultiStateView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProductsFragment : BaseFragment(), ProductsAdapter.ProductsAdapterListener, PayMethodBottomSheet.PayMethodBottomSheetListener {

    companion object {
        /**
         * Stores someInt in the arguments under the key "someInt"; no code in this class reads it
         * back.
         */
        fun newInstance(someInt: Int): ProductsFragment {
            val myFragment = ProductsFragment()

            val args = Bundle()
            args.putInt("someInt", someInt)
            myFragment.setArguments(args)

            return myFragment
        }
    }

    /**
     * Built in onCreate, before any view exists, so onActivityCreated has an adapter to attach.
     */
    lateinit var adapter: ProductsAdapter
    /**
     * The adapter receives this same list instance, so appending to it and calling
     * notifyDataSetChanged is how products reach the screen; assigning a new list here would leave
     * the adapter showing the old one.
     */
    var coins: ArrayList<CoinShop>? =null

    override fun getLayout() = R.layout.fragment_products

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rvProducts).adapter = adapter
        // A zero change duration makes rebinding an item show no cross-fade animation.
        view!!.findViewById<RecyclerView>(R.id.rvProducts).itemAnimator?.changeDuration = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance and reused across view recreations;
        // CompositeDisposable.clear leaves it usable for new subscriptions, which dispose would
        // not.
        disposable = CompositeDisposable()
        coins = ArrayList()
        // context!! requires the fragment to be attached when onCreate runs.
        adapter = ProductsAdapter(context!!, coins!!, this)

    }

    override fun onDestroy() {
        super.onDestroy()
        disposable!!.clear()
        // Resetting the flag lets the next instance of this fragment fetch the shop again.
        MainActivity.LOAD_COINSHOP = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending results need this view; onViewCreated starts the requests again.
        disposable!!.clear()
    }

    override fun onItemSelected(coinShop: CoinShop, method: String) {
        // Any method string other than "webmoney" or "perfectmoney" does nothing.
        when(method) {
            "webmoney" -> {
                WebmoneyPayment(coinShop)
            }
            "perfectmoney" ->
            {
                PerfectmoneyPayment(coinShop)
            }
        }
    }
    private fun PerfectmoneyPayment(coin: CoinShop) {
        // The user token and product sku are appended as they are, and only the username goes
        // through Uri.encode; for example sku c100 and username "a b" end the URL with
        // product=c100&username=a%20b.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                MemberXoneApplication.BASE_URL + "/api/v1/pay/perfectmoney?user_token=" + preferencesTools.user.token + "&product=" + coin.sku + "&username=" + Uri.encode(preferencesTools.user.username)

        ))
        startActivity(intent)
    }
    /**
     * Same URL shape as PerfectmoneyPayment, with the webmoney path.
     */
    private fun WebmoneyPayment(coin: CoinShop) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                MemberXoneApplication.BASE_URL + "/api/v1/pay/webmoney?user_token=" + preferencesTools.user.token + "&product=" + coin.sku + "&username=" + Uri.encode(preferencesTools.user.username)

        ))
        startActivity(intent)
    }
    fun MyketPayment(coin: CoinShop)
    {

    }


    /**
     * The sheet is shown on the activity's fragment manager and reports the chosen method back
     * through onItemSelected.
     */
    override fun onProductClicked(coin: CoinShop) {
        PayMethodBottomSheet(activity!!,coin,this).show(activity!!.supportFragmentManager,"PaymentWayBottomSheet")
    }

    /**
     * Refreshes the coin balance through MainActivity on every resume; the cast requires the host
     * activity to be MainActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).getUserCoins(preferencesTools.user.token)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("fragment", "onviewCreated")
        // Fetches only when no earlier load has succeeded and userVisibleHint is true, so a
        // fragment not marked visible does not start the request.
        if (!MainActivity.LOAD_COINSHOP && userVisibleHint) {
            getCoinShop()
        }
        // Runs on every new view, since the empty and error views it configures belong to that
        // view.
        customizeViewStates()
        checkAppRating()

        this.view!!.findViewById<MaterialButton>(R.id.btnCallSupportCoinShop).setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=ExampleHelpdesk"))
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(activity!!, "تلگرام بر روی دستگاه شما نصب نیست", Toast.LENGTH_SHORT).show()
            }
        }
        this.view!!.findViewById<MaterialButton>(R.id.btnAppRating).setOnClickListener {
            val uri = Uri.parse("market://details?id=" + activity!!.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)

            // NO_HISTORY keeps the store page out of the back stack, while NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                activity!!.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                activity!!.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity!!.packageName)))
            }
            // Sent as soon as the store is opened; nothing here checks whether the user actually
            // left a rating.
            makeUserRating()
        }
    }

    /**
     * Two steps: a successful CheckAppRating result leads to getUserRatingStatus, which sets the
     * rating button's visibility; an unsuccessful result or an error leaves the button as the
     * layout defines it.
     */
    private fun checkAppRating() {
        disposable?.add(
                apiService.CheckAppRating()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> run {
                                    if (result.success) {
                                        getUserRatingStatus()
                                    }
                                } },
                                { error ->
                                    run {
                                        Log.e("checkAppRating", error.toString())
                                    }
                                }
                        )
        )

    }

    /**
     * Fills the empty state with fixed text and a coin icon, and makes the error state's retry
     * button call getCoinShop again.
     */
    private fun customizeViewStates() {
        view!!.findViewById<MultiStateView>(R.id.msvCoinShop).getView(MultiStateView.VIEW_STATE_EMPTY)!!.findViewById<TextView>(R.id.tvEmptyState).text = "هیچ دارویی وجود ندارد"
        view!!.findViewById<MultiStateView>(R.id.msvCoinShop).getView(MultiStateView.VIEW_STATE_EMPTY)!!.findViewById<ImageView>(R.id.ivEmptyState).let {
            Glide.with(this)
                    .load(R.drawable.ic_coin_bw_24dp).into(it)
        }

        view!!.findViewById<MultiStateView>(R.id.msvCoinShop).getView(MultiStateView.VIEW_STATE_ERROR)!!.findViewById<Button>(R.id.btn_retry).setOnClickListener {
            getCoinShop()
        }
    }

    private fun getCoinShop() {
        // The loading state set here is replaced by content or error in getCoinShopResponse or
        // getCoinShopError.
        view!!.findViewById<MultiStateView>(R.id.msvCoinShop).viewState = MultiStateView.VIEW_STATE_LOADING

        // Requests run on the io scheduler and deliver results on the main thread, so the
        // callbacks may touch views. Clearing disposable in onDestroyView drops pending results.
        disposable?.add(
                apiService.getCoinShop(MemberXoneApplication.app)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> run {

                                    getCoinShopResponse(result)
                                } },
                                { error -> run {
                                    getCoinShopError(error)
                                }}
                        )
        )
    }

    /**
     * The catch keeps any exception here, such as from a null view, from propagating out of the
     * error callback.
     */
    private fun getCoinShopError(error : Throwable) {

         try { view!!.findViewById<MultiStateView>(R.id.msvCoinShop).viewState = MultiStateView.VIEW_STATE_ERROR


             Toast.makeText(activity, "خطایی رخ داد", Toast.LENGTH_SHORT).show()
             Log.e("handle err", error.localizedMessage)
         }catch (e: Exception)
         {e.printStackTrace()}

    }

    private fun getCoinShopResponse(result: CoinShopResponse) {

        // On success the coins are appended with addAll and nothing is cleared first, so items
        // already in the list stay ahead of the new ones.
        if (result.success) {
            view!!.findViewById<MultiStateView>(R.id.msvCoinShop).viewState = MultiStateView.VIEW_STATE_CONTENT
            // Once set, later onViewCreated calls skip the fetch and the list already held in
            // coins is shown again.
            MainActivity.LOAD_COINSHOP = true
            coins!!.addAll(result.coins)

            adapter.notifyDataSetChanged()
        } else {
            view!!.findViewById<MultiStateView>(R.id.msvCoinShop).viewState = MultiStateView.VIEW_STATE_ERROR
            // Shows the server's own message for a response that arrived but reported failure.
            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun getUserRatingStatus() {
        disposable?.add(
                apiService.GetUserRatingStatus(preferencesTools.user.token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> run {
                                    if (result.success) {
                                        // A true rating means the user has already rated, so the
                                        // rating button is hidden; false shows it.
                                        if (result.rating) {
                                            view!!.findViewById<MaterialButton>(R.id.btnAppRating).visibility = View.GONE
                                        } else {
                                            view!!.findViewById<MaterialButton>(R.id.btnAppRating).visibility = View.VISIBLE
                                        }
                                    }
                                } },
                                { error ->
                                    run {
                                        Log.e("checkAppRating", error.toString())
                                    }
                                }
                        )
        )

    }

    private fun makeUserRating() {
        disposable?.add(
                apiService.MakeUserRating(preferencesTools.user.token)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result -> run {
                                    // After a successful rating the status is fetched again, which
                                    // hides the button, and the coin balance is requested again
                                    // through MainActivity.
                                    if (result.success) {
                                        getUserRatingStatus()
                                        (activity as MainActivity).getUserCoins(preferencesTools.user.token)
                                    } else {
                                        Toast.makeText(activity, " error : ${result.message}", Toast.LENGTH_SHORT).show()
                                    }
                                } },
                                { error ->
                                    run {
                                        Log.e("checkAppRating", error.toString())
                                    }
                                }
                        )
        )
    }
}
