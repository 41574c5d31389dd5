package com.norlaria.nanamarket.user.fragment

import androidx.fragment.app.Fragment

/** The base of the profile's fragments. */
open class BaseProfileFragment : Fragment()
