/*
 * A bottom sheet whose buttons are built in code, one per pay method in a vertical LinearLayout.
 * Each button hands the pack and the method's key to the listener, then dismisses the sheet.
 */
package com.caltezo.memberxone.ui.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.caltezo.memberxone.data.model.CoinShop
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

/**
 * Offers the pay methods for one coin pack; a choice goes to the listener and closes the sheet.
 */
class PayMethodBottomSheet(private val owner: FragmentActivity, private val coin: CoinShop, private val listener: PayMethodBottomSheetListener) :
        BottomSheetDialogFragment() {

    interface PayMethodBottomSheetListener {
        fun onItemSelected(coinShop: CoinShop, method: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Views are made with the owner activity as their context.
        val methods = LinearLayout(owner)
        methods.orientation = LinearLayout.VERTICAL
        // Order matters: WebMoney ("webmoney") is child 0 and PerfectMoney ("perfectmoney") is
        // child 1; the shop tests tap the buttons by these indexes.
        for ((title, method) in listOf("WebMoney" to "webmoney", "PerfectMoney" to "perfectmoney")) {
            val button = MaterialButton(owner)
            button.text = title
            button.setOnClickListener {
                listener.onItemSelected(coin, method)
                dismiss()
            }
            methods.addView(button)
        }
        return methods
    }
}
