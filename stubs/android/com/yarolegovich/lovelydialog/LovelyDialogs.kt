// Stand-in for the LovelyDialog library, which no registry here serves: AlertDialogs whose coloured
// top holds the icon and the title.
package com.yarolegovich.lovelydialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

@Suppress("UNCHECKED_CAST")
abstract class AbsLovelyDialog<T : AbsLovelyDialog<T>>(protected val context: Context) {
    protected val builder = AlertDialog.Builder(context)
    private val top = TextView(context)

    init {
        top.setPadding(48, 48, 48, 48)
        top.compoundDrawablePadding = 24
        top.setTextColor(Color.WHITE)
    }

    fun setTopColorRes(colorRes: Int): T {
        top.setBackgroundResource(colorRes)
        return this as T
    }

    fun setIcon(iconRes: Int): T {
        top.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        return this as T
    }

    fun setTitle(title: String): T {
        top.text = title
        return this as T
    }

    fun show(): Dialog = builder.setCustomTitle(top).show()
}

class LovelyStandardDialog(context: Context) : AbsLovelyDialog<LovelyStandardDialog>(context) {

    fun setMessage(message: String?) = apply { builder.setMessage(message) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    /**
     * The buttons here are the AlertDialog's own and can be found with getButton; LovelyDialog
     * draws its buttons in its own layout instead.
     */
    fun setPositiveButton(text: String, listener: View.OnClickListener?) = apply { builder.setPositiveButton(text, onClick(listener)) }

    fun setNeutralButton(text: String, listener: View.OnClickListener?) = apply { builder.setNeutralButton(text, onClick(listener)) }

    fun setNegativeButton(text: String, listener: View.OnClickListener?) = apply { builder.setNegativeButton(text, onClick(listener)) }

    /**
     * Runs the listener with the tapped button; the dialog then closes.
     */
    private fun onClick(listener: View.OnClickListener?) = DialogInterface.OnClickListener { dialog, which ->
        listener?.onClick((dialog as AlertDialog).getButton(which))
    }
}

class LovelyCustomDialog(context: Context) : AbsLovelyDialog<LovelyCustomDialog>(context) {
    private var view: View? = null

    fun setView(layoutRes: Int) = apply {
        view = LayoutInflater.from(context).inflate(layoutRes, null)
        builder.setView(view)
    }

    fun setListener(viewId: Int, listener: View.OnClickListener) = apply { view!!.findViewById<View>(viewId).setOnClickListener(listener) }
}
