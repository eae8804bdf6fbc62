package com.yy.appbase.extension

import android.view.View
import android.view.ViewGroup

/** The children, in order, as a list taken now. */
val ViewGroup.children: List<View>
    /**
     * JvmName keeps this getter from clashing on the JVM with the getChildren() function below.
     */
    @JvmName("childrenOf") get() = getChildren()

fun ViewGroup.getChildren(): List<View> = (0 until childCount).map { getChildAt(it) }
