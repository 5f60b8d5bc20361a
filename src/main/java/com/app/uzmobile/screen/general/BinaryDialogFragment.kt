/*
 * Declares a DialogFragment subclass that adds no behaviour of its own.
 */
package com.app.uzmobile.screen.general

import android.app.DialogFragment

class BinaryDialogFragment : DialogFragment()
